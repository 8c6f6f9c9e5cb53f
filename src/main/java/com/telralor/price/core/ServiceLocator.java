package com.telralor.price.core;

import com.telralor.price.GameApp;
import com.telralor.price.account.LoginManager;
import com.telralor.price.account.RegisterManager;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.promotion.PromotionStore;
import com.telralor.price.launch.welcome.WelcomeManager;
import com.telralor.price.manager.ComponentManager;

public class ServiceLocator {
	private static ComponentManager getAppComponent() {
		return GameApp.getGameApp(GameApp.getInstance()).getOrCreateDelegate().getComponentManager();
	}
	
	public static WelcomeManager getWelcomeModule() {
		return getAppComponent().getWelcome();
	}
	
	public static LoginManager getDataModule() {
		return getAppComponent().getDataCache();
	}

	public static ProfileManager getFeatureModule() {
		return getAppComponent().getImageLoader();
	}
	
	public static RegisterManager getSyncModule() {
		return getAppComponent().getConfigStore();
	}
	
	public static PromotionStore getOrderModule() {
		return getAppComponent().getSettings();
	}
}
