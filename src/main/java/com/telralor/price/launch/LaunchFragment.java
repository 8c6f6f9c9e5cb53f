/*
 * Launch step with no view of its own whose work happens on every resume. When the welcome
 * config's ad flag is set, it sends device details to the server, clears the flag and opens
 * WelcomeFragment through CommonFragmentActivity. When the flag is clear, it finishes the host
 * activity.
 */
package com.telralor.price.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.GameApp;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.launch.welcome.WelcomeFragment;
import com.telralor.price.net.NetConnector;

import org.json.JSONObject;

public class LaunchFragment extends FragmentRoot {


    public LaunchFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null gives the fragment nothing to draw; all of its work happens in onResume.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (GameApp.getWelcomeConfig().getAdEnabled()) {
            uploadDeviceInfo();
            // The flag is cleared before WelcomeFragment is started, so a later resume takes the
            // finish branch instead of opening the welcome page again.
            GameApp.getWelcomeConfig().setAdEnabled(false);
            CommonFragmentActivity.start(getActivity(), WelcomeFragment.class.getName());
        } else {
            getActivity().finish();
        }
    }

    private void uploadDeviceInfo() {
        // Device registration request: the push token as device_id, os set to 2 and the package
        // name as app_id.
        String url = String.format("%s/user/first_time_save_device", NetConnector.baseUrl);
        NetConnector connector = new NetConnector(url, 0);
        connector.addParam("device_id", GameApp.pushToken);
        connector.addParam("os", "2");
        connector.addParam("app_id", "com.telralor.price");
        connector.send(new NetConnector.ApiCallback() {
            @Override
            public void onComplete(Object data, String error, JSONObject response, boolean tokenExpired) {
            }

            @Override
            public boolean isAlive() {
                // Passes this fragment's isActive state to the connector as the callback's
                // liveness.
                return isActive();
            }
        });

    }

    @Override
    public void onVisibilityChange(int visibility) {
    }




}
