/*
 * Holds the navigation version and showNav flag that WelcomeManager writes to preferences under
 * KEY_VERSION and KEY_SHOW_NAV; a new instance starts at -1 and false.
 */
package com.telralor.price.launch.welcome;

public class WelcomeNavInfo {
	public WelcomeNavInfo() {
		version = -1;
		showNav = false;
	}

	public static String KEY_VERSION = "version";
	private int version = -1;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public static String KEY_SHOW_NAV = "show_nav";
	private boolean showNav = false;

	public boolean getShowNav() {
		return showNav;
	}

	public void setShowNav(boolean showNav) {
		this.showNav = showNav;
	}
}
