/*
 * Static helpers for the UI: logging, sizing a ListView to fit all its rows, px/dp conversion,
 * opening a URL in an external viewer or in the in-app web page, dotted version comparison, hex
 * parsing, and Chinese duration text. No method keeps state, and formatWithUnit builds its text
 * with formatHours.
 */
package com.telralor.price.image2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.ui.webview.CNWebView;

public class CommonUtils {

	public static void log(String strFormat, Object ...args) {
		String strMessage = String.format(strFormat, args);
		System.out.println(strMessage);
	}
	
	/**
	 * Inflates each row once with no recycled view and measures it with measure(0, 0), which
	 * passes UNSPECIFIED specs, so the sum is each row's natural height. The method always returns
	 * true.
	 */
	public static boolean setListHeightByAdapter(ListView listview, BaseAdapter adapter) {
		int totalHeight= 0;
		for (int i= 0; i < adapter.getCount(); ++i) {
			View listItem = adapter.getView(i, null, listview);
			if (listItem != null) {
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// Adds one divider per gap using the ListView's own count: 4 rows with 2px dividers add
		// 6px. The ListView must already have LayoutParams, or params is null.
		totalHeight += listview.getDividerHeight() * (listview.getCount() - 1);
		params.height = totalHeight;
		listview.setLayoutParams(params);
		
		return true;
	}
	
	/**
	 * convert px to its equivalent dp
	 * <br>将px值转换为dp值
	 */
	public static int pxToDp(Context context,int px) {
		// The cast truncates toward zero, so 15px at density 2.0 gives 7dp.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density);
	}
	
	/**
	 * convert dp to its equivalent px
	 * <br>将dp值转换为px值
	 */
	public static int dpToPx(Context context,int dp) {
		// applyDimension multiplies by density and the cast truncates, so 3dp at density 1.5 gives
		// 4px, not 4.5.
		return(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}
	
	// @param fragment null or not null
	static public void openUrl(Activity activity, Fragment fragment, String strURL) {
		if (strURL.indexOf("://") == -1)
			strURL = "http://" + strURL;

		Uri uri = Uri.parse(strURL);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (fragment != null) {
			fragment.startActivity(it);
		} else if (activity != null) {
			activity.startActivity(it);
		}
	}
	public static void openWebView(Activity activity,Fragment fragment, String strUrl, String strTitle) {
		Intent intent = CommonFragmentActivity.createIntent(activity, CNWebView.class.getName());
		intent.putExtra(CNWebView.URL_KEY, strUrl);
		if (strTitle != null && strTitle.length() > 0) {
			intent.putExtra(CNWebView.TITLE_KEY, strTitle);
		}
		// fragment must be non-null because the intent is started through it; activity only serves
		// as the context that builds the intent.
		fragment.startActivity(intent);
	}
	
	// 比较版本大小
	static public int compareVersion(String verA, String verB) {		
	    if (verA == null || verA.length() == 0)			
	    	verA = "0";
		
	    if (verB == null || verB.length() == 0)
	    	verB = "0";

		String[] arrA = verA.split("\\.");
		String[] arrB = verB.split("\\.");
		
		
		// Walks the longer dotted list and treats missing parts as 0, so "1.2" vs "1.10" gives -1
		// (2 < 10) and "1.0" vs "1" gives 0. A null or empty version counts as "0".
		int n = Math.max(arrA.length, arrB.length);
		for (int i = 0; i < n; ++i) {
			int ai = 0;
			int bi = 0;
			
			if (i < arrA.length) ai = NumberParser.parseInt(arrA[i]);
			
			if (i < arrB.length) bi = NumberParser.parseInt(arrB[i]);
			
			if (ai > bi) {
				return  1;
			} else if (ai < bi) {
				return -1;
			}
		}
		
		return 0;
	}
	
	// 解析16进制整数
	public static int parseHex(String s) {
		int value = 0;
		int len = s.length();
		// An empty string gives 0. The 0x or 0X prefix is stripped only when digits follow, so
		// "0x1F" and "1f" both give 31, while invalid digits make Integer.parseInt throw
		// NumberFormatException.
		if (len != 0) {    			
			char[] chars = s.toCharArray();
			if (len > 2 &&
				(chars[0] == '0' && (chars[1] == 'x' || chars[1] == 'X'))) {
				value = Integer.parseInt(s.substring(2), 16);					
			} else {
				value = Integer.parseInt(s, 16);					
			}
		}
		return value;
	}
	
	
	// 时间：几周2天3小时
	public static String formatHours(int nHours) {
		String strTime = "";
		final int NumHoursInWeek = 24*7;
		final int NumHoursInDay = 24;
		// Splits greedily: 200 hours is 1 week (168), leaving 32, which is 1 day and 8 hours, so
		// the result is "1周1天8小时". Zero parts are omitted, so 0 or a negative input gives "".
		int nWeeks = nHours/(NumHoursInWeek);
		if (nWeeks > 0) {
			nHours -= (nWeeks * NumHoursInWeek);
		}
		
		int nDay = nHours/NumHoursInDay;
		if (nDay > 0) {
			nHours -= (nDay * NumHoursInDay);
		}
		
		if (nWeeks > 0) {
			strTime += String.format("%d周", nWeeks);
		}
		
		if (nDay > 0) {
			strTime += String.format("%d天", nDay);
		}
		
		if (nHours > 0) {
			strTime += String.format("%d小时", nHours);
		}		
		
		return strTime;
	}
	
	public static String formatWithUnit(int value, String unit, String m) {
		String result = "";
		// Time units reuse formatHours. Any other unit divides value by the parsed m, or keeps
		// value when that parse gives 0: value 48, unit "次", m "24" gives "2次(2天)".
		if (value == 0) {
		} else if (unit.equals("小时") || unit.equals("天") || unit.equals("周")) {
			result = formatHours(value);
		} else {
			int v = NumberParser.parseInt(m);	
			int count = v != 0 ? value/v : value;
			String sFormat = "%d%s(%s)";
			result = String.format(sFormat, count, unit, formatHours(value));
		}
		return result;
	}	
	
	public static String formatHoursMinutes(int seconds) {
		String timeString = "";
		
		// Leftover seconds are dropped: 3725 seconds gives 1 hour and 62-60=2 minutes, "1小时2分".
		// Anything under 60 seconds gives "".
		int hours = seconds/3600;
		int minutes = seconds/60 - hours*60;
		
		if (hours > 0) {
			timeString += String.format("%d小时", hours);
		}
		
		if (minutes > 0) {
			timeString += String.format("%d分", minutes);
		}
		
		return timeString;
	}
}
