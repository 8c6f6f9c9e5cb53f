/*
 * Fetches the stamp list for one category from the server, shows it as a vertical list, and opens
 * a detail screen when a row is tapped. createView inflates the layout and starts loadStamps,
 * which sends the request. The request's callback fills the shared models list, then builds the
 * layout manager, adapter, divider and click handler. The adapter and the click handler both read
 * models, so a row position maps straight to the same list entry. ChronicaAdapter turns each
 * model's fields into labeled text and loads its image.
 */
package com.telralor.price.ui.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.wikipedia.WikipediaDetailAllBaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编年
 */
public class ChronicaYearFragment extends FragmentRoot {
    /**
     * 根视图
     */
    private View rootView;

    /**
     * Filled by the request callback and shared by reference with the adapter and the click
     * handler; the whole list is also passed to the detail screen.
     */
    private List<RightModel> models = new ArrayList<>();

    private String category = "";

    /**
     * The category given here is sent unchanged as the request's category parameter.
     */
    public ChronicaYearFragment(String category) {
        this.category = category;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chronica_year, container, false);
        // Must come after the inflate call, since loadStamps looks up the list view in rootView.
        loadStamps();
        return rootView;
    }

    private void loadStamps() {
        final RecyclerView stampRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRVChronicaBook);
        // Emptied before sending, so a later load does not add to earlier results.
        models.clear();

        String url = String.format("%s/stamp/get_stamp_list", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        // These four parameters are sent as empty strings; only category changes between calls.
        request.addParam("start", "");
        request.addParam("step", "");
        request.addParam("orderBy", "");
        request.addParam("direction", "");
        request.addParam("category", category);
        request.send(new HttpRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Reports the callback as valid only while this fragment is active.
                return ChronicaYearFragment.this.isActive();
            }

            @Override
            public void onComplete(Object caller, String rawData, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray items;
                    try {
                        // A missing items key makes get throw JSONException, which is caught below
                        // before any model is added, leaving models empty.
                        items = (JSONArray)jsonObject.get("items");
                        if (items != null && items.length() > 0) {

                            for (int i=0; i<items.length(); i++) {

                                RightModel model = new RightModel();
                                // If an entry is not an object, getJSONObject throws and the loop
                                // stops, keeping the models added before it.
                                JSONObject jsonStamp = items.getJSONObject(i);
                                model.title = JsonUtils.getString(jsonStamp, "title");
                                model.faresAmount = JsonUtils.getString(jsonStamp, "fares_amount");
                                model.imageUrl = JsonUtils.getString(jsonStamp, "image");
                                model.publishDate = JsonUtils.getString(jsonStamp, "publish_date");
                                model.price = JsonUtils.getString(jsonStamp, "price");
                                model.stampId = JsonUtils.getString(jsonStamp, "stamp_id");
                                models.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The list is set up even when the request failed, in which case it shows no rows.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                stampRecyclerView.setLayoutManager(layoutManager);
                ChronicaAdapter adapter=new ChronicaAdapter(R.layout.list_item_chronica_year, models);
                stampRecyclerView.setAdapter(adapter);
                adapter.openLoadAnimation(4);
                stampRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes models directly, which works because the adapter
                        // was built on this same list.
                        RightModel model = models.get(position);
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), WikipediaDetailAllBaseFragment.class.getName());
                        intent.putExtra(WikipediaDetailAllBaseFragment.KEY, model.stampId);
                        intent.putExtra(WikipediaDetailAllBaseFragment.KEY_TITLE, model.title);
                        // The whole list goes to the detail screen, not just the tapped entry; the
                        // cast holds because models is an ArrayList.
                        intent.putExtra(WikipediaDetailAllBaseFragment.KEY_DATA, (Serializable) models);
                        startActivity(intent);
                    }
                });

            }
        });
    }

    @Override
    public void onVisibilityChange(int visibleStage) {
    }

    class ChronicaItemHolder {
        private String text1 = "";
        private String text2 = "";
        private String text3 = "";
        private String text4 = "";
        private String text5 = "";
        private String text6 = "";
        private String text7 = "";
        private String text8 = "";
        private String text9 = "";
        private String text10 = "";
    }

    /**
     * Binds one RightModel to each row of the list_item_chronica_year layout.
     */
    class ChronicaAdapter extends BaseQuickAdapter<RightModel, BaseViewHolder> {

        public ChronicaAdapter(@LayoutRes int layoutResId, @Nullable List<RightModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RightModel item) {
            helper.setText(R.id.tv_chronicaTitle, item.title);
            // Each value gets a fixed label, so a price of 12 shows as 市场估价:12元.
            helper.setText(R.id.tv_chronicaFaresAmount, "邮票面值:" + item.faresAmount);
            helper.setText(R.id.tv_chronicaPrice, "市场估价:" + item.price + "元");
            helper.setText(R.id.tv_chronicaDate, "发行日期:" + item.publishDate);
            ImageHelper.displayImage(item.imageUrl, (ImageView) helper.getView(R.id.iv_chronicaPic), true);

        }
    }
}
