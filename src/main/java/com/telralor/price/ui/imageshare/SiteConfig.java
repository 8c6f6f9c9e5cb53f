/*
 * Holds a single public static base URL, which any code may reassign.
 */
package com.telralor.price.ui.imageshare;

public class SiteConfig {
	public static String BASE_URL = "http://www.news-site.example/";
}
