/*
 * Base fragment that tracks whether it is active and whether it is hidden or waiting on another
 * screen, and turns those into onVisibilityChange calls: MODE_REFRESH on a later resume, and
 * MODE_DEFAULT when shown again after being hidden. It also hides the soft keyboard on touch and
 * on pause, and reports page start and end to analytics. It owns a lazily made loading dialog and
 * routes activity results to an optional listener. On a hosting CommonFragmentActivity it can
 * install a back-press interceptor that fires only while the fragment is active and nothing is
 * pending.
 */
package com.telralor.price.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.price.analytics.Analytics;
import com.telralor.price.image2.KeyboardUtils;
import com.telralor.price.ui.component.LoadingDialogHelper;

public abstract class FragmentRoot extends Fragment {

	/**
	 * Set true on each onCreateView and false by deactivate, which both onDestroyView and
	 * popBackToFragment call.
	 */
	protected boolean 							active = true;
	private boolean 							resumedOnce = false;
	private LoadingDialogHelper 				loadingDialog = null;
	private ActivityResultListener 				resultListener = null;
	/**
	 * Holds 0, hiddenState or waitingForResult; each assignment replaces the value, so the two
	 * flags never combine.
	 */
	private int 								pendingState = 0;
	/**
	 * Used as constant values for pendingState: 1 means hidden, and 2 means an activity was
	 * started from this fragment.
	 */
	private int 								hiddenState = 1;
	private int 								waitingForResult = 2;
	CommonFragmentActivity.BackPressInterceptor backPressInterceptor = null;

    public static final int MODE_DEFAULT        = 0;
    public static final int MODE_REFRESH        = 1;

    public interface ActivityResultListener {

		boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	}

	private void logLifecycle(String msg) {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onViewTouch(View v, MotionEvent event) {
        return false;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		// Reset here so that a fragment whose view is recreated from the back stack becomes active
		// again after onDestroyView cleared the flag.
		active = true;

        final View innerView = createView(inflater, container, savedInstanceState);

        if (innerView != null) {
        	// The listener hides the keyboard first, then lets onViewTouch decide whether the
        	// touch is consumed.
        	innerView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("static-access")
				public boolean onTouch(View v, MotionEvent event) {
					KeyboardUtils.setSoftInputVisible(innerView, false);
					return onViewTouch(v, event);
				}
			});
        }

        return innerView;
	}

	protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState);

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void onStart() {
        super.onStart();
	}

	
	@Override
	public void onResume() {
        super.onResume();
        // The first resume only records that it happened. A later resume refreshes when nothing is
        // pending or when returning from an activity started here; a resume while still hidden
        // (value 1) does not. Example: startActivity sets 2, the return resume finds 2 & 2 != 0,
        // clears the value to 0 and calls onVisibilityChange(MODE_REFRESH).
        if (!resumedOnce) {
            resumedOnce = true;
        } else if (pendingState == 0 || (pendingState & waitingForResult) != 0) {
            pendingState = 0;
            onVisibilityChange(MODE_REFRESH);
        }
        
        Analytics.getTracker().pageStart(this.getClass().getName());
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Hiding overrides a pending wait for a result. Showing clears any pending value and
		// notifies the fragment only while it is active.
		if (hidden) {
			pendingState = hiddenState;
		}
		else {
			pendingState = 0;
			if (isActive()) {
				onVisibilityChange(MODE_DEFAULT);
			}
		}
	}
	
	@Override
	public void onPause() {
        super.onPause();
        
        Analytics.getTracker().pageEnd(this.getClass().getName());
        
        // after the pause, the activity may become inactive and the keyboard should be closed
        if (null != getView()) {
        	KeyboardUtils.setSoftInputVisible(getView(), false);
        }
	}

	
	@Override
	public void onStop() {
        super.onStop();
	}
	
	@Override
	public void onDestroyView() {
        // mark the fragment inactive
        deactivate();
        
        super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
    
    public void showLoading(boolean show, boolean cancellable) {
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialogHelper(getActivity());
		}
		// The dialog is created on first use with the current activity, and this fixed text
		// becomes its loading message.
		showLoadingMessage(show, cancellable, "请稍候...");
	}
	
	public void showLoadingMessage(boolean show, boolean cancellable, String message) {
		if(this.loadingDialog != null) {
			this.loadingDialog.showLoadingMessage(show, cancellable, message);
		}
	}

	/**
	 * Returns the active flag, not whether a dialog was actually hidden.
	 */
	public boolean hideLoading() {
		if(this.loadingDialog != null) {
			this.loadingDialog.showLoading(false, false);
		}
		return this.active;
	}

	public void setResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A set listener fully replaces the default handling, and its boolean result is ignored.
		if (resultListener != null) {
			resultListener.handleActivityResult(requestCode, resultCode, data);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public abstract void onVisibilityChange(int mode);
	
	public void startActivityForResult(Intent intent, int requestCode) {
		// Marks the wait, so the next resume refreshes and the back-press wrapper does not
		// intercept until that resume clears it.
		pendingState = waitingForResult;
		super.startActivityForResult(intent, requestCode);
	}

	public void startActivity(Intent intent) {
		pendingState = waitingForResult;
		super.startActivity(intent);
	}
	
	/**
	 * Returns false when the host is not a CommonFragmentActivity. With apply set, it wraps the
	 * given interceptor so that it runs only while the fragment is active with nothing pending;
	 * otherwise the press goes through. Without apply, it clears the activity's interceptor. Each
	 * apply makes a new wrapper that replaces any earlier one.
	 */
	public boolean registerBackPressInterceptor(boolean apply, final CommonFragmentActivity.BackPressInterceptor interceptor) {

		FragmentActivity parent = this.getActivity();
		if (!(parent instanceof CommonFragmentActivity)) {
			return false;
		}

		CommonFragmentActivity activity = (CommonFragmentActivity) parent;
		if (apply) {
			// make the interceptor call only when the activity is still in active
			backPressInterceptor = new CommonFragmentActivity.BackPressInterceptor() {

				public boolean intercept() {
					if (isActive() && pendingState == 0) {
						return interceptor.intercept();
					}
					return false;
				}
			};
			activity.setBackPressInterceptor(backPressInterceptor);
		}
		else {
			activity.clearBackPressInterceptor(backPressInterceptor);
		}
		return true;
	}
	
	
}
