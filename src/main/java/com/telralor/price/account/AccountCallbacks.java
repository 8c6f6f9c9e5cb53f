/*
 * Groups the listener interfaces that the account, login and image code call back through. Each is
 * a single-purpose interface with no shared state. LoginManager uses AccountsLoadCallback for
 * account table results, LoginResultCallback for login outcomes and IntCallback for logout.
 */
package com.telralor.price.account;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;

import com.telralor.price.profile.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountCallbacks {

    public interface AccountsLoadListener {
        void onLoadStart();
        void onAccountsLoaded(ArrayList<HashMap<String, Object>> accounts);
        void onLoadFailed();
    }

	public interface ImageLoadCallback {
    	void onImageLoaded(String url, String key, View view, Bitmap bitmap);
	}

    public interface BitmapCallback {
    	void onBitmapLoaded(Bitmap bitmap, int codeIndex);
	}

    public interface ErrorCodeCallback {
        void onErrorCode(int errorCode);
    }


	/**
	 * 完成回调
	 */
	public interface CompleteCallback {
		void onComplete();
	}

	public interface LoginResultCallback {
		/**
		 * LoginManager passes userInfo only on success and reason only on failure; the other
		 * argument is then null.
		 */
		void onLoginResult(boolean success, @Nullable UserInfo userInfo, @Nullable String reason);
	}

	public interface AccountsLoadCallback {
		void onStart();
		void onLoaded(ArrayList<HashMap<String, Object>> accounts);
		void onFailed();
	}

	public interface IntCallback {
		void onResult(int resultCode);
	}
}
