/*
 * Shows the images of one stamp as a stacked card list and lets the user add it to an attention
 * list from a title-bar menu. The constructor takes the stamp id, name and rights models.
 * createView inflates the layout, sets up the title bar and menu, attaches the RecyclerView with
 * an EchelonLayoutManager, and then requests the stamp detail. When the request succeeds,
 * stampDetails is replaced and the adapter is refreshed; until then the list reports zero items.
 * Each of the four menu entries sends addAttention with type 1 to 4 and shows the server's
 * message.
 */
package com.telralor.price.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.bean.StampDetailBean;
import com.telralor.price.ui.component.EchelonLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimulationOfCoinFragment extends FragmentRoot {
    private View rootView;
    private RecyclerView recyclerView;
    private EchelonLayoutManager layoutManager;
    /**
     * Null until loadStampDetail succeeds. getItemCount treats null as empty, and each successful
     * response replaces the whole list.
     */
    private ArrayList<StampDetailBean.StampImage> stampDetails;
    private String stampId, stampName;
    private List<RightModel> rightModels;

    /**
     * The title bar and both requests use the stamp id and name given here.
     */
    public SimulationOfCoinFragment(String stampId, String stampName, List<RightModel> rightModels) {

        this.stampId = stampId;
        this.stampName = stampName;
        this.rightModels = rightModels;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.simulation_of_coin_fragment, null);
        showAttentionDialog(stampName, stampId);
        initRecyclerView();
        // Must follow initRecyclerView, because the response handler calls
        // recyclerView.getAdapter() to refresh the list.
        loadStampDetail();
        return rootView;
    }

    private void loadStampDetail() {
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);

        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return SimulationOfCoinFragment.this.isActive();
            }

            @Override
            public void onResult(Object http, String text, JSONObject result, boolean isParseOK) {
                // A response that fails to parse leaves stampDetails as it was, and no message is
                // shown.
                if (isParseOK) {
                    StampDetailBean stampDetailBean = new StampDetailBean();
                    stampDetailBean.parseDetail(result);
                    stampDetails = stampDetailBean.images;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new EchelonLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new StampDetailAdapter());
    }

    @Override
    public void onVisibilityChange(int i) {

    }

    /**
     * Reads stampDetails on every call, so replacing that field and calling notifyDataSetChanged
     * is enough to show new data.
     */
    class StampDetailAdapter extends RecyclerView.Adapter {
        private String[] placeholders = {
                "",
                "",
                "",
                "",
                ""
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StampItemViewHolder vh = (StampItemViewHolder) holder;
            bindItem(vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        public StampDetailAdapter.StampItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, so the card takes its layout params
            // from the RecyclerView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_echelon, parent, false);
            StampItemViewHolder vh = new StampItemViewHolder(itemView);
            return vh;
        }

        public void bindItem(StampItemViewHolder vh, int i) {
            // Only the title and the image are bound: the title goes into nicknameView and the
            // image url is loaded into backgroundView.
            StampDetailBean.StampImage image = stampDetails.get(i);
            vh.nicknameView.setText(image.title);
            ImageHelper.displayImage(image.url, vh.backgroundView, true);
            vh.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return stampDetails == null ? 0 : stampDetails.size();

        }

        public class StampItemViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            ImageView backgroundView;
            TextView nicknameView;
            TextView descView;

            /**
             * Looks up the item's child views once, so bindItem does not search for them on each
             * bind.
             */
            public StampItemViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                backgroundView = (ImageView) itemView.findViewById(R.id.img_bg);
                nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
            }
        }
    }

    /**
     * Configures the title bar with the stamp name and a back button. Its right button opens a
     * popup of attention choices, and each choice passes the captured stamp id to addAttention.
     */
    private void showAttentionDialog(String title, final String id) {
        //设置 titleBar 相关属性
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // The four menu ids map in order to attention types 1 to 4; other ids
                            // send nothing.
                            case R.id.attention1:
                                addAttention(id, 1);
                                break;
                            case R.id.attention2:
                                addAttention(id, 2);
                                break;
                            case R.id.attention3:
                                addAttention(id, 3);
                                break;
                            case R.id.attention4:
                                addAttention(id, 4);
                                break;
                        }
                        // Returns false, so the click is not marked as consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    private void addAttention(String id, int type) {
        String url = String.format("%s/attention/add_attention", HttpRequest.BASE_URL);
        // Sends the stamp id and the chosen type through submit, not the execute call used by the
        // other requests.
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", id);
        request.addParam("type", type + "");
        request.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return SimulationOfCoinFragment.this.isActive();
            }

            @Override
            public void onResult(Object http, String text, JSONObject result, boolean isParseOK) {
                // Both branches show the message taken from the response, so the user sees the
                // server's text whether or not it parsed.
                if (isParseOK) {
                    String message = HttpRequest.extractMessage(result, text, "");
                    ToastUtil.showToast(getActivity(), message);

                } else {
                    String message = HttpRequest.extractMessage(result, text, "");
                    ToastUtil.showToast(getActivity(), message);
                }
            }
        });
    }
}
