/*
 * Static helpers that perform fragment transactions in a hosting activity. Each entry point fills
 * the single shared TransactionOptions object and calls performTransaction. That method may first
 * pop back to an existing instance; otherwise it hides or removes the source, adds the destination
 * to a container, pushes a back-stack entry when there is a source, and commits. popBackToFragment
 * finds an earlier fragment of a given class in the fragment manager's list and pops everything
 * above it. Because each helper mutates the one static options object, values one call leaves stay
 * in effect for a later gotoFragment caller that passes getInstance unchanged.
 */
package com.telralor.price.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telralor.price.R;
import com.telralor.price.image2.CommonUtils;

import java.util.List;

public class FragmentNavigator {
	
    public static final int ANIM_NONE = 0;
    public static final int ANIM_FORWARD = 1;
    public static final int ANIM_BACK = 2;
    
    /**
     * A lazily created singleton whose defaults are no animation, keep the previous fragment,
     * reuse existing and no state loss; every helper except gotoFragment overwrites all four
     * fields.
     */
    public static class TransactionOptions {
        private static TransactionOptions instance = null;
        public int animation;
        public boolean removePrevious;
        /**
         * When true, performTransaction first tries to pop back to an existing fragment of the
         * destination's class. If that succeeds, nothing new is added.
         */
        public boolean reuseExisting;
        public boolean allowStateLoss;

        private TransactionOptions() {
        	animation = ANIM_NONE;
        	removePrevious = false;
        	reuseExisting = true;
        	allowStateLoss = false;
        }

        public static TransactionOptions getInstance() {
            if (instance == null) {
                instance = new TransactionOptions();
            }
            return instance;
        }
    }
    
    public static void gotoFragmentWithAnim(Fragment srcFragment, Fragment destFragment,
                                            int anim, boolean removePrevious) {
        gotoFragmentInContainer(srcFragment, destFragment, R.id.content, anim, removePrevious);
    }

    public static void gotoFragmentInContainer(Fragment srcFragment, Fragment destFragment,
                                               int containViewId, int anim, boolean removePrevious) {
        // A null source makes this a silent no-op, because the activity is taken from the source.
        if (srcFragment == null) {
            return;
        }
        TransactionOptions opt = FragmentNavigator.TransactionOptions.getInstance();
        opt.animation = anim;
        opt.allowStateLoss = false;
        opt.reuseExisting = false;
        opt.removePrevious = removePrevious;

        performTransaction(srcFragment.getActivity(), srcFragment, destFragment,
                containViewId, opt);
    }

    public static void gotoFragment(Fragment srcFragment, Fragment destFragment, TransactionOptions opt) {
        if(srcFragment == null) {
            return;
        }
        performTransaction(srcFragment.getActivity(), srcFragment, destFragment, R.id.content, opt);
    }
    
	/**
	 * With no source fragment, removePrevious has no effect and no back-stack entry is made, so
	 * this first fragment is not popped by back navigation.
	 */
	public static void addFragment(FragmentActivity host, Fragment destFragment, int containViewId) {
		TransactionOptions opt = FragmentNavigator.TransactionOptions.getInstance();
        opt.animation = ANIM_NONE;
        opt.allowStateLoss = false;
        opt.reuseExisting = false;
        opt.removePrevious = true;
		
        performTransaction(host, null, destFragment, containViewId, opt);
	}

    /**
     * Same as gotoFragmentInContainer with R.id.content, but without the null check on the source.
     */
    public static void gotoFragmentUnchecked(Fragment srcFragment, Fragment destFragment, 
    		int anim, boolean removePrevious) {
        TransactionOptions opt = FragmentNavigator.TransactionOptions.getInstance();
        opt.animation = anim;
        opt.allowStateLoss = false;
        opt.reuseExisting = false;
        opt.removePrevious = removePrevious;

        performTransaction(srcFragment.getActivity(), srcFragment, destFragment, R.id.content, opt);
    }
    
    /**
     * Searches every fragment except the last for the lowest-index one of the given class, then
     * pops once for each fragment above it. Example: with list [A, B, C, D] and cls B,
     * backStackBase is 4 and B is at index 1, so backCount is 4-1-1 = 2; D and C are deactivated
     * and popped, leaving B on top. Returns false for a null class, fewer than two fragments, or
     * no match.
     */
    public static boolean popBackToFragment(FragmentActivity activity, Class<?> cls) {
        if (cls == null) {
            return false;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        int backStackBase = fragments != null ? fragments.size() : 0;
        if (backStackBase <= 1) {
            return false;
        }

        String name = cls.getName();
        int backCount = 0;
        for (int i = 0; i < backStackBase - 1; i++) {
            Fragment f = fragments.get(i);
            // Null slots are skipped both in the search and while popping. A skipped slot is not
            // popped, so popCount falls short and the method returns false even though other pops
            // did happen.
            if (f == null) {
                continue;
            }
            if (f.getClass().getName().equals(name)) {
                backCount = backStackBase - 1 - i;
                break;
            }
        }
        if (backCount == 0) {
            return false;
        }

        boolean success = false;
        if (backCount > 0) {
            int popCount = 0;
            for (int i = 0; i < backCount; i++) {
                Fragment f = fragments.get(backStackBase - 1 - i);
                if (f == null) {
                    continue;
                }
                if (f instanceof FragmentRoot) {
                    ((FragmentRoot)f).deactivate();
                }
                fm.popBackStackImmediate();
                ++popCount;
            }
            success = popCount == backCount;
        }

        return success;
    }
    
	private static void performTransaction(
            FragmentActivity activity,
            Fragment srcFragment,
            Fragment destFragment,
            int containViewId,
            TransactionOptions opt) {

        if(opt == null) {
            return;
        }
        
        // Only the destination's class is used here, so the passed instance is dropped when an
        // older fragment of that class is popped back to.
        if (opt.reuseExisting && popBackToFragment(activity, destFragment.getClass())) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // ANIM_BACK and ANIM_FORWARD pass the two platform slide animations as enter and exit in
        // opposite order; any other value keeps the default transition.
        if (opt.animation == ANIM_BACK) {
            ft.setCustomAnimations(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
        } else if (opt.animation == ANIM_FORWARD) {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        if (srcFragment != null) {
            // Hiding keeps the source's view for a later return; removing takes the fragment out
            // until its back-stack entry is popped.
            if (!opt.removePrevious) {
                ft.hide(srcFragment);
            }
            else {
                ft.remove(srcFragment);
            }
        }
        ft.add(containViewId, destFragment, null);
        // Only transactions that have a source get a back-stack entry, so only those can be undone
        // with back.
        if(srcFragment != null) {
        	ft.addToBackStack(null);
        }
        // A plain commit throws IllegalStateException once the activity has saved its state. That
        // exception and any other are logged, and the transaction is dropped.
        try {
            if (opt.allowStateLoss) {
                ft.commitAllowingStateLoss();
            }
            else {
                ft.commit();
            }
        } catch (IllegalStateException e) {
            CommonUtils.log("[jdo]gotoFragment : " + destFragment.getClass().getName() + " Error : " + e.toString());
        } catch (Exception e) {
        	CommonUtils.log("[jdo]gotoFragment : " + destFragment.getClass().getName() + " Error : " + e.toString());
        }
    }
}
