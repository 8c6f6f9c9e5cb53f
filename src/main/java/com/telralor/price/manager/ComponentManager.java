package com.telralor.price.manager;

import android.content.Context;

import com.telralor.price.account.LoginManager;
import com.telralor.price.account.RegisterManager;
import com.telralor.price.launch.welcome.WelcomeManager;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.promotion.PromotionStore;

/**
 * Owns one lazily created instance of each component, built with this manager's context. Creation
 * is unsynchronized, so the getters are expected on one thread.
 */
public class ComponentManager
{
    private Context              context;
    private WelcomeManager         welcome;
    private LoginManager      dataCache;
    private ProfileManager     imageLoader;
    private RegisterManager  configStore;
    private PromotionStore          settings;

    public Context getContext()
    {
        return this.context;
    }

    public ComponentManager(Context context)
    {
        this.context = context;
    }

    /**
     * Creates and initializes the component on first call only. Later calls return the same
     * instance until releaseWelcome.
     */
    public WelcomeManager getWelcome()
    {
        if (welcome == null) {
            welcome = new WelcomeManager(getContext());
            welcome.initialize();
        }
        return welcome;
    }

    /**
     * Precondition: welcome exists (check hasWelcome). After this, the next getWelcome builds and
     * initializes a fresh instance.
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

    public LoginManager getDataCache()
    {
        if (dataCache == null) {
            dataCache = new LoginManager(getContext());
            dataCache.initialize();
        }
        return dataCache;
    }

    public ProfileManager getImageLoader()
    {
        if (imageLoader == null) {
            imageLoader = new ProfileManager(getContext());
            imageLoader.initialize();
        }
        return imageLoader;
    }

    public RegisterManager getConfigStore()
    {
        if (configStore == null) {
            configStore = new RegisterManager(getContext());
            configStore.initialize();
        }
        return configStore;
    }

    public PromotionStore getSettings()
    {
        if (settings == null) {
            settings = new PromotionStore(getContext());
            settings.initialize();
        }
        return settings;
    }

    /**
     * Null means the component was never requested, so there is nothing to clean up.
     */
    private void releaseComponent(ManagedComponent c)
    {
        if (c != null) {
            c.cleanup();
        }
    }

    /**
     * Only calls cleanup. The fields stay set, so the getters keep returning the same instances
     * afterwards.
     */
    public void releaseAll()
    {
        releaseComponent(welcome);
        releaseComponent(settings);
    }
}
