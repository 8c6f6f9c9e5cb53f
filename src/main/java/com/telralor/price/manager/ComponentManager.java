/*
 * Holds one lazily created instance of each of several app components, all bound to a single
 * context. Each getter builds its component with that context and calls initialize on first use,
 * then returns the same instance. releaseWelcome destroys and drops the welcome component, so the
 * next getWelcome builds a fresh one. releaseAll runs cleanup on the welcome component and the
 * promotion store when they exist.
 */
package com.telralor.price.manager;

import android.content.Context;

import com.telralor.price.account.LoginManager;
import com.telralor.price.account.RegisterManager;
import com.telralor.price.launch.welcome.WelcomeManager;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.promotion.PromotionStore;

public class ComponentManager
{
    private Context              context;
    private WelcomeManager         welcome;
    private LoginManager      loginManager;
    private ProfileManager     profileManager;
    private RegisterManager  registerManager;
    private PromotionStore          promotionStore;

    public Context getContext()
    {
        return this.context;
    }

    public ComponentManager(Context context)
    {
        this.context = context;
    }

    public WelcomeManager getWelcome()
    {
        // A null field means the welcome component was never built or was released; both cases
        // lead to a fresh, initialized one.
        if (welcome == null) {
            welcome = new WelcomeManager(getContext());
            welcome.initialize();
        }
        return welcome;
    }

    /**
     * Call this only while a welcome instance exists, which hasWelcome reports; otherwise
     * welcome.destroy() throws NullPointerException.
     */
    public void releaseWelcome()
    {
        welcome.destroy();
        welcome = null;
    }

    public boolean hasWelcome()
    {
        return (welcome != null);
    }

    public LoginManager getLoginManager()
    {
        if (loginManager == null) {
            loginManager = new LoginManager(getContext());
            loginManager.initialize();
        }
        return loginManager;
    }

    public ProfileManager getProfileManager()
    {
        if (profileManager == null) {
            profileManager = new ProfileManager(getContext());
            profileManager.initialize();
        }
        return profileManager;
    }

    public RegisterManager getRegisterManager()
    {
        if (registerManager == null) {
            registerManager = new RegisterManager(getContext());
            registerManager.initialize();
        }
        return registerManager;
    }

    public PromotionStore getPromotionStore()
    {
        if (promotionStore == null) {
            promotionStore = new PromotionStore(getContext());
            promotionStore.initialize();
        }
        return promotionStore;
    }

    private void releaseComponent(ManagedComponent c)
    {
        if (c != null) {
            c.cleanup();
        }
    }

    /**
     * Calls cleanup rather than destroy and keeps the references, so later getters return the same
     * cleaned-up objects. Login, profile and register managers are not touched.
     */
    public void releaseAll()
    {
        releaseComponent(welcome);
        releaseComponent(promotionStore);
    }
}
