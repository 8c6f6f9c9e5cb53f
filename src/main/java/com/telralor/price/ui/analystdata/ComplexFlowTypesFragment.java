/*
 * Sets up a fund-flow screen: it inflates the layout, builds a TitleBar titled "净流入" with a back
 * button and a share icon, and requests five-day fund-flow data in "asc" order. showLoading is
 * turned on before the request and off once any result arrives. The reply handler reads
 * "last_start" and walks each element of "items". Tapping the share icon posts a Runnable that
 * opens a ShareScreenshotDialog.
 */
package com.telralor.price.ui.analystdata;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.ui.component.ShareScreenshotDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 综合资金流向
 */
public class ComplexFlowTypesFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_complex_flow_types, container, false);
        initView();
        // The first load always asks for "asc".
        loadFundFlow("asc");
        return rootView;
    }

    /**
     * Sends the session id and the order to the five_day_fund_flow_rose endpoint. isAlive checks
     * only that the fragment is active, so calls that overlap are not told apart.
     */
    private void loadFundFlow(String orderBy) {
        showLoading(true, false);
        String cmd = String.format("%s/currencyMarket/Analyze/five_day_fund_flow_rose", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(cmd, 0);
        request.addParam("sid", ServiceLocator.getLoginManager().getSessionId());
        request.addParam("order_by", orderBy);

        request.query(new HttpRequest.ApiCallback() {

            @Override
            public boolean isAlive() {
                return ComplexFlowTypesFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String rawData, JSONObject json, boolean success) {
                if (success) {
                    try {
                        JsonUtils.getString(json, "last_start");
                        // A missing "items" array throws JSONException, which is caught below.
                        // The loading state is still cleared afterwards.
                        JSONArray rightItems = json.getJSONArray("items");
                        if (rightItems != null && rightItems.length() > 0) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object, which ends the loop at the catch.
                            for (int i = 0; i < rightItems.length(); i++) {
                                rightItems.getJSONObject(i);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Outside the try and the success check, so the loading state is cleared on
                // success, on failure and on a parse error alike.
                showLoading(false, false);
            }
        });
    }

    private void initView() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("净流入");
        titleBar.showBackButton();
        // Makes the right side visible before the share icon and its click listener are set on it.
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.share_detail_white_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        new ShareScreenshotDialog(getActivity()).showShareDialog();
                    }
                };
                // A Handler built here is tied to the current thread's looper, so the dialog is
                // created on a later pass of that loop rather than inside the click callback.
                new Handler().post(r);
            }
        });
        // Runs after the right icon is set, finishing the title bar setup.
        titleBar.showTitleLine();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
