/*
 * Shows the settings screen for the logged-in user: id, nickname, avatar, app version and cache
 * size, with actions to edit the profile, clear the cache and log out. createView builds the title
 * bar, wires the views and binds user data in that order, and onVisibilityChange binds the user
 * data again. Logout asks for confirmation, calls the server, and only on success clears local
 * login, profile and coin group state before finishing the activity with result 1.
 */
package com.telralor.price.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.CacheManager;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.ui.coininfo.CoinPrefs;
import com.telralor.price.ui.component.ConfirmPopup;
import com.telralor.price.ui.component.RoundImageView;

import org.json.JSONObject;

public class SetPersonerInfoFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private TextView mCacheSizeText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_personer_info, container, false);
        setupTitleBar();
        setupViews();
        bindUserInfo();

        return rootView;
    }
    /**
     * The name field shows the seller uuid, not a display name; the avatar is loaded only for a
     * non-empty uuid, otherwise the layout's image stays.
     */
    private void bindUserInfo() {
        TextView mName = (TextView)rootView.findViewById(R.id.tv_name);
        TextView mNickName = (TextView)rootView.findViewById(R.id.tv_nickName);
        RoundImageView mHead = (RoundImageView)rootView.findViewById(R.id.img_head);

        UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
        mName.setText(userInfo.getSellerUuid());
        mNickName.setText(userInfo.getNickname());

        if (!TextUtils.isEmpty(userInfo.getUuid())) {
            ImageHelper.displayImage(userInfo.getUuid(), mHead, true);
        }
    }

    private void setupViews() {
        TextView mInfoText = (TextView)rootView.findViewById(R.id.tv_change_personal_info);
        mInfoText.setOnClickListener(this);

        TextView mVersionInfo = (TextView)rootView.findViewById(R.id.tv_version);
        String versionName = GameApp.getVersionName(getActivity());
        // The layout text serves as the format string; with text "v%s" and version "2.1" the label
        // becomes "v2.1", plus the suffix on debug builds.
        String formatStr = mVersionInfo.getText().toString();
        String text = String.format(formatStr, versionName);
        if (GameApp.isDebug()) {
            text += "(内测版)";
        }
        mVersionInfo.setText(text);

        LinearLayout mClearCache = (LinearLayout)rootView.findViewById(R.id.ll_clear_cache);
        mClearCache.setOnClickListener(this);

        TextView mQuitLogin = (TextView)rootView.findViewById(R.id.tv_quitLogin);
        mQuitLogin.setOnClickListener(this);

        // 显示缓存大小
        mCacheSizeText = (TextView)rootView.findViewById(R.id.tv_cacheSize);
        // A failure to measure the cache is only logged, leaving the layout's default text in
        // place.
        try {
            String cacheSizeText = CacheManager.getCacheSize(getActivity());
            mCacheSizeText.setText(cacheSizeText);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("个人中心");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.showTitleLine();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Rebinding here reloads name, nickname and avatar from the profile manager on every
        // visibility change, whatever the new visibility is.
        bindUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_personal_info: {
                CommonFragmentActivity.start(getActivity(), UserInfoFragment.class.getName());
            }break;
            case R.id.ll_clear_cache: {
                CacheManager.clearCache(getActivity());
                // The label is set to a fixed zero rather than measured again after clearing.
                mCacheSizeText.setText("(0KB)");
                ToastUtil.showToast(getActivity(), "缓存清除成功!");
            }break;
            case R.id.tv_quitLogin: {
                // Logout runs only on confirm; cancel leaves everything unchanged.
                ConfirmPopup confirmDialog = new ConfirmPopup(getActivity(), "是否退出登录？", new ConfirmPopup.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.show(rootView);
            } break;
            default:
                break;
        }
    }

    private void logout() {
        // Identifies this device to the logout endpoint by the push token in GameApp.pushToken.
        final String apiUrl = HttpRequest.baseUrl + "/user/logout";
        HttpRequest request;
        request = new HttpRequest(apiUrl, 1);
        request.addParam("os", "2");
        request.addParam("app_id", "com.telralor.price");
        request.addParam("device_id", GameApp.pushToken);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject dataJson, boolean isSuc) {
                // Local state is cleared only after the server accepts the logout; on failure the
                // user stays logged in and sees the server message or the fallback text.
                if (isSuc) {
                    CoinPrefs.clearChooseGroup();
                    CoinPrefs.clearChooseGroupName();
                    ServiceLocator.getLoginManager().logout();
                    ServiceLocator.getProfileManager().clearUserInfo();
                    // Result code 1 is set before finish so the calling activity receives it.
                    SetPersonerInfoFragment.this.getActivity().setResult(1);
                    SetPersonerInfoFragment.this.getActivity().finish();
                } else {
                    String msg = HttpRequest.getMessage(dataJson, response, "未知错误");
                    ToastUtil.showToast(getActivity(), msg);
                }
            }

            @Override
            public boolean isActive() {
                return SetPersonerInfoFragment.this.isActive();
            }
        });
    }
}
