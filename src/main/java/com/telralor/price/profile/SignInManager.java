/*
 * A process-wide cache of the user's daily sign-in status. requestSign and requestSignInfo call
 * the server, and on success parseSignInfo copies the response fields into this object before the
 * matching SignCallback method runs. isSignedToday clears the state whenever today's yyyy-MM-dd
 * string differs from signDate, and ProfileManager resets it when the seller role changes.
 */
package com.telralor.price.profile;

import com.telralor.price.chongnengbase.DateUtils;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.net.HttpRequest;

import org.json.JSONObject;

public class SignInManager {

	private static SignInManager instance = null;
	
	private SignInManager(){
		resetSignState();
	}
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SignInManager getInstance(){
		if(instance == null){
			instance = new SignInManager();
		}
		return instance;
	}
	/**
	 * Clears the status, both day counters and signDate, but leaves firstSignDate, lastSignDate
	 * and signCredit as they were.
	 */
	public void resetSignState(){
		signedToday = false;
		signDate = DateUtils.formatDate("", "yyyy-MM-dd", 0);
		persistDays = 0;
		claimNeedDays = 0;
	}
	public void setSignedToday(boolean sign){
		signedToday = sign;
	}
	
	boolean signedToday = false;
	String signDate = "";
	String firstSignDate = "";
	String lastSignDate = "";
	int persistDays = 0;
	int claimNeedDays = 0;
	String signCredit = "";
	
	public boolean isSignedToday(){
		// 跨天的时候重置一下状态
		if(isDateChanged()){
			resetSignState();
		}
		return signedToday;
	}
	
	public int getPersistDays(){
		return persistDays;
	}
	public int getClaimNeedDays(){
		return claimNeedDays;
	}
	
	/**
	 * signDate is written only by resetSignState, so this compares today with the date stamped at
	 * the last reset.
	 */
	public boolean isDateChanged(){
		return !DateUtils.formatNow("yyyy-MM-dd").equals(signDate);
	}
	public String getSignCredit(){
		return signCredit;
	}
	

	public static interface SignCallback {
		// 是否还有效
		boolean isActive();
		
		// 签到回调
		void onSignResult(boolean success);

		// 签到信息回调
		void onSignInfoResult(boolean success);
	}

	public void requestSign(final SignCallback callback) {
		String subUrl = "/user/user_sign";
	    String url = String.format("%s%s", HttpRequest.SERVER_URL, subUrl);	
	    
	    // 签到
		HttpRequest request = new HttpRequest(url, 1);
		request.setCallback(new HttpRequest.ApiCallback() {
			// Only onJsonResult is used; this empty override ignores the plain result.
			@Override
			public void onResult(Object t, String strJsonHead, boolean success) {
				
			}
			
			@Override
			public boolean isActive() {
				return callback.isActive();
			}

			@Override
			public void onJsonResult(Object t, String strJsonHead, JSONObject jsonData, boolean success) {
				// parseSignInfo always returns true, so the reported result equals the request's
				// success flag, and on failure the cached fields are left unchanged.
				boolean ret = success ? parseSignInfo(strJsonHead, jsonData) : success;
				callback.onSignResult(ret);
			}
		});
		request.send();
	}
	
	public void requestSignInfo(final SignCallback callback) {
	    String subUrl = "/user/get_user_sign_info";
	    String url = String.format("%s%s", HttpRequest.SERVER_URL, subUrl);
	    
	    //签到信息
		HttpRequest request = new HttpRequest(url, 1);
		request.setCallback(new HttpRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return callback.isActive();
			}

			@Override
			public void onJsonResult(Object t, String strJsonHead, JSONObject jsonData, boolean success) {
				boolean ret = success ? parseSignInfo(strJsonHead, jsonData) : success;
				callback.onSignInfoResult(ret);
			}
		});
		request.send();		
	}
	
	private boolean parseSignInfo(String strJsonHead, JSONObject jsonData) {
		//"today_sign: 今天是否签到(1:已签到， 0:未签到),
		//"first_sign": 首次签到日期,
		//"last_sign": 上一次签到日期,
		//"persist_days": 连续签到天数,
		//"claim_need_days": 距离领取所需天数,
		//"sign_credit": "签到可获得信用度"
		
		int todaySign = JsonUtils.getInt(jsonData, "today_sign", 0);
		// Only 1 counts as signed; a missing field defaults to 0, as do both day counts.
		signedToday = (todaySign == 1) ? true : false;  
		firstSignDate = JsonUtils.getString(jsonData, "first_sign");
		lastSignDate = JsonUtils.getString(jsonData, "last_sign");		
		persistDays = JsonUtils.getInt(jsonData, "persist_days", 0);		
		claimNeedDays = JsonUtils.getInt(jsonData, "claim_need_days", 0);
		signCredit = JsonUtils.getString(jsonData, "sign_credit");
						
		return  true;
	}
}
