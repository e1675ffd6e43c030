/*
 * Shows full-screen interstitial ads from AdMob, InMobi or Ubee, one network at a time, chosen
 * from an XML config. amParserXml reads the per-region priorities and the show period, then calls
 * amDisplayAd. amDisplayAd takes the base class's priority choice, drops every network object and
 * starts loading the chosen one on the UI thread. Each network's load callback sets its bit in the
 * shared _adLoaded mask and each unload clears it; amShowAd shows an ad only on every Nth call and
 * only when _currentAd's network has its bit set. The delegate's onCloseAd fires either at once
 * when nothing is shown or from the network's close callback, and failed loads retry amDisplayAd
 * after kQM_RELOAD_DELAY on a Timer thread.
 */
package com.meltetra.qmad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.meltetra.qmad.adutil.adAdmobUtil;
import com.meltetra.qmad.adutil.adSize;
import com.meltetra.qmad.adutil.adUtil;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.interstitial.InterstitialAdListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class adInterstitial extends adManager implements IMInterstitialListener
{
	
	/**
	 * Owner callback: onCloseAd runs both when an amShowAd call shows nothing and when a shown
	 * interstitial closes, so the owner can resume in either case.
	 */
	public interface adInterstitialDelegate
	{
		public void onCloseAd();
	};
	
	/**
	 * May be null; every call site checks it before calling onCloseAd.
	 */
	protected adInterstitialDelegate _target;
	protected InterstitialAd _adAdMob;
	protected IMInterstitial _adInMobi;
	/**
	 * Fully qualified because the AdMob InterstitialAd import already takes the simple name.
	 */
	protected in.ubee.api.ads.interstitial.InterstitialAd _adUbee;
	/**
	 * Counts amShowAd calls since the last show attempt; it is reset to 0 each time it reaches a
	 * multiple of _countEventsUntilShow.
	 */
	protected int _countToShow;
	/**
	 * Show period, where an ad is tried on every Nth amShowAd call. It must stay nonzero because
	 * amShowAd takes the counter modulo this value; amSetup sets 3 and amParserXml clamps it to at
	 * least 1.
	 */
	protected int _countEventsUntilShow;
	
	/**
	 * Set just before a network's show() and cleared only by that network's close callback.
	 */
	private boolean _isShowing = false;

	public adInterstitial(Activity ctx, adInterstitialDelegate target)
	{
		// The base class gets a (0,0) Point, and nothing in this class positions the ad.
		super(new Point(), ctx);
		_target = target;
	}

	/**
	 * Both factories call adsSet right after construction, which a bare constructor call skips.
	 */
	public static adInterstitial create(Activity ctx)
	{
		adInterstitial adInterstitial = new adInterstitial(ctx, null);
		adInterstitial.adsSet();
		return adInterstitial;
	}

	public static adInterstitial create(Activity ctx, adInterstitialDelegate target)
	{
		adInterstitial adInterstitial = new adInterstitial(ctx, target);
		adInterstitial.adsSet();
		return adInterstitial;
	}

	public static adSize getAdSize(Context ctx)
	{
		return adAdmobUtil.getOptimalSize(AdSize.MEDIUM_RECTANGLE, ctx);
	}
	
	public void setInMobiId(String inMobiId)
	{
		super.setInMobiId(inMobiId);
		// The SDK is initialised only for a non-null id; loadInMobi initialises it again before
		// building each ad object.
		if(_inMobiId != null)
		{
			InMobi.initialize(_ctx, _inMobiId);
		}
	}
	
	public void setUbeeId(String ubeeId, String ubeeSecret, String ubeeDevId, String ubeeDevSecret)
	{
		super.setUbeeId(ubeeId, ubeeSecret, ubeeDevId, ubeeDevSecret);
		// Ubee is configured only when both key parts are set; the dev id and dev secret go to the
		// base class but are not passed to UbeeOptions here.
		if(_ubeeId != null && _ubeeSecret != null)
		{
			UbeeOptions options = UbeeOptions.getInstance(_ctx);
			options.setAdsKey(_ubeeId, _ubeeSecret);
			
			// Debug builds turn on Ubee logging and its development environment, and release
			// builds turn both off explicitly.
			if(adUtil.DEBUG(_ctx))
			{
				options.setLogEnabled(true);
				options.setDevelopmentEnvironment(true);
			}
			else
			{
				options.setLogEnabled(false);
				options.setDevelopmentEnvironment(false);
			}
			
			Ubee.init(_ctx, options);
		}
	}
	
	//funções não utilizadas
	public void setQmAdVersion(String version){adUtil.auLog(_ctx, "adInterstitial", "setQmAdVersion não pode ser utilizado pelo adInterstitial.");}
	/**
	 * Like the setter above, these only log a warning, and the getters answer null or -1.
	 */
	public void setQmAdDefaultZipName(String zipName){adUtil.auLog(_ctx, "adInterstitial", "setQmAdDefaultZipName não pode ser utilizado pelo adInterstitial.");}
	public void setQmAdDefaultHdZipName(String zipName){adUtil.auLog(_ctx, "adInterstitial", "setQmAdDefaultHdZipName não pode ser utilizado pelo adInterstitial.");}
	public void setQmAdHouseAdVersion(float version){adUtil.auLog(_ctx, "adInterstitial", "setQmAdHouseAdVersion não pode ser utilizado pelo adInterstitial.");}
	public String getQmAdVersion(){adUtil.auLog(_ctx, "adInterstitial", "getQmAdVersion não pode ser utilizado pelo adInterstitial.");return null;}
	public String getQmAdDefaultZipName(){adUtil.auLog(_ctx, "adInterstitial", "getQmAdDefaultZipName não pode ser utilizado pelo adInterstitial.");return null;}
	public float getQmAdHouseAdVersion(){adUtil.auLog(_ctx, "adInterstitial", "getQmAdHouseAdVersion não pode ser utilizado pelo adInterstitial.");return -1;}
	
	public void setDelegate(adInterstitialDelegate target)
	{
		_target = target;
	}
	
	/**
	 * Returns the show period, not the number of calls still remaining.
	 */
	public int eventsUtilShow()
	{
		return _countEventsUntilShow;
	}
	
	public int eventsCount()
	{
		return _countToShow;
	}
	
	@Override
	protected void amSetup()
	{
		super.amSetup();
		// Four priority slots, all 0 in the new array; amParserXml fills slots 0 to 2 (AdMob,
		// InMobi, Ubee).
		_priorityCount = 4;
		_priority = new int[_priorityCount];
		_adAdMob = null;
		_adInMobi = null;
		_countToShow = 0;
		_countEventsUntilShow = 3;
	}
	
	@Override
	public void amShowAd()
	{
		// Counting and the SDK show() calls both run on the UI thread.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		
				_countToShow++;
				
				// Example with period 3: calls 1 and 2 fall through and call onCloseAd at once,
				// and call 3 resets the counter and shows the ready ad. If call 3 finds no ready
				// ad for _currentAd, the counter is still reset and the next try waits three more
				// calls.
				if(_countToShow%_countEventsUntilShow == 0)
				{
					_countToShow = 0;
				
					adUtil.auLog(_ctx, "adInterstitial", "intertital showAd");
					
					// bits de _adLoaded: 0x1 AdMob, 0x100 InMobi, 0x10000 Ubee
					if(_currentAd == 0 && _adAdMob != null && (_adLoaded & kLoadedAdMob) == kLoadedAdMob)
					{
						// Only the network picked by _currentAd is tried, so a ready ad from
						// another network is not used.
						_isShowing = true;
						_adAdMob.show();
						adUtil.auLog(_ctx, "adInterstitial", "intertital adMob ad show");
						// Returning skips the onCloseAd below, because the network's close
						// callback sends it later.
						return;
					}
					else if(_currentAd == 1 && _adInMobi != null && (_adLoaded & kLoadedAdInMob) == kLoadedAdInMob)
					{
						_isShowing = true;

						adUtil.auLog(_ctx, "adInterstitial", "intertital inMob ad show");
						_adInMobi.show();
						return;
					}
					else if(_currentAd == 2 && _adUbee != null && (_adLoaded & kLoadedAdUbee) == kLoadedAdUbee)
					{
						_isShowing = true;
						adUtil.auLog(_ctx, "adInterstitial", "intertital ubee ad show");
						_adUbee.show();
						return;
					}
				}
								
				adUtil.auLog(_ctx, "adInterstitial", "countToShow:"+_countToShow);
				
				// Reached only when no ad was shown, so the owner is told at once, as if an ad had
				// closed.
				if(_target != null)
				{
					_target.onCloseAd();
				}
			}
		});
	}
	
	public boolean isShowing()
	{
		return _isShowing;
	}

	/**
	 * Empty, because nothing in this class places a view at a point.
	 */
	@Override
	void amMakeRect(Point showPoint)
	{
	}
	
	/**
	 * Empty, because a shown interstitial is closed only through each network's own dismiss
	 * callback.
	 */
	@Override
	public void amHiddenAd()
	{
	}

	@Override
	void amClearAds()
	{
		// Each unload also clears that network's loaded bit, so amShowAd cannot show a dropped
		// object.
		if(_adAdMob != null)
			unloadAdmob();
		if(_adInMobi != null)
			unloadInMobi();
		if(_adUbee != null)
			unloadUbee();
	}

	@Override
	void amParserXml(String xml)
	{
		// A null document leaves every setting as it was and loads nothing.
		if(xml != null)
		{
			InputSource is = new InputSource(new StringReader(xml));
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// bloqueia DOCTYPE/entidades externas no XML recebido
			try
			{
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				// If the parser rejects that feature, entity references are at least left
				// unexpanded.
				f.setExpandEntityReferences(false);
			}
			DocumentBuilder b;
			try
			{
				b = f.newDocumentBuilder();
				Document doc = b.parse(is);
				XPath xPath = XPathFactory.newInstance().newXPath();
				// XPath string results are empty rather than null when nothing matches, so the
				// length checks below tell a missing value from a set one.
				_defaultAd = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/default", doc, XPathConstants.STRING);
				adUtil.auLog(_ctx, "adInterstitial", "bannerAdDefaultLang:"+_defaultAd);

				// The query returns the region attribute itself, so a match sets _defaultAd to the
				// current language; without an entry for it, the default element's text stays.
				String tmpRegion = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/ad[@regiao='"+amGetCurrentLanguage()+"']/@regiao", doc, XPathConstants.STRING);
				if(tmpRegion.length() > 0)
					_defaultAd = tmpRegion;
				adUtil.auLog(_ctx, "adInterstitial", "bannerAdLang:"+_defaultAd);

				// Priorities and the period are read from the entry for amGetDefaultLanguage, and
				// a missing element gives priority 0.
				String tmpAdmobPriority = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/ad[@regiao='"+amGetDefaultLanguage()+"']/admob", doc, XPathConstants.STRING);
				if(tmpAdmobPriority.length() > 0)
				{
					_priority[0] = Integer.parseInt(tmpAdmobPriority);
				}
				else
				{
					_priority[0] = 0;
				}
				adUtil.auLog(_ctx, "adInterstitial", "admob:"+_priority[0]);

				String tmpInmobi = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/ad[@regiao='"+amGetDefaultLanguage()+"']/inmobi", doc, XPathConstants.STRING);
				if(tmpInmobi.length() > 0)
				{
					_priority[1] = Integer.parseInt(tmpInmobi);
				}
				else
				{
					_priority[1] = 0;
				}
				adUtil.auLog(_ctx, "adInterstitial", "inmobi:"+_priority[1]);
				
				String tmpUbee = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/ad[@regiao='"+amGetDefaultLanguage()+"']/ubee", doc, XPathConstants.STRING);
				if(tmpUbee.length() > 0)
				{
					_priority[2] = Integer.parseInt(tmpUbee);
				}
				else
				{
					_priority[2] = 0;
				}
				adUtil.auLog(_ctx, "adInterstitial", "ubee:"+_priority[2]);
				
				// Example: a periodicidade of 5 tries an ad on every fifth amShowAd call. A
				// missing value gives 3, and 0 or a negative value becomes 1, so every call tries.
				String tmpPeriodicidade = (String) xPath.evaluate("/meltetraAdSystem/ads/adinterstitial/ad[@regiao='"+amGetDefaultLanguage()+"']/periodicidade", doc, XPathConstants.STRING);
				if(tmpPeriodicidade.length() > 0)
				{
					_countEventsUntilShow = Integer.parseInt(tmpPeriodicidade);
				}
				else
				{
					_countEventsUntilShow = 3;
				}
				
				if(_countEventsUntilShow <= 0)
				{
					_countEventsUntilShow = 1;
				}
				
				adUtil.auLog(_ctx, "adInterstitial", "EventsUntilShow:"+_countEventsUntilShow);
				
				// Loading starts only after a full parse. A non-numeric value throws
				// NumberFormatException, caught below with earlier fields already set and no ad
				// loaded.
				amDisplayAd();
			}
			catch (XPathExpressionException e1) {e1.printStackTrace();}
			catch (SAXException e) {e.printStackTrace();}
			catch (IOException e){e.printStackTrace();}
			catch (ParserConfigurationException e){e.printStackTrace();}
			catch (NumberFormatException e){e.printStackTrace();}
		}
	}
	
	@Override
	void amDisplayAd()
	{
		// The result is compared both with the kQM_STATUS codes and with the network indexes 0 to
		// 2 used by the switch below.
		int tmpPriority = amGetPriority();
		
		adUtil.auLog(_ctx, "adInterstitial", "amDisplayAd priority:"+tmpPriority);
		
		// No network retries the choice after 10 s on a Timer thread. The other statuses stop here without
		// loading.
		if(tmpPriority == kQM_STATUS_NO_NETWORK)
		{
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					amDisplayAd();
				}
			}, kQM_RELOAD_DELAY);
		}
		else if(tmpPriority == kQM_STATUS_DO_NOTHING || tmpPriority == kQM_STATUS_NO_PRIORITY || tmpPriority == kQM_STATUS_DIFFERENT_AD_IN_PRIORITY)
		{
			//não faz nada
		}
		else
		{
			// Every network object is dropped first, so the chosen loader finds its field null and
			// builds a new one. A value other than 0 to 2 leaves nothing loaded.
			amClearAds();
			
			switch (tmpPriority)
			{
			case 0:
				loadAdmob();
				adUtil.auLog(_ctx, "adInterstitial", "ADMOB");
				break;
			case 1:
				loadInMobi();
				adUtil.auLog(_ctx, "adInterstitial", "INMOBI");
				break;
			case 2:
				loadUbee();
				adUtil.auLog(_ctx, "adInterstitial", "UBEE");
				break;
			}
		}
	}
	
	/*
	 *
	 *  AdMob 
	 * 
	 */
	private void loadAdmob()
	{
		adUtil.auLog(_ctx, "adInterstitial", "loadAdmob");
		
		if(_adAdMob == null)
		{
			
			// The SDK object is built and loaded on the UI thread because amDisplayAd may be
			// running on a Timer thread.
			_ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					_adAdMob = new InterstitialAd(_ctx);
					_adAdMob.setAdUnitId(_adMobId);
					// Load, failure and close are routed to onReceiveAd, onFailedToReceiveAd and
					// onDismissScreen, while open and leave need no action.
					_adAdMob.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							onReceiveAd();
						}
						@Override public void onAdFailedToLoad(int errorCode) { onFailedToReceiveAd(errorCode); }
						@Override public void onAdOpened() { }
						@Override public void onAdClosed() { onDismissScreen(); }
						@Override public void onAdLeftApplication() { }
					});
					
					AdRequest adRequest;		
					
					// Debug builds register this device as a test device, so its requests return
					// test ads.
					if(adUtil.DEBUG(_ctx))
					{
						adRequest = new AdRequest.Builder()
									.addTestDevice(adUtil.auDeviceUniqueIdentifier(_ctx)).build();
					}
					else
					{
						adRequest = new AdRequest.Builder()
								.build();
					}
					
					_adAdMob.loadAd(adRequest);
				}
			});
			
		}
	}
	
	private void unloadAdmob()
	{
		adUtil.auLog(_ctx, "adInterstitial", "unloadAdmob");
		if(_adAdMob != null)
		{
			// ^= toggles the bit, so it is cleared only when set; an unconditional XOR would mark
			// an unloaded network as loaded.
			if((_adLoaded & kLoadedAdMob) == kLoadedAdMob)
				_adLoaded ^= kLoadedAdMob;
			_adAdMob = null;
		}
	}

	/**
	 * Runs when a shown AdMob ad closes: it clears the showing flag, tells the owner, then
	 * requests the next ad on the same object.
	 */
	public void onDismissScreen()
	{
		adUtil.auLog(_ctx, "adInterstitial", "AdMob onDismissScreen");
		_isShowing = false;
		
		if(_target != null)
		{
			_target.onCloseAd();
		}
		
		AdRequest adRequest;		
		
		if(adUtil.DEBUG(_ctx))
		{
			adRequest = new AdRequest.Builder()
					.addTestDevice(adUtil.auDeviceUniqueIdentifier(_ctx)).build();
		}
		else
		{
			adRequest = new AdRequest.Builder()
			.build();
		}
		
		// The reload reuses _adAdMob, and onReceiveAd sets the bit again when the new ad arrives.
		_adAdMob.loadAd(adRequest);
	}

	public void onFailedToReceiveAd(int errorCode)
	{
		{
			Log.e("adInterstitial", "admob onFailedToReceiveAd error:"+errorCode);
			// Retries by re-running amDisplayAd after kQM_RELOAD_DELAY, which drops all ads and
			// loads whichever network is chosen then.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					amDisplayAd();
				}
			}, kQM_RELOAD_DELAY);
		}
	}
	
	public void onReceiveAd()
	{
		adUtil.auLog(_ctx, "adInterstitial", "intertital adMob ad ok");
		// This bit is what lets amShowAd show the AdMob ad.
		_adLoaded |= kLoadedAdMob;
	}
	
	/*
	 *
	 *  InMob 
	 * 
	 */
	private void loadInMobi()
	{
		adUtil.auLog(_ctx, "adInterstitial", "loadInMobi");
		
		if(_adInMobi == null)
		{
			_ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if(adUtil.DEBUG(_ctx))
						InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
					// Initialised again here with the id held at load time.
					InMobi.initialize(_ctx, _inMobiId);
					_adInMobi = new IMInterstitial(_ctx, _inMobiId);
					// Callbacks for this object come back to this class's IMInterstitialListener
					// methods.
					_adInMobi.setIMInterstitialListener(adInterstitial.this);
					_adInMobi.loadInterstitial();
				}
			});
			
		}
	}
	
	private void unloadInMobi()
	{
		adUtil.auLog(_ctx, "adInterstitial", "unloadInMobi");
		if(_adInMobi != null)
		{
			if((_adLoaded & kLoadedAdInMob) == kLoadedAdInMob)
				_adLoaded ^= kLoadedAdInMob;
			
			// The load is stopped and the listener removed, so a pending load on the dropped
			// object reports nothing back here.
			_adInMobi.stopLoading();
			_adInMobi.setIMInterstitialListener(null);
			_adInMobi = null;
		}
	}
	
	 @Override
    public void onDismissInterstitialScreen(IMInterstitial ad) {
		 
		adUtil.auLog(_ctx, "adInterstitial", "InMobi onDismissScreen");
		_isShowing = false;
		
		if(_target != null)
		{
			_target.onCloseAd();
		}

		// The next ad loads on the same object, and onInterstitialLoaded marks it ready.
		_adInMobi.loadInterstitial();
    }

    @Override
    public void onInterstitialFailed(IMInterstitial ad, IMErrorCode error) {
    	
		{
			Log.e("adInterstitial", "inmobi onFailedToReceiveAd error:"+error);
			// Uses the same delayed retry through amDisplayAd as AdMob failures.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					amDisplayAd();
				}
			}, kQM_RELOAD_DELAY);
		}
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial ad,
            Map<String, String> params) {
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial ad) {
		adUtil.auLog(_ctx, "adInterstitial", "intertital inMob ad ok");
		// Marks InMobi ready for amShowAd.
		_adLoaded |= kLoadedAdInMob;    
    }

    @Override
    public void onLeaveApplication(IMInterstitial ad) {
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial ad) {
    }
	

	/*
	 *
	 *  Ubee 
	 * 
	 */
	private void loadUbee()
	{
		if(_adUbee == null)
		{
			// Clears Ubee's bit in _adLoadError when, masked by _adAllowed, exactly that bit is
			// set.
			if((_adLoadError & _adAllowed) == kLoadedAdUbee)
				_adLoadError ^= kLoadedAdUbee;

			_ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adUtil.auLog(_ctx, "adInterstitial", "loadUbee");
					_adUbee = new in.ubee.api.ads.interstitial.InterstitialAd(_ctx);
					_adUbee.setInterstitialAdListener(new InterstitialAdListener() {
						@Override
						public void onAdClosed(in.ubee.api.ads.interstitial.InterstitialAd interstitialAd) {
							adUtil.auLog(_ctx, "adInterstitial", "Ubee onAdClosed");
							_isShowing = false;
							
							if(_target != null)
							{
								_target.onCloseAd();
							}
							
							// A shown Ubee interstitial cannot load again, so the next one is a new object.
							unloadUbee();
							loadUbee();
						}
						@Override
						public void onAdError(in.ubee.api.ads.interstitial.InterstitialAd interstitialAd, AdError arg1)
						{
							{
								Log.e("adInterstitial", "Ubee onFailedToReceiveAd error:"+arg1);
								// Uses the same delayed retry through amDisplayAd as the other
								// networks.
								new Timer().schedule(new TimerTask() {
									@Override
									public void run() {
										amDisplayAd();
									}
								}, kQM_RELOAD_DELAY);
							}
						}
						
						@Override
						public void onAdLeftApplication(in.ubee.api.ads.interstitial.InterstitialAd interstitialAd)
						{
						}
						
						@Override
						public void onAdOpened(in.ubee.api.ads.interstitial.InterstitialAd interstitialAd) {
						}
						
						
						@Override
						public void onAdReady(in.ubee.api.ads.interstitial.InterstitialAd interstitialAd) {
							adUtil.auLog(_ctx, "adInterstitial", "intertital ubee ad ok");
							// Marks Ubee ready for amShowAd.
							_adLoaded |= kLoadedAdUbee;
						}
					});
					_adUbee.loadAd();
				}
			});
			
		}
	}
	
	/**
	 * Unlike unloadInMobi, no pending load is stopped here; only the listener is detached, the
	 * object dropped and the loaded bit cleared with the same guarded XOR.
	 */
	private void unloadUbee()
	{
		if(_adUbee != null)
		{
			adUtil.auLog(_ctx, "adSquare", "unloadUbee");
			_adUbee.setInterstitialAdListener(null);
			_adUbee = null;
			if((_adLoaded & kLoadedAdUbee) == kLoadedAdUbee)
				_adLoaded ^= kLoadedAdUbee;
		}
	}
}
