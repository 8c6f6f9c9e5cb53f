/*
 * Static accessors that give the app's managers to any caller by asking the current delegate's
 * ComponentManager on every call; nothing is cached here.
 */
package com.telralor.price.core;

import com.telralor.price.GameApp;
import com.telralor.price.account.LoginManager;
import com.telralor.price.account.RegisterManager;
import com.telralor.price.profile.ProfileManager;
import com.telralor.price.promotion.PromotionStore;
import com.telralor.price.launch.welcome.WelcomeManager;
import com.telralor.price.manager.ComponentManager;

public class ServiceLocator {
	private static ComponentManager getComponentManager() {
		// Resolved fresh on each call through GameApp.getInstance(), so every accessor returns
		// whatever the delegate's ComponentManager holds at that moment.
		return GameApp.getGameApp(GameApp.getInstance()).getOrCreateDelegate().getComponentManager();
	}
	
	public static WelcomeManager getWelcomeManager() {
		return getComponentManager().getWelcome();
	}
	
	public static LoginManager getLoginManager() {
		return getComponentManager().getLoginManager();
	}

	public static ProfileManager getProfileManager() {
		return getComponentManager().getProfileManager();
	}
	
	public static RegisterManager getRegisterManager() {
		return getComponentManager().getRegisterManager();
	}
	
	public static PromotionStore getPromotionStore() {
		return getComponentManager().getPromotionStore();
	}
}
