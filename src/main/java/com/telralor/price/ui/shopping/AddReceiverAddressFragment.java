/*
 * Shows a form for adding a delivery address. An address picker fills the detail field, and the
 * title bar's save button sends the user to the address list screen. The header is built in
 * createView and rebuilt on every visibility change.
 */
package com.telralor.price.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;

// 添加收货地址
public class AddReceiverAddressFragment extends FragmentRoot {
    private View rootView;
    private EditText detailAddressEdit;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_add_receiver_address, container, false);
        // The header comes first, which works because its save handler reads detailAddressEdit
        // only when tapped, after initViews has set it.
        this.setupHeader();
        this.initViews();
        return this.rootView;
    }

    private void initViews() {
        this.detailAddressEdit = (EditText) this.rootView.findViewById(R.id.mEtAddDetAddress);
        AddressPickerView addressPickerView = (AddressPickerView) this.rootView.findViewById(R.id.apvAddress);
        addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onSure(String address, String province, String city, String county) {
                // The address string from the picker replaces whatever was typed in the detail
                // field.
                detailAddressEdit.setText(address);
            }
        });
    }


    private void setupHeader() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("添加收货地址");
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detailAddress = detailAddressEdit.getText().toString();


                MyReceiverAddressFragment fragment = new MyReceiverAddressFragment();
                // Opens MyReceiverAddressFragment with no animation, creating a new instance on
                // each tap.
                FragmentNavigator.gotoFragmentWithAnim(AddReceiverAddressFragment.this, fragment, FragmentNavigator.ANIM_NONE, false);
            }
        });
    }

    @Override
    public void onVisibilityChange(int type) {
        // Rebuilds the title bar each time visibility changes, so the title and buttons are
        // restored when this screen shows again.
        this.setupHeader();
    }
}
