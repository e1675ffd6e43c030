package com.meltetra.qmad;

import android.content.Context;
import android.util.Log;

import com.meltetra.qmad.adutil.adUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * qmAd is the ad system configuration class. You can use all features by qmAdLib methods.
 */
public class qmAd {
	
	public static final int adAlignTop = 0;
	public static final int adAlignCenter = 1;
	public static final int adAlignBottom = 2;
	
	private Context _ctx;
	
	private static boolean called = false;
	
	qmAd(Context ctx){
		_ctx = ctx;
		
		if (adUtil.DEBUG(_ctx) && !called){
			called = true;
			final Timer myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
			   @Override
			   public void run(){
				   log();
				   // the one task has run: its thread ends
				   myTimer.cancel();
			   }

			}, 3000);

		}
		
	}
	
	/**
	 * You must set this variable to identify what is your Ad version.
	 * @param version String with the version.
	 */
	public void setQmAdVersion(String version){
		adHouseManager.ahmSharedManager(_ctx).setQmAdVersion(version);
	}
	
	/**
	 * You must set this with your application name. It is used as the default application name. 
	 * @param appName String with the application name.
	 */
	public void setQmAdAppName(String appName){
		adXmlManager.adxSharedManager(_ctx).setQmAdAppName(appName);
	}
	
	/**
	 * The qmAdBaseUrl is a link, whithout the last slash, with the XML configuration file that you can set. By default this is the library's default ad server.
	 * @param url String to set the ad system base url.
	 */
	public void setQmAdBaseUrl(String url){
		adXmlManager.adxSharedManager(_ctx).setQmAdBaseUrl(url);
	}
	
	/**
	 * Sets the name of your default ad zip file.
	 * @param zipName The name of your default ad zip file.
	 */
	public void setQmAdDefaultZipName(String zipName){
		adHouseManager.ahmSharedManager(_ctx).setQmAdDefaultZipName(zipName);
	}
	
	/**
	 * Sets the name of your default HDPI ad zip file.
	 * @param zipName The name of your default HDPI ad zip file.
	 */
	public void setQmAdDefaultHdZipName(String zipName){
		adHouseManager.ahmSharedManager(_ctx).setQmAdDefaultHdZipName(zipName);
	}
	
	/**
	 * This is an internal method to set the current appliocation's house ad version.
	 * @param version float value with the current house ad version in the application. 
	 */
	public void setQmAdHouseAdVersion(float version){
		adHouseManager.ahmSharedManager(_ctx).setQmAdHouseAdVersion(version);
	}
	
	/**
	 * This is a <b>not-implemented</b> method to set the Ad align on the screen.
	 * @param align The value must be qmAd.adAlignTop, qmAd.adAlignCenter or qmAd.adAlignBottom 
	 */
	public void setAdAlign(int align){
	}
	
	/**
	 * This is a <b>not-implemented</b> method to set the InMob ID.
	 * @param inMobiId String value with the InMob ID.
	 */
	public void setInMobiId(String inMobiId){
	}
	
	/**
	 * This is a <b>not-implemented</b> method to set the AdMob ID.
	 * @param adMobId String value with the AdMob ID.
	 */
	public void setAdMobId(String adMobId){
	}
	
	/**
	 * This is a <b>not-implemented</b> method to set the UbeeId, UbeeSecret and UbeeDevSecret ID.
	 * @param ubeeId String value with the UBEEID ID.
	 */
	public void setUbeeId(String ubeeId, String ubeeSecret, String ubeeDevId, String ubeeDevSecret){
	}
	
	/**
	 * Set to true if you want customize the house ad content.
	 * @param on <b>true</b> to use the customized content, <b>false</b> otherwise.
	 */
	public void setQmAdCustom(boolean on){
		adHouseManager.ahmSharedManager(_ctx).setQmAdCustom(on);
	}
	
	/**
	 * Get the current ad's version, based on the setQmAdVersion.
	 * @return String value containing the current ad's version. 
	 */
	public String getQmAdVersion(){
		return adHouseManager.ahmSharedManager(_ctx).getQmAdVersion();
	}
	
	/**
	 * Get the current application name, based on setQmAdAppName method. If this is null, the application's bundle name is used as default.
	 * @return String value about the current app name of the application.
	 */
	public String getQmAdAppName(){
		return adXmlManager.adxSharedManager(_ctx).getQmAdAppName();
	}
	
	/**
	 * Get the current base URL that the library is using as default server.
	 * @return String value with the receipt base URL.
	 */
	public String getQmAdBaseUrl(){
		return adXmlManager.adxSharedManager(_ctx).getQmAdBaseUrl();
	}
	
	/**
	 * Get the current default ad zip name.
	 * @return <b>String</b> value with the default ad zip name.
	 */
	public String getQmAdDefaultZipName(){
		return adHouseManager.ahmSharedManager(_ctx).getQmAdDefaultZipName();
	}
	
	public float getQmAdHouseAdVersion(){
		return adHouseManager.ahmSharedManager(_ctx).getQmAdHouseAdVersion();
	}
	
	public int getAdAlign(){
		return qmAd.adAlignCenter;
	}
	
	/**
	 * To know if the user wants to customize house ad content.
	 * @return <b>true</b> for yes, <b>false</b> otherwise.
	 */
	public boolean isAdCustomOn(){
		return adHouseManager.ahmSharedManager(_ctx).isAdCustomOn();
	}
	
	protected void log(){
		if (!adUtil.DEBUG(_ctx))
			return;
		
		Log.d("qmAd","################ qmAd CONFIG ################");
		Log.d("qmAd","version:"+getQmAdVersion());
		Log.d("qmAd","appName:"+getQmAdAppName());
		Log.d("qmAd","baseUrl:"+getQmAdBaseUrl());
		Log.d("qmAd","defaultZipName:"+getQmAdDefaultZipName());
		Log.d("qmAd","houseAdVersion:"+getQmAdHouseAdVersion());
		Log.d("qmAd","align:"+getAdAlign());
	}
}
