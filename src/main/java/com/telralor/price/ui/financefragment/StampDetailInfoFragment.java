/*
 * Shows one stamp's details beside a one-stamp-per-page list of stamps from the same year, and
 * reloads the detail panel and title bar for the stamp on each page the user turns to. createView
 * starts a detail request, whose callback fills the header views, and a year-list request, whose
 * callback fills items and refreshes the adapter, page counter and buttons. The shared cursor
 * pageIndex is read by PageAdapter, updateButtons and both page-turn methods, and with pageSize 1
 * it is also the index of the shown stamp in items.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.ui.bean.RightModel;
import com.telralor.price.ui.bean.StampDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDetailInfoFragment extends FragmentRoot implements
        View.OnClickListener {

    public static String extraKey = "StampDetailInfoFragment_Key";
    public static String extraKeyData  = "StampDetailInfoFragment_KeyData";

    private View rootView;

    /**
     * Zero-based current page; the counter text shows pageIndex+1, so page 0 reads as "1/N".
     */
    int pageIndex = 0;
    /**
     * Items per page; because it is 1, the page-turn methods use pageIndex directly as an index
     * into items.
     */
    int pageSize = 1;

    /**
     * Stamps of the current year in server order; cleared and refilled by loadStampList and read
     * by the adapter and the page-turn methods.
     */
    private List<RightModel> items = new ArrayList<RightModel>();

    private Button prevButton;
    private Button nextButton;

    private PageAdapter pagerAdapter;
    private TextView pageNumText;
    private LayoutInflater inflater;

    private ImageView thumbnail;
    private TextView titleText;
    private TextView dateText;
    private TextView valuationPriceText;
    private TextView faceValueText;
    private TextView publishNumText;
    private TextView printManufactureText;
    private TextView designerText;
    private TextView specificationText;
    private TextView versionsText;
    private TextView toothHoleText;
    private TextView contentText;

    /**
     * Set only by the three-argument constructor; createView passes them to the first title-bar,
     * detail and list calls.
     */
    private String stampId = "";
    private String title = "";
    private String year = "";

    public StampDetailInfoFragment() {
    }

    public StampDetailInfoFragment(String stampId, String title, String year) {
        this.stampId = stampId;
        this.title = title;
        this.year = year;
    }

    @Override
    protected View createView(LayoutInflater inflater,
                              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_stamp_detail_info, container, false);

        // Builds the title bar and starts both requests for the stamp and year given to the
        // constructor, then binds the views and the list adapter.
        showAttentionMenu(title, stampId);
        loadStampDetail(stampId);
        loadStampList();
        initViews();
        return rootView;
    }

    /**
     * 加载邮票列表
     */
    private void loadStampList() {
        // Emptied before the request so a reload never appends to an earlier list; until the
        // callback runs, the adapter sees no items.
        items.clear();
        // Asks for the stamps of this year sorted by price; start, step and direction are sent as
        // empty values.
        String url = String.format("%s/stamp/get_stamp_list_by_year", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        httpRequest.addParam("start", "");
        httpRequest.addParam("step", "");
        httpRequest.addParam("orderBy", "price");
        httpRequest.addParam("direction", "");
        httpRequest.addParam("year", year);
        httpRequest.request(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                // Tells the request whether this fragment is still active when the response
                // arrives.
                return StampDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, final JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        JSONArray jsonArray = (JSONArray) json.get("items");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array entry becomes one RightModel, with every field copied
                                // as a string through JsonUtils.getString.
                                RightModel rightModel = new RightModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                rightModel.title = JsonUtils.getString(jsonObject, "title");
                                rightModel.image = JsonUtils.getString(jsonObject, "image");
                                rightModel.publishDate = JsonUtils.getString(jsonObject, "publish_date");
                                rightModel.stampId = JsonUtils.getString(jsonObject, "stamp_id");
                                rightModel.price = JsonUtils.getString(jsonObject, "price");

                                rightModel.commentQty = JsonUtils.getString(jsonObject, "comment_qty");
                                rightModel.likeQty = JsonUtils.getString(jsonObject, "like_qty");
                                rightModel.readQty = JsonUtils.getString(jsonObject, "read_qty");
                                rightModel.shareQty = JsonUtils.getString(jsonObject, "share_qty");

                                items.add(rightModel);
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error stops the loop but keeps the entries added before it.
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the request succeeded, so the list, buttons and counter
                // reflect the current items. Example: with 5 stamps at pageIndex 0 the counter
                // reads "1/5", since ceil(5/1) is 5.
                pagerAdapter.notifyDataSetChanged();
                updateButtons();
                pageNumText.setText((pageIndex+1) + "/" + (int)Math.ceil((double) items.size() / (double) pageSize));
            }
        });
    }

    /**
     * 查看邮票详情
     * @param stampId
     */
    private void loadStampDetail(String stampId) {
        // http://baseurl/stamp/get_stamp_detail
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 0);
        // Sends the login session id with the stamp id; the same request is repeated on every page
        // turn.
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id", stampId);
        httpRequest.request(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return StampDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, final JSONObject json, boolean bSuccess) {
                // On failure no view is touched, so the panel keeps the previous stamp's values.
                if (bSuccess) {
                    StampDetailBean detailBean = new StampDetailBean();
                    detailBean.parseDetail(json);

                    ImageHelper.displayImage(detailBean.thumbnail,thumbnail, true);
                    titleText.setText(detailBean.title);
                    dateText.setText(detailBean.publishDate);
                    valuationPriceText.setText(detailBean.price);
                    publishNumText.setText(detailBean.quantity);
                    printManufactureText.setText(detailBean.printery);
                    designerText.setText(detailBean.designer);
                    specificationText.setText(detailBean.specification);
                    versionsText.setText(detailBean.versions);
                    toothHoleText.setText(detailBean.toothHole);
                    contentText.setText(detailBean.content);
                }
            }
        });
    }

    private void initViews() {
        // Looks up the paging controls and attaches the adapter; the counter is set from whatever
        // items holds at this moment and is set again by the list callback.
        prevButton = (Button) rootView.findViewById(R.id.pre_pager);
        nextButton = (Button) rootView.findViewById(R.id.nex_pager);
        pageNumText = (TextView) rootView.findViewById(R.id.num);
        ListView lv = (ListView) rootView.findViewById(R.id.lv);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pagerAdapter = new PageAdapter();
        lv.setAdapter(pagerAdapter);
        pageNumText.setText((pageIndex+1) + "/" + (int)Math.ceil((double) items.size() / (double) pageSize));

        // Header views written by the detail callback.
        thumbnail = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        valuationPriceText = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueText = (TextView) rootView.findViewById(R.id.tv_faceValue);
        publishNumText = (TextView) rootView.findViewById(R.id.tv_publishNum);
        printManufactureText = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        designerText = (TextView) rootView.findViewById(R.id.tv_designer);
        specificationText = (TextView) rootView.findViewById(R.id.tv_specification);
        versionsText = (TextView) rootView.findViewById(R.id.tv_versions);
        toothHoleText = (TextView) rootView.findViewById(R.id.tv_toothHole);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View view) {
        // Routes the two paging buttons; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.pre_pager:
                showPrevPage();
                break;
            case R.id.nex_pager:
                showNextPage();
                break;
        }
    }

    /**
     * 下一页
     */
    private void showNextPage() {
        // Stops at the last stamp: with 3 items and pageIndex 2, 2+1 >= 3 returns without change.
        if (pageIndex + 1 >= items.size()) {
            return;
        }
        pageIndex++;
        RightModel r = items.get(pageIndex);
        String sid = r.stampId;
        String titleStr = r.title;
        // Reloads the detail and rebuilds the title bar so the follow button targets the newly
        // shown stamp, then redraws the single-item page, counter and buttons.
        loadStampDetail(sid);
        showAttentionMenu(titleStr, sid);
        pageNumText.setText((pageIndex+1) + "/" + (int)Math.ceil((double) items.size() / (double) pageSize));
        pagerAdapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * 上一页
     */
    private void showPrevPage() {
        // The first page has no previous one.
        if (pageIndex <= 0) {
            return;
        }
        // The buttons are updated right after the decrement, so the previous button is disabled as
        // soon as page 0 is reached.
        pageIndex--;
        updateButtons();
        if (pageIndex >= 0) {
            // Mirrors showNextPage for the item now at pageIndex.
            RightModel r = items.get(pageIndex);
            String sid = r.stampId;
            String titleStr = r.title;
            loadStampDetail(sid);
            showAttentionMenu(titleStr, sid);
            pagerAdapter.notifyDataSetChanged();
            pageNumText.setText((pageIndex+1) + "/" + (int)Math.ceil((double) items.size() / (double) pageSize));
        }
    }

    /**
     * 更新翻页按钮状态
     */
    private void updateButtons() {
        // Previous is enabled only past the first page.
        if (pageIndex <= 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
        // Next is disabled when the items from this page onward fit on it. Example with pageSize 1
        // and 3 items: at pageIndex 2, 3-2=1 <= 1 disables it; at pageIndex 1, 3-1=2 enables it.
        if (items.size() - pageIndex * pageSize <= pageSize) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void showAttentionMenu(String title, final String stampId) {
        // A new TitleBar is built on each call, so the title and the stampId captured by the
        // follow listener are those of the latest call.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("关注", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates the attention menu into a fresh popup anchored on the button.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.attention, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The four menu entries map to attention types 1 to 4 sent to the server.
                        switch (item.getItemId()) {
                            case R.id.attention1:
                                addAttention(stampId, 1);
                                break;
                            case R.id.attention2:
                                addAttention(stampId, 2);
                                break;
                            case R.id.attention3:
                                addAttention(stampId, 3);
                                break;
                            case R.id.attention4:
                                addAttention(stampId, 4);
                                break;
                        }
                        // Returning false reports the click as not consumed, after the request has
                        // already been started.
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * 添加关注
     * @param stampId
     * @param type
     */
    private void addAttention(String stampId, int type) {
        // Unlike the load requests, this one is built with 1 and sent through submit; it carries
        // the session id, the stamp id and the type as text.
        String url = String.format("%s/attention/add_attention", HttpRequest.BASE_URL);
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        httpRequest.addParam("stamp_id", stampId);
        httpRequest.addParam("type", "" + type);
        httpRequest.submit(new HttpRequest.ApiCallback() {
            @Override
            public boolean isAlive() {
                return StampDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean bSuccess) {
                // In both branches the toast text comes from HttpRequest.getMessage, given the
                // response and a success or error fallback string.
                if (bSuccess) {
                    String msg = HttpRequest.getMessage(json, text, "添加成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String msg = HttpRequest.getMessage(json, text, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Caches the views of one pager_item row so getView looks them up once per inflated row.
     */
    class ViewHolder {
        private ImageView thumbnail;
        private TextView titleText;
        private TextView dateText;
        private TextView valuationPriceText;
        private TextView faceValueText;
        private TextView publishNumText;
        private TextView printManufactureText;
    }

    class PageAdapter extends BaseAdapter {

        /**
         * Returns how many items fall on the current page, the smaller of those left from
         * pageIndex*pageSize and pageSize. Example: 5 items at pageIndex 4 gives min(5-4, 1) = 1;
         * an empty list at pageIndex 0 gives 0.
         */
        @Override
        public int getCount() {
            int count = pageIndex * pageSize;
            return items.size() - count < pageSize ? items.size() - count : pageSize;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; getView reads items directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                // Only a new row is inflated and has its views cached in the tag; a recycled row
                // reuses its ViewHolder.
                convertView = inflater.inflate(R.layout.pager_item, null);
                vh = new ViewHolder();
                vh.thumbnail = (ImageView) convertView.findViewById(R.id.iv_pic);
                vh.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                vh.dateText = (TextView) convertView.findViewById(R.id.tv_date);
                vh.valuationPriceText = (TextView) convertView.findViewById(R.id.tv_valuationPrice);
                vh.faceValueText = (TextView) convertView.findViewById(R.id.tv_faceValue);
                vh.publishNumText = (TextView) convertView.findViewById(R.id.tv_publishNum);
                vh.printManufactureText = (TextView) convertView.findViewById(R.id.tv_printManufacture);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Maps the row position to an index in items; with pageSize 1 the only row, position
            // 0, shows items[pageIndex].
            int i = pageIndex * pageSize + position;
            RightModel r = items.get(i);
            vh.titleText.setText(r.title);
            vh.dateText.setText(r.publishDate);
            // These three fields show a fixed placeholder text rather than values from the item.
            vh.valuationPriceText.setText("暂无");
            vh.faceValueText.setText("暂无");
            vh.publishNumText.setText("暂无");

            ImageHelper.displayImage(r.image, vh.thumbnail, true);
            return convertView;
        }

    }
}
