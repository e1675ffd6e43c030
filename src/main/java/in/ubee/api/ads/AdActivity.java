/*
 * Hosts an ad in one of two modes, read from the launching intent or from saved state: showing an
 * interstitial, or replaying a click through an AdEventManager on each resume. onCreate
 * initializes the client first, then restores or builds the mode and manager, and
 * onSaveInstanceState writes both back so a recreated activity resumes the same work. Every
 * lifecycle callback catches any Throwable and hands it to onError, which reports it and finishes
 * the activity.
 */
package in.ubee.api.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import in.ubee.api.UbeeClient;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.interstitial.DefaultInterstitialView;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialView;
import in.ubee.api.models.AdModel;
import in.ubee.api.private_.ErrorReporter;

public class AdActivity extends Activity {

	public final static String TAG = "AdActivity";
	
	public enum AdMode {INTERSTITIAL_AD, AD_CLICK_MANAGER};
	
	public final static String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
	public static final String EXTRA_PARAM_MODE = "mode";
	private static final String EXTRA_AD_CLICK_MANAGER = "adClickManager";
	
	private AdMode mMode;
	private AdEventManager mAdClickManager;
	private InterstitialView mInterstitialView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			// The client is initialized before any ad work so that later calls in this activity
			// run against it.
			UbeeClient.initialize(this, UbeeOptions.getInstance(this));
			
			// A non-null bundle means the activity is being recreated, so mode and manager come
			// from what onSaveInstanceState stored rather than from the intent.
			if(savedInstanceState != null){
				mMode = (AdMode) savedInstanceState.getSerializable(EXTRA_PARAM_MODE);
				mAdClickManager = (AdEventManager) savedInstanceState.getSerializable(EXTRA_AD_CLICK_MANAGER);
			}else{
				mMode = (AdMode) getIntent().getSerializableExtra(EXTRA_PARAM_MODE);
				AdModel advertisement = (AdModel) getIntent().getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
				// On first launch the manager is built around the ad carried in the intent extra.
				mAdClickManager = new AdEventManager(advertisement);
			}
			
			// AD_CLICK_MANAGER mode builds no view here because its work runs in onResume; a
			// missing mode closes the activity at once.
			if(mMode == AdMode.INTERSTITIAL_AD){
				loadInterstitialContent();
			}else if(mMode == null){
				finish();
			}
		} catch (Throwable e) {
			onError(e);
		}
	}

	/**
	 * Takes the interstitial from the AdRequestManager instance and locks the orientation to match
	 * it, sensor landscape for a landscape ad and sensor portrait for anything else, before
	 * inflating the DefaultInterstitialView.
	 */
	private void loadInterstitialContent() {
		
		InterstitialAd ad = AdRequestManager.getInstance(this).getInterstitialAd();
		
		if(ad.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		mInterstitialView = new DefaultInterstitialView(this, ad);
		setContentView(mInterstitialView.createView());
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, including the first one after onCreate, so the click is
			// handled again whenever the activity comes back to the front.
			if(mMode == AdMode.AD_CLICK_MANAGER && mAdClickManager != null){
				mAdClickManager.handleActivityClick(this);
			}
		} catch (Throwable e) {
			onError(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if(mMode == AdMode.INTERSTITIAL_AD && mInterstitialView != null){
				mInterstitialView.notifyClosed();
			}	
		} catch (Throwable e) {
			onError(e);
		}
	}
	
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		 try {
			if(mMode == AdMode.INTERSTITIAL_AD && mInterstitialView != null){
				mInterstitialView.destroy();
			}	 
		} catch (Throwable e) {
			onError(e);
		}
	}
	 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// Both values must survive recreation; the manager is put as a Serializable and cast
			// back in onCreate.
			outState.putSerializable(EXTRA_PARAM_MODE, mMode);
			outState.putSerializable(EXTRA_AD_CLICK_MANAGER, mAdClickManager);
			super.onSaveInstanceState(outState);
		} catch (Throwable e) {
			onError(e);
		}
		
	}
	
	private void onError(Throwable e){
		ErrorReporter.report(this, TAG, e);
		finish();
	}
}
