/*
 * Rewrites the target class of activity launches inside this process, using a static table that
 * maps one class name to another. addRedirect records a mapping and, on the first accepted
 * mapping, installs a Handler.Callback on the ActivityThread's main handler through reflection.
 * That callback inspects launch messages, swaps the intent's component class when lookupRedirect
 * finds a mapping, and then passes the message to the handler's own handleMessage.
 * installActivityManagerHook separately wraps the activity manager singleton in a dynamic proxy
 * that forwards every call unchanged. The map and the installed flag are static and shared by all
 * callers.
 */
package com.telralor.price.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ActivityRedirectHook {

    /**
     * Keyed by the fully qualified class name that the intent asks for; the value is the class
     * name to launch instead. No code here removes entries.
     */
    private static HashMap<String, String> redirectMap = new HashMap<String, String>();
    /**
     * Set before installHandlerHook runs, so installation is tried only once, even if it throws
     * and the exception is caught.
     */
    private static boolean                 hookInstalled = false;

    /**
     * Returns the mapped name only when it is non-empty and differs from the key. For example,
     * with "a.B" mapped to "a.C", lookupRedirect("a.B") gives "a.C", while an unmapped name gives
     * an empty string, which the caller treats as no redirect.
     */
    private static String lookupRedirect(String className) {
    	String result = redirectMap.get(className);
    	if (result != null && result.length() > 0 && !className.equals(result)) {
    		return result;
    	}
    	else {
    		return "";
    	}
    }
    
    /**
     * Null or empty names and self-mappings are ignored without notice; a repeated from value
     * overwrites its earlier target.
     */
    public static void addRedirect(String from, String to) {
        if (from == null || from.length() == 0) {
            return;
        }
        if (to == null || to.length() == 0) {
            return;
        }
        if (to.equals(from)) {
        	return;
        }
        
        redirectMap.put(from, to);
        if (!hookInstalled) {
    		hookInstalled = true;
            installHandlerHook();
        }
    }

    /**
     * Reads the static gDefault singleton of ActivityManagerNative and its cached IActivityManager
     * instance, then puts a proxy implementing the same interface in its place. This depends on
     * those hidden class and field names existing on the running platform. A reflective failure
     * before the final set is printed and leaves the original instance in place.
     */
    public static void installActivityManagerHook() {
        try {
            Class<?> activityManagerNativeClass =
                             Class.forName("android.app.ActivityManagerNative");
            Field activityManagerSingleton =
                             activityManagerNativeClass.getDeclaredField("gDefault");
            activityManagerSingleton.setAccessible(true);
            Object singleton = activityManagerSingleton.get(null);

            Class<?> singletonClass = Class.forName("android.util.Singleton");
            Field mInstanceField = singletonClass.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            Object iActivityManagerObject = mInstanceField.get(singleton);

            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            InvocationHandler handler = new ActivityManagerProxyHandler(iActivityManagerObject);
            mInstanceField.set(singleton, Proxy.newProxyInstance(
            		Thread.currentThread().getContextClassLoader(),
            		new Class[] { iActivityManagerClass },
            		handler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the process's ActivityThread through its static currentActivityThread method, reads its
     * mH handler and sets that Handler's mCallback field. From then on, each message dispatched to
     * mH without its own Runnable reaches LaunchMessageCallback first. Failures are printed and
     * leave the handler unchanged.
     */
    public static void installHandlerHook() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);
            Handler mH = (Handler) mHField.get(activityThread);

            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            mCallbackField.set(mH, new LaunchMessageCallback(mH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each proxied call to the saved original object with the same arguments, so
     * behaviour is unchanged while every call passes through this point.
     */
    private static class ActivityManagerProxyHandler implements InvocationHandler {
    	
    	private Object target;
    	
    	private ActivityManagerProxyHandler(Object target) {
    		this.target = target;
    	}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return method.invoke(target, args);
		}
    }
    
    private static class LaunchMessageCallback implements Handler.Callback {

        /**
         * The message code treated as an activity launch; messages with any other code pass
         * straight through.
         */
        private static final int LAUNCH_ACTIVITY = 100;
        private Handler mH;
        
        private LaunchMessageCallback(Handler handler) {
            mH = handler;
        }
        
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LAUNCH_ACTIVITY) {
                redirectLaunchIntent(msg);
            }
            // Calls the handler's handleMessage itself and returns true, so
            // Handler.dispatchMessage does not call it a second time. The launch then proceeds
            // with the possibly rewritten intent.
            mH.handleMessage(msg);
            return true;
        }
        
        /**
         * Reads the private intent field from the message's record object. When the component's
         * class has a mapping, it replaces the component with the same package and the mapped
         * class; for example (pkg, "a.B") becomes (pkg, "a.C"). Any exception, such as a missing
         * field or a null component, is swallowed and the launch continues unchanged.
         */
        private void redirectLaunchIntent(Message msg) {
            Object activityRecord = msg.obj;
            Field intentField;
			try {
				intentField = activityRecord.getClass().getDeclaredField("intent");
				intentField.setAccessible(true);
				Intent intent = (Intent) intentField.get(activityRecord);
				ComponentName cmp = intent.getComponent();
				
				String redirectClassName = lookupRedirect(cmp.getClassName());
				// lookupRedirect never returns null, so the length test alone decides whether to
				// rewrite.
				if (redirectClassName != null && redirectClassName.length() > 0) {
					intent.setComponent(new ComponentName(cmp.getPackageName(), redirectClassName));
				}
			} catch (Exception e) {
			}
        }
    }
}
