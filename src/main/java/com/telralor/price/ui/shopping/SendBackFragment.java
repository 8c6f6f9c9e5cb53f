/*
 * Shows the seller's return address built from the host intent's extras. On submit it posts the
 * refund id, carrier and tracking number to the send-back endpoint. LookBackLogisticsFragment
 * shares the address builder and reuses these key constants. The submit sends whatever has been
 * typed, and a success finishes the whole host activity instead of going back.
 */
package com.telralor.price.ui.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.net.HttpRequest;

import org.json.JSONObject;

/** Sends a refund's goods back: shows the seller's return address and submits the parcel's carrier and number. */
public class SendBackFragment extends FragmentRoot {
    /**
     * These extra names are shared with LookBackLogisticsFragment, which aliases them.
     */
    public static final String KEY_REFUND_ID = "refund_id", KEY_RECEIVE_USER = "receive_user", KEY_PHONE = "phone", KEY_ADDRESS = "address";

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_send_back, container, false);
        onVisibilityChange(MODE_DEFAULT);
        // Declared final so the click listener can read the refund id at tap time.
        final Intent intent = getActivity().getIntent();
        ((TextView) root.findViewById(R.id.tv_backAddress)).setText(address(intent));
        final EditText company = (EditText) root.findViewById(R.id.et_expressCompany);
        final EditText number = (EditText) root.findViewById(R.id.et_expressNo);
        root.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/order_buyer/refund_send_back", 1);
                request.addParam("refund_id", intent.getStringExtra(KEY_REFUND_ID));
                // The fields are read when tapped, so the request carries their current text with
                // surrounding spaces trimmed. No emptiness check is made.
                request.addParam("express_company", company.getText().toString().trim());
                request.addParam("express_no", number.getText().toString().trim());
                request.execute(new HttpRequest.RequestCallback() {
                    @Override
                    public boolean isValid() {
                        return SendBackFragment.this.isActive();
                    }

                    @Override
                    public void onResult(Object tag, String text, JSONObject json, boolean ok) {
                        ToastUtil.show(getContext(), HttpRequest.getMessage(json, text, ok ? "提交成功" : "提交失败"));
                        // finish ends the host activity outright, where
                        // ApplyChargeBackAssignFragment goes back instead.
                        if (ok) getActivity().finish();
                    }
                });
            }
        });
        return root;
    }

    /** The return address from the extras KEY_RECEIVE_USER, KEY_PHONE and KEY_ADDRESS. */
    static String address(Intent intent) {
        // getStringExtra returns null for a missing extra, and concatenation prints that as
        // "null", so all three keys must be in the intent. With user "A", phone "1" and address
        // "B", the result is the label, then "A 1", a line break and "B".
        return "退货地址:" + intent.getStringExtra(KEY_RECEIVE_USER) + " " + intent.getStringExtra(KEY_PHONE) + "\n" + intent.getStringExtra(KEY_ADDRESS);
    }

    @Override
    public void onVisibilityChange(int mode) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("退货");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
}
