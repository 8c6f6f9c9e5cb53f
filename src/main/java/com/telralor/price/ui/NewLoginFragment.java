/*
 * Shows a phone and verification-code login screen. Requesting a code sends it to the server and
 * starts a countdown that keeps the request button disabled. That countdown survives a rebuilt
 * view: onDestroyView stores the remaining seconds in GlobalAttrStore and initViews resumes from
 * them. Logging in goes through the login manager's loginAccount. On success the screen reports
 * RESULT_OK, finishes and opens MainActivity; on failure it shows the server's error message.
 * TimerScheduler drives the countdown through onTimer, which counts down once per tick and
 * restores the button when the count runs out.
 */
package com.telralor.price.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.account.AccountCallbacks;
import com.telralor.price.profile.UserInfo;
import com.telralor.price.chongnengbase.CipherUtil;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.image2.NumberParser;
import com.telralor.price.image2.TimerScheduler;

import org.json.JSONObject;

public class NewLoginFragment extends FragmentRoot implements View.OnClickListener, TimerScheduler.TimerListener {
    private EditText phoneNumberEdit, verificationCodeEdit;
    private TextView gainCodeView;
    /**
     * Seconds left before a new code can be requested; 0 means no countdown is running.
     */
    private int countdown = 0;
    /**
     * Passed unchanged to loginAccount; no code here changes it.
     */
    private boolean loginFlag = true;
    private final String vCodeTimeKey = "RegisterVCode_Time";
    private final int countdownSeconds = 60;
    /**
     * The request button's text color from before the countdown, restored by onTimer when the
     * countdown ends.
     */
    private int normalTextColor = 0;
    private TimerScheduler timer = null;
    /**
     * Id of the single countdown task. It is used to start and cancel the task and to ignore
     * onTimer calls for other ids.
     */
    private final int timerId = 2015;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // rootView is a new local variable, so this check always passes and the layout is inflated
        // on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_login_design, null);
        }
        initTitleBar();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onVisibilityChange(int i) {

    }

    private void initViews(View rootView) {
        gainCodeView = rootView.findViewById(R.id.tv_gainVerificationCode);
        gainCodeView.setOnClickListener(this);
        verificationCodeEdit = rootView.findViewById(R.id.et_verificationCode);
        phoneNumberEdit = rootView.findViewById(R.id.et_veriPhoneNum);
        ImageView imgViewClose = (ImageView) rootView.findViewById(R.id.iv_close);
        imgViewClose.setOnClickListener(this);
        Button loginButton = rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // resume a countdown left over from a previous view
        String time = GlobalAttrStore.getStoredValue(vCodeTimeKey);
        if (time != null) {
            // Only a value that parses above zero resumes the countdown; anything else leaves the
            // button enabled.
            int tmp = NumberParser.parseInt(time);
            if (tmp > 0) {
                countdown = tmp;
                startCountdown();
            }
        }

    }

    private void initTitleBar() {
        //设置 titleBar 相关属性
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("");
        title.hideBackground();
        title.setLeftIconVisible(false);
        title.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                getActivity().finish();
                break;
            case R.id.tv_gainVerificationCode:
                String phone = phoneNumberEdit.getText().toString().trim();
                String sign = CipherUtil.sign(phone + "");
                // An empty phone stops here with a toast, and no other format check is made. The
                // countdown starts as soon as the request is sent, without waiting for the result.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(getActivity(), "请输入正确的手机号！");
                    return;
                }
                sendVerificationCode(phone, sign);
                startCountdown();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void sendVerificationCode(String phone, String sign) {
        String url = String.format("%s/user/send_vcode", HttpRequest.BASE_URL);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("phone", phone);
        request.addParam("type", "3");
        request.addParam("sign", sign);
        request.execute(new HttpRequest.ApiCallback() {
            @Override
            public void onResult(Object http, String text, JSONObject result, boolean isParseOK) {
                // Both branches show the message taken from the response, so success and failure
                // look the same to the user.
                if (isParseOK) {
                    String message = HttpRequest.extractMessage(result, text, "");
                    ToastUtil.showToast(getActivity(), message);
                } else {
                    String message = HttpRequest.extractMessage(result, text, "");
                    ToastUtil.showToast(getActivity(), message);
                }
            }

            @Override
            public boolean isActive() {
                // Lets HttpRequest skip the callback once this fragment is no longer active.
                return NewLoginFragment.this.isActive();
            }
        });
    }

    private void login() {
        // Loading is shown before the inputs are checked, so the empty-input branch has to hide it
        // again.
        this.showLoading(true, false);
        String username = this.phoneNumberEdit.getText().toString().trim();
        String verificationCode = this.verificationCodeEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(verificationCode)) {
            ServiceLocator.getLoginManager().loginAccount(loginFlag, username, verificationCode, new AccountCallbacks.LoginResultCallback() {
                @Override
                public void onLoginResult(boolean success, @Nullable UserInfo userInfo, @Nullable String errorMessage) {
                    // Results that arrive after the fragment is no longer active are dropped,
                    // including the call that hides loading.
                    if (NewLoginFragment.this.isActive()) {
                        if (success) {
                            NewLoginFragment.this.handleLoginResult(true, null);
                            NewLoginFragment.this.showLoading(false, false);
                        } else {
                            NewLoginFragment.this.handleLoginResult(false, errorMessage);
                            NewLoginFragment.this.showLoading(false, false);
                        }
                    }
                }
            });

        } else {
            this.showLoading(false, false);
            ToastUtil.showToast(getContext(), "用户名或验证码不能为空");
        }
    }

    private void handleLoginResult(boolean success, String message) {
        if (success) {
            // RESULT_OK is set before jumpToMain finishes the activity, so the activity that
            // started it receives the result.
            getActivity().setResult(Activity.RESULT_OK);
            jumpToMain();
        } else {
            ToastUtil.showToast(getActivity(), message, 2000);
        }
    }

    private void jumpToMain() {
        getActivity().finish();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Disables and greys the button, and records its previous color for onTimer to restore. A
     * resumed countdown keeps its stored value; otherwise it starts from countdownSeconds. Any
     * earlier task under timerId is cancelled first, so only one countdown ticks at a time.
     */
    private void startCountdown(){
        gainCodeView.setEnabled(false);
        normalTextColor = gainCodeView.getCurrentTextColor();
        gainCodeView.setTextColor(Color.parseColor("#979797"));
        if(countdown==0){
            countdown = countdownSeconds;
        }
        if (timer == null) {
            timer = new TimerScheduler(this);
        } else {
            timer.cancelTask(timerId);
        }
        // onTimer lowers countdown by one per tick, so this 1000 interval makes each tick one
        // second.
        timer.startTimer(timerId, 0, 1000);
    }

    @Override
    public void onTimer(int timerId) {
        if (timerId == this.timerId) {
            // Starting at 60: the first tick shows 60 and leaves 59, and the tick at 1 shows 1 and
            // leaves 0. The next tick shows login_get_code and drops to -1, which resets to 0,
            // stops the timer and re-enables the button: 61 ticks in all.
            String text = (countdown - 1 >= 0) ? String.format("%s秒后重新获取",
                    countdown) : gainCodeView.getContext().getString(R.string.login_get_code);
            gainCodeView.setText(text);
            countdown--;
            if (countdown < 0) {
                countdown = 0;
                timer.cancelTask(timerId);
                gainCodeView.setEnabled(true);
                gainCodeView.setTextColor(normalTextColor);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the remaining seconds so the next initViews can resume them. An idle countdown
        // clears the stored value, so a new view starts with the button enabled.
        if (countdown > 0) {
            timer.cancelTask(timerId);
            GlobalAttrStore.saveValue(vCodeTimeKey, String.valueOf(countdown));
        } else {
            GlobalAttrStore.removeStoredValue(vCodeTimeKey);
        }
    }
}
