/*
 * Lets the user edit the nickname and pick a new avatar, while showing the seller uuid in a
 * read-only field. Picking goes through PictureSelectFragment started for a result, which only
 * stores and previews the chosen file path. Saving sends the nickname first; on success it either
 * uploads the stored avatar file, whose reply updates the local uuid and nickname and closes the
 * screen, or closes the screen directly. Local UserInfo fields change only inside the success
 * callbacks.
 */
package com.telralor.price.ui.minefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.chongnengbase.ext_basic.NamePairsList;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.ImageHelper;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.net.UploadRequest;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.ui.component.RoundImageView;
import com.telralor.price.ui.snapshot.PictureSelectFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    /**
     * Request code matched in onActivityResult for the picture picker.
     */
    public static final int REQUEST_PICK_PICTURE = 0x1001;
    private RoundImageView mHeadImage;
    private EditText mNickNameEdit;
    private EditText mPhoneEdit;
    /**
     * Null until a picture is picked; when set, a successful nickname save is followed by the
     * avatar upload.
     */
    private String mSelectedHeadPath = null;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        setupTitleBar();
        setupViews();
        bindUserInfo();

        return rootView;
    }
    /**
     * The avatar falls back to a bundled drawable when the uuid is empty; otherwise ImageHelper
     * loads it by uuid.
     */
    private void bindUserInfo() {

        UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
        mNickNameEdit.setText(userInfo.nickname);
        mPhoneEdit.setText(userInfo.getSellerUuid());
        if (userInfo.getUuid().equals("")) {
           mHeadImage.setImageResource(R.drawable.coin_market_log1);
        } else {
            ImageHelper.displayImage(userInfo.getUuid(), mHeadImage, true);
        }
    }

    private void setupViews() {
        LinearLayout mChangeHeadPic = (LinearLayout)rootView.findViewById(R.id.ll_selectHeadPic);
        mChangeHeadPic.setOnClickListener(this);
        mHeadImage = (RoundImageView)rootView.findViewById(R.id.iv_headPic);


        mNickNameEdit = (EditText)rootView.findViewById(R.id.et_nickName);
        mPhoneEdit = (EditText)rootView.findViewById(R.id.et_phoneNum);
        // Disabling, removing focus and dropping the key listener together keep the phone field
        // from being edited.
        mPhoneEdit.setEnabled(false);
        mPhoneEdit.setFocusable(false);
        mPhoneEdit.setKeyListener(null);

        TextView mSaveInfo = (TextView)rootView.findViewById(R.id.tv_saveInfo);
        mSaveInfo.setOnClickListener(this);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("编辑资料");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.showTitleLine();
    }

    private void saveInfo() {
        // Surrounding spaces are removed, so "  Tom " is sent as "Tom"; the phone text is passed
        // on but updateUserInfo never sends it.
        final String nickName = mNickNameEdit.getText().toString().trim();
        final String phoneNumText = mPhoneEdit.getText().toString().trim();

        updateUserInfo(nickName, phoneNumText);
    }

    /**
     * Called only from updateUserInfo after a successful save with a picked path. Shows the
     * loading indicator, then uploads the file under the field name userfile to an endpoint that
     * needs authentication.
     */
    private void uploadHeadImage(final String nickName) {
        showLoading(true, false);

        if (mSelectedHeadPath !=  null) {
            UploadRequest request = new UploadRequest();
            request.setUrl(String.format("%s/currencyMarket/user/update_user_avatar", HttpRequest.baseUrl));
            request.setAuthRequired(true);

            // 上传头像相关数据
            request.addFile(mSelectedHeadPath, "userfile");
            request.execute(new UploadRequest.UploadCallback() {
                @Override
                public boolean isActive() {
                    return UserInfoFragment.this.isActive();
                }

                @Override
                public void onResult(Object tag, boolean isSuc, String resultText) {
                    if (isSuc) {
                        try {
                            JSONObject dataJson = new JSONObject(resultText);
                            UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
                            // head_url is stored as the uuid that ImageHelper.displayImage loads
                            // when showing the avatar.
                            String uuid = JsonUtils.getString(dataJson, "head_url");
                            userInfo.uuid = uuid;     // 将服务器端返回的头像uuid设置给用户uuid
                            userInfo.nickname = nickName;
                        }catch(JSONException je) {
                            je.printStackTrace();
                        }

                        // Reached whether or not the reply parsed: onBackPressed closes this
                        // screen, then the toast shows the server's message or the default success
                        // text.
                        Activity activity = UserInfoFragment.this.getActivity();
                        activity.onBackPressed();

                        String error = HttpRequest.getMessage(null, resultText, "修改成功");
                        ToastUtil.showToast(UserInfoFragment.this.getContext(), error);
                        showLoading(false, false);
                    }else {
                        // 请求错误
                        String error = HttpRequest.getMessage(null, resultText, "修改失败");
                        ToastUtil.showToast(UserInfoFragment.this.getContext(), error);
                    }
                }
            });
        }
    }

    /**
     * Sends only the nickname, as a JSON object under json_user. The local nickname changes only
     * after the server reports success; a picked avatar is uploaded only then, and its answer
     * closes the screen.
     */
    private void updateUserInfo( final String nickName, final String phoneNum) {
        // Posts to update_user_info under HttpRequest.baseUrl together with the app id; nickName
        // is the trimmed text from saveInfo.
        final String apiUrl = String.format("%s/user/update_user_info", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(apiUrl, 1);

        NamePairsList userJson = new NamePairsList();
        userJson.add("nickname", nickName);      // 刷新用户昵称
        request.addParam("json_user", JsonUtils.toJson(userJson));
        request.addParam("app_id", "com.telralor.price");
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject dataJson, boolean isSuc) {
                if (isSuc) {
                    UserInfo userInfo = ServiceLocator.getProfileManager().getUserInfo();
                    // Stored locally before the avatar upload, so the new nickname stays even if
                    // the upload then fails.
                    userInfo.nickname = nickName;
                    if (mSelectedHeadPath != null) {
                        // The upload callback closes the screen, so this path returns without
                        // doing it here.
                        uploadHeadImage(nickName);
                        return;
                    }

                    Activity activity = UserInfoFragment.this.getActivity();
                    activity.onBackPressed();

                    String error = HttpRequest.getMessage(null, response, "修改成功");
                    ToastUtil.showToast(UserInfoFragment.this.getContext(), error);
                    showLoading(false, false);
                }else {
                    // 请求错误
                    String error = HttpRequest.getMessage(dataJson, response, "wrong");
                    ToastUtil.showToast(UserInfoFragment.this.getActivity(), error);
                }
            }

            @Override
            public boolean isActive() {
                return UserInfoFragment.this.isActive();
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Only the title bar is reapplied; the edit fields are not reloaded from the profile.
        setupTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectHeadPic: {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // The picker gets a picture limit of 1 via SelectPicLimitKey; the chosen path
                // comes back under SelectPicKey.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_PICK_PICTURE);
            }break;
            case R.id.tv_saveInfo: {
                saveInfo();
            } break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data intent are ignored, and for the picker only RESULT_OK counts, so a
        // cancelled pick keeps any earlier path.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_PICK_PICTURE: {
                    if (resultCode == Activity.RESULT_OK) {
                        mSelectedHeadPath = data.getStringExtra("SelectPicKey");
                        if (mSelectedHeadPath != null) {
                            // The picked file is only previewed here; nothing is uploaded until
                            // the user saves.
                            ImageHelper.displayImageOrResource(mSelectedHeadPath, mHeadImage);
                        }
                    }
                }break;
                default:
                    break;
            }
        }
    }
}
