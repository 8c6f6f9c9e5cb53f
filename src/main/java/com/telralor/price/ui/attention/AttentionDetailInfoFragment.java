/*
 * Shows a stamp's detail as a thumbnail and text fields, with the same title-bar attention
 * controls as the banner screen. createView sets up the title bar, binds every view into fields,
 * and then requests the detail. The callback writes the parsed fields straight into those views
 * and reveals the container. The right title-bar button, chosen by attentionMode, either opens a
 * four-item menu that posts an add request with types 1 to 4 or posts a cancel request.
 */
package com.telralor.price.ui.attention;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.bean.StampDetailBean;

import org.json.JSONObject;

public class AttentionDetailInfoFragment extends FragmentRoot {

    /**
     * Sent as stamp_id. The empty default still passes the null check in createView, so a request
     * is made even with no id.
     */
    private String stampId = "";
    private String title = "";
    private View rootView;
    /**
     * Only the value 100 selects the add menu; the default 0 from the no-argument constructor
     * selects cancel.
     */
    private int attentionMode;

    /**
     * Made visible after every detail response, whether it succeeded or not.
     */
    private LinearLayout attentionContainer;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView dateView;
    private TextView valuationPriceView;
    private TextView faceValueView;
    private TextView publishNumView;
    private TextView printManufactureView;
    private TextView designerView;
    private TextView specificationView;
    private TextView versionsView;
    private TextView toothHoleView;
    private TextView contentView;


    /**
     * Keeps the field defaults: empty id and title and attentionMode 0.
     */
    public AttentionDetailInfoFragment() {
    }

    public AttentionDetailInfoFragment(String stampId, String title, int attentionMode) {
        this.stampId = stampId;
        this.title = title;
        this.attentionMode = attentionMode;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attention_detail_info, container, false);

        showAttentionMenu(title, stampId);

        // Binds the views before loadDetail, so the fields are set by the time its callback writes
        // to them.
        bindViews();

        if (stampId != null) {
            loadDetail();
        }
        return rootView;
    }

    @Override
    public void onVisibilityChange(int visible) {

    }

    /**
     * Looks up each widget once from rootView and keeps it in a field for the detail callback. A
     * missing ID yields null, and the later setText call on it would fail.
     */
    private void bindViews() {
        attentionContainer = (LinearLayout) rootView.findViewById(R.id.ll_attentionView);
        thumbnailView = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        valuationPriceView = (TextView) rootView.findViewById(R.id.tv_valuationPrice);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_faceValue);
        publishNumView = (TextView) rootView.findViewById(R.id.tv_publishNum);
        printManufactureView = (TextView) rootView.findViewById(R.id.tv_printManufacture);
        designerView = (TextView) rootView.findViewById(R.id.tv_designer);
        specificationView = (TextView) rootView.findViewById(R.id.tv_specification);
        versionsView = (TextView) rootView.findViewById(R.id.tv_versions);
        toothHoleView = (TextView) rootView.findViewById(R.id.tv_toothHole);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
    }

    /**
     * Fetches the stamp detail by GET with the session id and stamp id. On success each text view
     * gets its parsed field. On failure the views keep their layout contents, and the container is
     * still shown.
     */
    private void loadDetail() {
        String url = String.format("%s/stamp/get_stamp_detail", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);

        request.get(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return AttentionDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject response, boolean ok) {
                if (ok) {
                    StampDetailBean detailBean = new StampDetailBean();
                    detailBean.parseDetail(response);

                    ImageHelper.displayImage(detailBean.thumbnail, thumbnailView, true);

                    titleView.setText(detailBean.title);
                    dateView.setText(detailBean.publishDate);
                    // The valuation is not read from the response; this view always shows the same
                    // fixed text.
                    valuationPriceView.setText("暂无");
                    publishNumView.setText(detailBean.quantity);
                    printManufactureView.setText(detailBean.printery);
                    designerView.setText(detailBean.designer);
                    specificationView.setText(detailBean.specification);
                    versionsView.setText(detailBean.versions);
                    toothHoleView.setText(detailBean.toothHole);
                    contentView.setText(detailBean.content);
                }
                // This line sits outside the ok branch, so the container appears even after a
                // failed request.
                attentionContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same title-bar setup as the banner screen: title, back button, and a right button chosen by
     * attentionMode == 100. The add path inflates R.menu.attention and maps its four item IDs to
     * types 1 to 4. The cancel path posts at once, without a menu.
     */
    private void showAttentionMenu(String title, final String stampId) {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle(title);
        tb.showBackButton();
        tb.setRightVisible(true);

        if (attentionMode == 100) {
            tb.setRightButton("添加关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 添加PopupMenu
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    // 加载布局
                    popupMenu.getMenuInflater().inflate(R.menu.attention, popupMenu.getMenu());
                    // 为菜单项设置监听器
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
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
                                default:
                                    break;
                            }
                            // False leaves the click unconsumed; the request has already been
                            // sent.
                            return false;
                        }
                    });
                    // 让菜单显示
                    popupMenu.show();
                }
            });
        } else {
            tb.setRightButton("取消关注", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAttention(stampId);
                }
            });
        }

    }

    /**
     * Posts the session id, the stamp id and the type as text to the stamp attention endpoint,
     * e.g. the second menu item sends type 2. Either outcome shows a toast from parseMessage, with
     * the third argument as its default text.
     */
    private void addAttention(String stampId, int changeType) {
        String url = String.format("%s/stamp/attention", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);
        request.addParam("type", changeType + "");

        request.post(new HttpRequest.ApiCallback() {

            // Each callback in this class asks the fragment itself whether it is still active.
            @Override
            public boolean isActive() {
                return AttentionDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean ok) {
                if (ok) {
                    String succMsg = HttpRequest.parseMessage(json, text, "添加成功");
                    ToastUtil.showToast(getActivity(), succMsg);
                } else {
                    String errorMsg = HttpRequest.parseMessage(json, text, "未知错误");
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            }
        });
    }


    /**
     * Posts to the cancel endpoint with an empty type, since no menu choice applies here. The
     * result toast is handled the same way as in addAttention.
     */
    private void cancelAttention(String stampId) {
        String url = String.format("%s/attention/cancel_attention", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("stamp_id", stampId);
        request.addParam("type", "");

        request.post(new HttpRequest.ApiCallback() {

            @Override
            public boolean isActive() {
                return AttentionDetailInfoFragment.this.isActive();
            }

            @Override
            public void onResponse(Object tag, String text, JSONObject json, boolean ok) {
                if (ok) {
                    String succMsg = HttpRequest.parseMessage(json, text, "取消成功");
                    ToastUtil.showToast(getActivity(), succMsg);
                } else {
                    String errorMsg = HttpRequest.parseMessage(json, text, "未知错误");
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            }
        });
    }

}
