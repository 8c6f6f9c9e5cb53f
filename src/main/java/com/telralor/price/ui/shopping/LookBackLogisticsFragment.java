/*
 * Shows where a refund's goods go back to and the parcel's tracking details. It reads the refund
 * id and the return-address extras from the host activity's intent. The address is shown at once
 * through SendBackFragment.address, and the refund detail request then fills the logistics text.
 * If the reply fails or has no detail object, the server's message is shown instead.
 */
package com.telralor.price.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;

import org.json.JSONObject;

/** Shows where a refund's goods were sent back to, and the parcel's carrier and number. */
public class LookBackLogisticsFragment extends FragmentRoot {
    /**
     * These keys have the same values as SendBackFragment's keys, so one intent filled with either
     * class's constants works for both screens.
     */
    public static final String KEY_REFUND_ID = SendBackFragment.KEY_REFUND_ID, KEY_RECEIVE_USER = SendBackFragment.KEY_RECEIVE_USER,
            KEY_PHONE = SendBackFragment.KEY_PHONE, KEY_ADDRESS = SendBackFragment.KEY_ADDRESS;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_look_back_logistics, container, false);
        onVisibilityChange(MODE_DEFAULT);
        // The values come from the activity's intent, not from fragment arguments, so the activity
        // must be started with these extras.
        Intent intent = getActivity().getIntent();
        ((TextView) root.findViewById(R.id.tv_backAddress)).setText(SendBackFragment.address(intent));
        final TextView logistics = (TextView) root.findViewById(R.id.tv_logistics);
        HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/order_buyer/refund_detail", 1);
        request.addParam("refund_id", intent.getStringExtra(KEY_REFUND_ID));
        request.execute(new HttpRequest.RequestCallback() {
            @Override
            public boolean isValid() {
                return LookBackLogisticsFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String text, JSONObject json, boolean ok) {
                // Detail is read only from a successful reply. A failed reply, or one without a
                // detail object, goes to the message branch.
                JSONObject detail = ok ? json.optJSONObject("detail") : null;
                // optString gives an empty string for a missing field, so a detail without
                // express_no still shows its label, with nothing after it.
                logistics.setText(detail == null ? HttpRequest.getMessage(json, text, "") :
                        "物流公司:" + detail.optString("express_company") + "\n物流单号:" + detail.optString("express_no"));
            }
        });
        return root;
    }

    @Override
    public void onVisibilityChange(int mode) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("查看物流");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
}
