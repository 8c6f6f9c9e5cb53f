/*
 * Splash page that shows a fixed image, hides the shared title bar and starts WelcomeLoader once
 * the activity exists. When the loader reports that data is ready, navigation waits until about
 * one second has passed since onActivityCreated. It then opens the step-by-step guide if the
 * welcome config asks for it, and otherwise opens MainActivity. Back presses are intercepted with
 * a two-press exit.
 */
package com.telralor.price.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.ToastUtil;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.framework.TitleBar;
import com.telralor.price.core.ServiceLocator;
import com.telralor.price.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 闪屏页面，应用启动时显示该页面
 */
public class WelcomeFragment extends FragmentRoot implements CommonFragmentActivity.BackPressInterceptor, WelcomeCallback {

    /**
     * Minimum time the splash stays up, counted from startTime.
     */
    private static final long SPLASH_DELAY_MS = 1000;
    private View welcomeView = null;
    private ImageView welcomeImage = null;
    /**
     * Set in onActivityCreated and used as the start of the splash delay.
     */
    long startTime = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Codes.SUCCESS:
                    break;
                default:
                    break;
            }
        }
    };
    private boolean flag = false;
    /**
     * Time of the last back press that showed the exit toast; zero means there has been none, so
     * the first press always shows the toast.
     */
    private long lastBackTime = 0;

    public WelcomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.welcomeView = inflater.inflate(R.layout.fragment_welcome, container, false);

        this.loadWelcomeImage();
        // Clears the title and hides the icons, both backgrounds and the height spacer, so no bar
        // is shown over the splash.
        this.setupTitleBar();
        this.startLoading();
        return this.welcomeView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // startTime is taken before the loader starts, so loading time counts toward the
        // one-second minimum.
        startTime = System.currentTimeMillis();
        WelcomeLoader loader = new WelcomeLoader();
        loader.start(this);
    }

    @Override
    public void onDataReady() {
        scheduleNavigation(startTime);
    }

    /**
     * Example: data ready 300 ms after startTime gives a delay of 700, so navigation is posted 700
     * ms later; at 1200 ms the delay is -200 and navigation runs at once.
     */
    void scheduleNavigation(long startTime) {
        long diff = System.currentTimeMillis() - startTime;
        long delay = SPLASH_DELAY_MS - diff;

        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, delay);
        } else {
            navigateNext();
        }
    }

    @Override
    public void onVisibilityChange(int mode) {
        // MODE_DEFAULT is a fragment shown again; the back interceptor is registered again each
        // time the page becomes visible.
        if (mode == MODE_DEFAULT) {
            this.registerBackPressInterceptor(true, this);
        }
    }

    /**
     * 加载资源图片
     */
    private void loadWelcomeImage() {
        welcomeImage = (ImageView) welcomeView.findViewById(R.id.game_welcome);
        ImageLoader.getInstance().displayImage("drawable://2130837685", welcomeImage);
    }

    private void startLoading() {
        // Makes this fragment handle back presses while the splash is shown; onDestroy unregisters
        // it.
        this.registerBackPressInterceptor(true, this);
    }

    /**
     * 跳转要显示的页面
     */
    private void navigateNext() {
        try {
            if (GameApp.getWelcomeConfig().shouldShowNav()) {
                // The guide is marked as shown before it is opened.
                GameApp.getWelcomeConfig().markNavShown();
                // 显示分步引导页面
                CommonFragmentActivity.start(this.getActivity(), WelcomeNavFragment.class.getName());
            } else {
                if (!ServiceLocator.getLoginManager().isLoggedIn()) {
                    // 进入主界面
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }

            }
        } catch (Exception e) {
            // A failure during navigation is only printed, and the splash stays where it is.
            e.printStackTrace();
        }
    }

    public class Codes {
        public static final int SUCCESS = 0;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        this.registerBackPressInterceptor(false, this);
    }

    @Override
    public boolean intercept() {
        // A press more than 2000 ms after the last toast shows the toast again and restarts the
        // window; a press inside the window finishes the activity and calls
        // GameApp.startLaunchActivity. Both cases return true and so consume the press.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.startLaunchActivity(getActivity());
        }
        return true;
    }
}
