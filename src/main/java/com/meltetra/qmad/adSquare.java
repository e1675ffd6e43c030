/*
 * Runs one medium-rectangle ad slot that rotates between AdMob, InMobi, Ubee and a house ad,
 * driven by an XML config string. amParserXml reads a priority for each network and a reload
 * interval into the inherited _priority array and _adAllowed bit set, then calls amDisplayAd.
 * amDisplayAd asks amGetPriority for the next choice, then loads that network's view, shows the
 * house ad, or schedules another attempt. Three inherited bit sets are shared throughout:
 * _adAllowed (enabled networks), _adLoaded (views currently loaded) and _adLoadError (networks
 * whose last request failed). Network failure callbacks set error bits and retry through the
 * single _reloadTimer; success callbacks hide the house ad.
 */
package com.meltetra.qmad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.meltetra.qmad.adutil.adAdmobUtil;
import com.meltetra.qmad.adutil.adAssertManifest;
import com.meltetra.qmad.adutil.adSize;
import com.meltetra.qmad.adutil.adUtil;

import in.ubee.android.view.AdvertisementView;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdViewListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Random;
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

/**
 * The InMobi and Ubee listeners and the house-ad delegate are implemented here, so their callbacks
 * land on this object; AdMob reports through an anonymous AdListener instead.
 */
public class adSquare extends adManager implements IMBannerListener, AdViewListener, adHouse.adHouseEventDelegate
{
    // ivars
	private AdView _adAdMob;
	/**
	 * The InMobi and Ubee views are removed and set to null on unload, so each later load builds a
	 * fresh view on the UI thread.
	 */
	private IMBanner _adInMobi; 
	private AdvertisementView _adUbee;
	/**
	 * Created once in amSetup and not nulled afterwards; the success callbacks and amDisplayAd
	 * call it without null checks.
	 */
	private adHouse _adHouse;
	/**
	 * A new Timer is made for every schedule because a cancelled java.util.Timer rejects further
	 * tasks.
	 */
	private Timer _reloadTimer;
	/**
	 * The last visibility requested through amShowAd or amHiddenAd; views created later copy it,
	 * so a hidden slot stays hidden when an ad arrives.
	 */
	private int _visibility = View.VISIBLE;
	
    //
    // protected construtor
    //
    protected adSquare(Point pos, Activity ctx )
    {
        // Protected, so callers outside the package or subclasses go through create, which also
        // runs adsSet.
        super(pos,ctx);
    }
    
    //
    // construtor
    //
    public static adSquare create(Activity ctx, Point position)
    {
    	adSquare square = new adSquare(position, ctx);
    	
    	// adsSet is inherited; create runs it right after construction, before the instance is
    	// returned.
    	square.adsSet();
    	
    	return square;
    }
    
    public static adSize getAdSize(Context ctx)
    {
    	// All three network views are sized from this call, so whichever network wins fills the
    	// same box.
    	return adAdmobUtil.getOptimalSize(AdSize.MEDIUM_RECTANGLE, ctx);
    }

    //
    // setup
    //
 	protected void amSetup()
 	{
 		// Base setup runs first; then the manifest is checked for AdMob and InMobi entries, and no
 		// such check is made for Ubee.
 		super.amSetup();
 		
 		adAssertManifest.aamAssertManifestApplicationAdmob(_ctx);
 		adAssertManifest.aamAssertManifestApplicationInmobi(_ctx);
 	
        // setup ivars
       	_reloadTimer = null;
       	
    	// Priority 0 = admob, 1 = inmobi, 2 = ubee, 3 = housead
    	_priorityCount = 4;
    	// Every slot starts at 0 except the house ad at index 3, which starts at 1; amParserXml
    	// overwrites all four.
    	_priority = new int[_priorityCount];
    	_priority[_priorityCount -1] = 1;
    	
        _adAdMob = null;
        _adInMobi = null;
        _adUbee = null;
        _adHouse = null;
        
        // load adHouse Defaut
        loadAdHouse();
 	}

    //
    // set user id
    //
    public void setInMobiId(String inMobiId)
    {
    	super.setInMobiId(inMobiId);
    	
    	// The SDK is initialized only when the id is non-null; loadInMobi initializes it again
    	// before each banner.
    	if(_inMobiId != null)
    	{
    		InMobi.initialize(_ctx, _inMobiId);
    	}
    }
    
    public void setUbeeId(String ubeeId, String ubeeSecret, String ubeeDevId, String ubeeDevSecret)
    {
    	super.setUbeeId(ubeeId, ubeeSecret, ubeeDevId, ubeeDevSecret);
    	
    	// Both the key and the secret must be set; the developer id and secret go only to the base
    	// class.
    	if ((_ubeeId != null) && (_ubeeSecret != null))
    	{
    		UbeeOptions options = UbeeOptions.getInstance(_ctx);
    		  
    		options.setAdsKey(_ubeeId,_ubeeSecret);
    		
    		// Debug builds turn on Ubee logging and its development environment; otherwise both
    		// are turned off explicitly.
    		if (adUtil.DEBUG(_ctx))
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
    
    
    //
    // position views
    //
    public void setPosition(int x, int y)
    {
    	super.setPosition(x,y);
    	
    	// The house ad is a separate object, so it is given the new position directly.
    	if(_adHouse != null)
    	{
    		_adHouse.setPosition(x,y);
    	}
    }
    
    //
    // control
    //
    public void amShowAd() {
    	// Stored first, so views built after this call also start visible.
    	_visibility = View.VISIBLE;
    	
    	// View changes are posted to the UI thread, and the null checks sit inside the runnable
    	// because the views are assigned on that thread.
    	_ctx.runOnUiThread(new Runnable() {
            public void run() {
            	if(_adAdMob != null)
            		_adAdMob.setVisibility(View.VISIBLE);
            	
            	if(_adInMobi != null)
            		_adInMobi.setVisibility(View.VISIBLE);
            	
            	if(_adHouse != null)
            		_adHouse.setVisibility(View.VISIBLE);
            	
            	if(_adUbee != null)
            		_adUbee.setVisibility(View.VISIBLE);
            }
        });
    }
    public void amHiddenAd() {
    	// GONE rather than INVISIBLE, so hidden views take no layout space.
    	_visibility = View.GONE;
    	
    	_ctx.runOnUiThread(new Runnable() {
            public void run() {
            	if(_adAdMob != null)
            		_adAdMob.setVisibility(View.GONE); 
            	
            	if(_adInMobi != null)
	        		_adInMobi.setVisibility(View.GONE);  
            	
            	if(_adHouse != null)
            		_adHouse.setVisibility(View.GONE);
            	
            	if(_adUbee != null)
            		_adUbee.setVisibility(View.GONE);
            }
        });
    }
    
    public boolean isShowing()
 	{
 	 	// Reports the requested state, not whether any ad view has loaded.
 	 	return _visibility == View.VISIBLE;
 	}

 	//
	// Create rect - not used
	//
 	void amMakeRect(Point pos) {}
 	
 	//
 	// amRetryDisplay: retry in 10 seconds, in place of any pending reload
 	//
 	private void amRetryDisplay()
 	{
		// Called from every network failure callback and from the no-network branch; any pending
		// reload is dropped, so only this retry remains.
		if(_reloadTimer != null)
			_reloadTimer.cancel();
		_reloadTimer = new Timer();
		TimerTask task = new TimerTask() { @Override public void run() { amDisplayAd(); } };
		_reloadTimer.schedule(task, kQM_RELOAD_DELAY);
 	}
 	
 	//
 	// amClearAds
 	//
 	void amClearAds()
 	{
 		// clear timer
		if(_reloadTimer != null)
		{
			_reloadTimer.cancel();
			// purge drops the cancelled tasks, and nulling the field lets later checks skip this
			// timer.
			_reloadTimer.purge();
			_reloadTimer = null;
		}
		
		// remove
 		if(_adAdMob != null)
 		{
 			// AdMob is only hidden, not removed, so loadAdmob can show the same view again; InMobi
 			// and Ubee views are removed. The house ad is not touched here.
 			unloadAdmob();
 		}
		
		if(_adInMobi != null)
		{
			unloadInMobi();
		}
		
		if(_adUbee != null)
		{
			unloadUbee();
		}
 	}

 	//
 	// Parser xmlConfig
 	//
 	void amParserXml(String xml)
 	{
 	  	// A null config changes nothing and starts no display.
 	  	if (xml != null)
 	  	{			
 	  		InputSource source = new InputSource(new StringReader(xml));
 		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                
 	        try {
 		    	DocumentBuilder builder = factory.newDocumentBuilder();
 		    							    	
 		    	Document doc = builder.parse(source);
 		    	 
 		    	XPathFactory xPathFactory = XPathFactory.newInstance();
 		    	XPath xPath = xPathFactory.newXPath();
 		    			    	
 		    	// Default region
		    	_defaultAd = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/default", doc, XPathConstants.STRING);	
		    	adUtil.auLog(_ctx,"adSquare","bannerAdDefaultLang:" + _defaultAd);
 		    		    		    
 		    	// XPath returns an empty string when no ad element has a regiao equal to the
 		    	// current language, so the default node's value is kept.
 		    	String tmpRegion = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/ad[@regiao='" + amGetCurrentLanguage() +"']/@regiao", doc, XPathConstants.STRING);	
 		    	if(tmpRegion.length() > 0)
 		    	{
 		    		_defaultAd = tmpRegion;
 		    	}
 		    	adUtil.auLog(_ctx,"adSquare","bannerAdLang:" + _defaultAd);
 		    	
 		    	// A missing value gives 0, which stops the periodic reload after a normal rotation
 		    	// and makes the all-failed reload wait 60 seconds.
 		    	String tmpReloadTimerSec = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/reloadTimerSec", doc, XPathConstants.STRING);	
 		    	if(tmpReloadTimerSec.length() > 0)
 		    	{
 		    		// A non-numeric value throws NumberFormatException, which the last catch below
 		    		// prints, like the other parse errors.
 		    		_reloadTimerSec = Integer.parseInt(tmpReloadTimerSec);
 		    	}
 		    	else
 		    	{
 		    		_reloadTimerSec = 0;
 		    	}
 		    	adUtil.auLog(_ctx,"adSquare","reloadTimerSec:" + _reloadTimerSec);
 		    	
 		    	// priority[0] - Admob
 		    	String tmpAdmobPriority = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/ad[@regiao='" +  amGetDefaultLanguage() +"']/admob", doc, XPathConstants.STRING);	
 		    	if(tmpAdmobPriority.length() > 0)
 		    	{
 		    		_priority[0] = Integer.parseInt(tmpAdmobPriority);
 		    	}else {
 		    		_priority[0] = 0;
				}
 		    	
 		    	// A positive priority adds the network's allowed bit; this method only adds bits
 		    	// and never removes them.
 		    	if( _priority[0] > 0)
 		    		_adAllowed |= kLoadedAdMob;
 		    	
 		    	adUtil.auLog(_ctx,"adSquare","admob:" + _priority[0]);
 		    	
 		    	// priority[1] - Inmobi
 		    	String tmpInmobi = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/ad[@regiao='" + amGetDefaultLanguage() +"']/inmobi", doc, XPathConstants.STRING);	
 		    	if(tmpInmobi.length() > 0)
 		    	{
 		    		_priority[1] = Integer.parseInt(tmpInmobi);
 		    	}else {
 		    		_priority[1] = 0;
				}
 		    		
 		    	 if(_priority[1] > 0)
 		    		_adAllowed |= kLoadedAdInMob;
 		    	 
 		    	adUtil.auLog(_ctx,"adSquare","inmobi:" + _priority[1]);
 		    	
 		    	// priority[2] - Ubee
 		    	String tmpUbee = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/ad[@regiao='" + amGetDefaultLanguage() +"']/ubee", doc, XPathConstants.STRING);	
 		    	if(tmpUbee.length() > 0)
 		    	{
 		    		_priority[2] = Integer.parseInt(tmpUbee);
 		    	}else {
 		    		_priority[2] = 0;
				}
 		    		
 		    	 if(_priority[2] > 0)
 		    		_adAllowed |= kLoadedAdUbee;
 		    	 
 		    	adUtil.auLog(_ctx,"adSquare","ubee:" + _priority[2]);
 		    		    	 
 		    	// Housead
 		    	String tmpHouseAd = (String) xPath.evaluate("/meltetraAdSystem/ads/adsquare/ad[@regiao='" + amGetDefaultLanguage() +"']/housead", doc, XPathConstants.STRING);	
 		    	if(tmpHouseAd.length() > 0)
 		    	{
 		    		_priority[3] = Integer.parseInt(tmpHouseAd);
 		    	}else {
 		    		_priority[3] = 0;
				}
 		    		
 		    	 // The house ad gets an allowed bit too, which amDisplayAd uses when it tests
 		    	 // whether every network has failed.
 		    	 if(_priority[3] > 0)
 		    		_adAllowed |= kLoadedAdHouse;
 		    	 
 		    	adUtil.auLog(_ctx,"adSquare","housead:" + _priority[3]);
 		    	 
 		        // display
 		        amDisplayAd();
 		    
 	        } catch (XPathExpressionException e) {
 	            // Any exception in the block lands here before amDisplayAd runs, so a bad config
 	            // keeps the fields parsed so far and requests no ad.
 	            e.printStackTrace();
 	        } catch (SAXException e) {
 	            e.printStackTrace();
 	        } catch (IOException e) {
 	            e.printStackTrace();
 	        } catch (ParserConfigurationException e) {
 	            e.printStackTrace();
 	        } catch (NumberFormatException e) {
 	            e.printStackTrace();
 	        }
 		  }
 	}

 	//
	// display logic
 	void amDisplayAd()
 	{
 		// get current
 		int tmpOldPriority = _currentAd;
 		
 		// get next
 		int tmpPriority = amGetPriority();
 		// The result is checked against the kQM_STATUS codes first; any other value is taken as a
 		// network index by the switch below.
 		adUtil.auLog(_ctx,"adSquare","amDisplayAd priority:" + tmpPriority);
 		
 		// With no network everything is cleared and the retry is kept in _reloadTimer, like every retry and
 		// reload, so at most one of them is pending and amClearAds cancels it.
 		if(tmpPriority == kQM_STATUS_NO_NETWORK)
 		{
 			// clear ads and timer
 			amClearAds();
 			
 			// Show adHouse
 			if(_priority[_priorityCount-1] > 0)
 			{
 				// The house ad is shown only if its priority is positive; otherwise the slot stays
 				// empty until the retry.
 				_adHouse.ahShowAd();
 			}
 			
	 		// Retry in 10 seconds
	 		amRetryDisplay();
 		}
 		else if ((tmpPriority == kQM_STATUS_DO_NOTHING) || (tmpPriority == kQM_STATUS_NO_PRIORITY) || (tmpPriority == kQM_STATUS_DIFFERENT_AD_IN_PRIORITY)) 
 		{
 			// done
 		}
 		else 
 		{			 
 			// Change priority - All ads Timeout
 			long adFlags = 0;
 			
 			// Example: allowed = AdMob|InMobi|House and errors = AdMob|InMobi gives adFlags =
 			// AdMob|InMobi|House, which equals _adAllowed, so the all-failed branch below is
 			// taken.
 			if((_adAllowed & kLoadedAdHouse) == kLoadedAdHouse)
 				adFlags = _adLoadError | kLoadedAdHouse;
 			else
 				adFlags = _adLoadError;
 			
 			// Loaded views are torn down only when the choice differs from the _currentAd read at
 			// entry, or when all have failed; repeating the same network keeps what is loaded.
 			if((tmpPriority != tmpOldPriority) || (adFlags == _adAllowed))
 			{
 				// clear ads and timer
 	 			amClearAds();
 			}
 			
 			// No ad allowed - all load fail?
 			if(adFlags == _adAllowed)
 			{
 				// clear errorFlags
 				_adLoadError &= 0;
 				
	 			// Show adHouse
	 			if(_priority[_priorityCount-1] > 0)
	 			{
	 				// The error bits were just zeroed, so the next round tries every allowed
	 				// network again while the house ad fills the slot.
	 				_adHouse.ahShowAd();
	 			}
	 			
 	 			// Reload after the configured seconds
 	 			_reloadTimer = new Timer();
 	 			TimerTask task = new TimerTask() { @Override public void run() {
 	 				adUtil.auLog(_ctx,"adSquare","reload ad - all ads failed"); 
 	 				amDisplayAd(); } };
 	 				
 	 			// No cancel is needed: this branch always passed through amClearAds above, which
 	 			// cancelled the old timer. Example: 30 seconds gives 30000 ms, while 0 or less
 	 			// gives 60000 ms.
 	 			_reloadTimer.schedule(task, (_reloadTimerSec > 0) ? _reloadTimerSec * 1000 : 60 * 1000); 
 			}
 			else
 			{
		 		// Show Ad by random Priority
		        Random random = new Random();
				
				// nextInt(99) + 1 ranges over 1..99. With a house priority of 30, rolls 31..99
				// load the network and 1..30 show the house ad; 0 always loads the network, and 99
				// or more never does.
				if(random.nextInt(99) + 1 > _priority[_priorityCount-1])
		 		{
	 				// Values other than 0, 1 and 2 match no case and load nothing.
	 				switch (tmpPriority)
					{
						case 0:
							loadAdmob();
							adUtil.auLog(_ctx,"adSquare","ADMOB"); 
							break;
						case 1:
							loadInMobi();
							adUtil.auLog(_ctx,"adSquare","INMOBI"); 
							break;
							
						case 2:
							loadUbee();
							adUtil.auLog(_ctx,"adSquare","UBEE"); 
							break;
					}
		 		}
		 		else
		 		{
		 			// AdHouse
		 			if(_priority[_priorityCount-1] > 0)
		 			{
		 				_adHouse.ahShowAd();
		 			}
		 		}
								
				// Each rotation restarts the countdown from this call, so the next reload comes
				// reloadTimerSec seconds after the last choice.
				if(_reloadTimerSec > 0)
		 		{
					if(_reloadTimer != null)
						_reloadTimer.cancel();
					_reloadTimer = new Timer();
			 		TimerTask task = new TimerTask() { @Override public void run() {
			 			adUtil.auLog(_ctx,"adSquare","reload ad"); 
				 		amDisplayAd(); } };
					_reloadTimer.schedule(task, _reloadTimerSec * 1000);
		 		}
			}
 		} 		
 	}
 	
 	//
 	//
 	// ADS
 	//
 	// Admob
 	//
 	private void loadAdmob()
 	{	
 	 	// An existing AdMob view is just shown again with the stored visibility, and no new
 	 	// request is sent.
 	 	if(_adAdMob != null)
 	 	{
 	 		_ctx.runOnUiThread(new Runnable() {public void run() { _adAdMob.setVisibility(_visibility); }});
 	 		_adLoaded |= kLoadedAdMob;
 	 		
 	 		adUtil.auLog(_ctx,"adSquare","showAdmob");
 	 	}
 	 	else
 	 	{
 			// The error bit is cleared only when AdMob is the sole allowed network with an error.
 			// The equality check guarantees the bit is set, so the XOR clears it instead of
 			// setting it.
 			adUtil.auLog(_ctx,"adSquare","loadAdmob");
 				 	
 			// set admobflag
 			_adLoaded |= kLoadedAdMob;
 			
 			// remove err flag
 			if((_adLoadError & _adAllowed) == kLoadedAdMob) 
 				_adLoadError ^= kLoadedAdMob;
 		
 	        // The flags are set before the view exists; _adAdMob stays null until this runnable
 	        // runs on the UI thread.
 	        _ctx.runOnUiThread(new Runnable() {
 	            public void run() {	                  
 		            _adAdMob = new AdView(_ctx);
 		            _adAdMob.setAdSize(AdSize.MEDIUM_RECTANGLE);
 		            _adAdMob.setAdUnitId(_adMobId);		            
 		              
 		            // Load results feed the rotation: success hides the house ad, and failure
 		            // marks AdMob as failed and retries.
 		            _adAdMob.setAdListener(new AdListener() {
 		    			@Override
 		    			public void onAdLoaded() {
 		    				onReceiveAd();
 		    			}
 		    			
 		    			@Override
 		    		    public void onAdFailedToLoad(int errorCode) {
 		    		    	onFailedToReceiveAd(errorCode);
 		    		    }
 		    			
 		    			@Override
 		    	        public void onAdOpened() {}
 		    			@Override
 		    	        public void onAdClosed() {} 
 		    			@Override
 		    	        public void onAdLeftApplication() {}
 		    		});
 		          
 		            _adAdMob.setBackgroundColor(Color.TRANSPARENT);
 		            _adAdMob.setId(1);
 		            
 		            // get ad size
 					adSize size = getAdSize(_ctx);
 					
 					// add admob view
 					amAddView(_adAdMob, size);
 		
 					// create request
 		            AdRequest adRequest = null;
			        
			        // Debug builds register this device as a test device for the request.
			        if(adUtil.DEBUG(_ctx))
			        	adRequest = new AdRequest.Builder().addTestDevice(adUtil.auDeviceUniqueIdentifier(_ctx)).build();
			        else
			        	adRequest = new AdRequest.Builder().build();
			        
			        // start
		            _adAdMob.loadAd(adRequest);
		            
		            // The stored visibility is applied last, so a slot hidden while loading stays
		            // hidden.
		            _adAdMob.setVisibility(_visibility);
 	            }
 	        });
 	 	}
 	}
 	
  	private void unloadAdmob()
  	{
  		if(_adAdMob != null)
  	 	{
  	 		// Only hides the view; _adAdMob keeps its reference for reuse.
  	 		_ctx.runOnUiThread(new Runnable() {public void run() { _adAdMob.setVisibility(View.GONE); }});
  	 		adUtil.auLog(_ctx,"adSquare","hideAdmob");
  	 	} 		
  		
  		// XOR only after the check that the bit is set, since XOR on a clear bit would set it.
  		if((_adLoaded & kLoadedAdMob) == kLoadedAdMob) 
  				_adLoaded ^= kLoadedAdMob;
 	}
  	
	public void onFailedToReceiveAd(int errorCode) 
	{
		Log.e("adSquare","admob onFailedToReceiveAd error:" + errorCode);
	      
		// The error bit lets amDisplayAd see this network as failed, and amRetryDisplay schedules
		// the next attempt.
		_adLoadError |= kLoadedAdMob;
      
		amRetryDisplay();
	}
	  
	/**
	 * A filled AdMob slot takes over from the house ad.
	 */
	public void onReceiveAd() 
	{ 
		// Hide adHouse
		_adHouse.ahHiddenAd();
	}
 	
 	//
 	//
 	//
 	// inmobi
 	//
 	//
 	private void loadInMobi()
 	{
 		// If a banner already exists nothing happens: the flags are not touched and no request is
 		// sent.
 		if(_adInMobi == null)
	 	{
			adUtil.auLog(_ctx,"adSquare","loadInMobi");
			
 			// set inmobiflag
 			_adLoaded |= kLoadedAdInMob;
 			
 			// remove err flag
 			if((_adLoadError & _adAllowed) == kLoadedAdInMob) 
 				_adLoadError ^= kLoadedAdInMob;
 			
 			_ctx.runOnUiThread(new Runnable() {
                 public void run() {
                 	 adSize size = adSquare.getAdSize(_ctx);
                     
                 	if(adUtil.DEBUG(_ctx))
                 		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
                 		
		             // Initialize InMobi
                 	InMobi.initialize(_ctx, _inMobiId);
                 		
		             // Create banner
                 	_adInMobi = new IMBanner(_ctx, _inMobiId, 10);
                 	// Callbacks come to this object, where failure marks InMobi as failed and
                 	// success hides the house ad.
                 	_adInMobi.setIMBannerListener(adSquare.this);
                 	// Id 256 is the one unloadInMobi passes to amRemoveAd.
                 	_adInMobi.setId(256);
                 	// Layout params use the same size as the other networks.
                 	_adInMobi.setLayoutParams(new LinearLayout.LayoutParams((int)size.width ,(int)size.height));
                 	_adInMobi.loadBanner();
                 	
                 	// add inmobi view
 					amAddView(_adInMobi,size);
 					
 					_adInMobi.setVisibility(_visibility);
                 }
 			});
	 	}
 	}
 	
 	private void unloadInMobi()
 	{
 		 if(_adInMobi != null) 
	  	 {
	  		adUtil.auLog(_ctx,"adSquare","unloadInMobi");
	  		
	  		// Removes the view by the id set in loadInMobi.
	  		amRemoveAd(256);
	  				  		
	  		_adInMobi = null;
	  		
	  		if((_adLoaded & kLoadedAdInMob) == kLoadedAdInMob)
   				_adLoaded ^= kLoadedAdInMob;
	  	 }
 	}
 	
	/**
	 * Interaction and screen callbacks are ignored; only request success and failure affect the
	 * rotation.
	 */
	@Override
	public void onBannerInteraction(IMBanner arg0,
			Map<String, String> arg1) {
		
	}

	@Override
	public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) 
	{
		Log.e("adSquare","inmobi onAdRequestFailed error:" + arg1);
	      // Marks InMobi as failed, and amRetryDisplay schedules the next attempt.
	      _adLoadError |= kLoadedAdInMob;
	      
	      amRetryDisplay();
	}

	/**
	 * A filled InMobi banner takes over from the house ad.
	 */
	@Override
	public void onBannerRequestSucceeded(IMBanner arg0) {
		// Hide adHouse
		_adHouse.ahHiddenAd();
	}

	@Override
	public void onDismissBannerScreen(IMBanner arg0) {
		
	}

	@Override
	public void onLeaveApplication(IMBanner arg0) {
		
	}

	@Override
	public void onShowBannerScreen(IMBanner arg0) {
		
	}
 	
 	
 	//
 	//
 	//
 	// ubee
 	//
 	//
	private void loadUbee()
 	{
 	 	// As with InMobi, an existing view means no new flags and no new request.
 	 	if(_adUbee == null)
 	 	{			
	 	 	// set ubeeflag
 			_adLoaded |= kLoadedAdUbee;
 			
 			// remove err flag
 			if((_adLoadError & _adAllowed) == kLoadedAdUbee) 
 				_adLoadError ^= kLoadedAdUbee;
 			
 	 		_ctx.runOnUiThread(new Runnable() {
                 public void run() 
                 {
                	 adUtil.auLog(_ctx,"adSquare","loadUbee");
		                	 
 	 	 			// get ad size
 					adSize size = adSquare.getAdSize(_ctx);
 					
 					// Create banner
 					_adUbee = new AdvertisementView(_ctx);
                 	_adUbee.setType(AdType.DISPLAY_TILE);
                 	_adUbee.setAdListener(adSquare.this);
		                	
                 	_adUbee.setBackgroundColor(Color.TRANSPARENT);
		                	
                 	// Id 65536 is the one unloadUbee passes to amRemoveAd.
                 	_adUbee.setId(65536);
                 	
 					// add ubee view
                 	amAddView(_adUbee,size);
 					
 					// start
 					_adUbee.loadAd();
 					
 					// The stored visibility is applied after loadAd, so a hidden slot stays
 					// hidden.
 					_adUbee.setVisibility(_visibility);
                 }
		            
 			});
 	 	}
 	}
 	
 	 	private void unloadUbee()
 	 	{
 	 		 if(_adUbee != null) 
 	 		 {
 	 			adUtil.auLog(_ctx,"adSquare","unloadUbee");
 	 				 		
 	 			// Removes the view by the id set in loadUbee.
 	 			amRemoveAd(65536);
 	 				 		
 	 			_adUbee = null;
 	 			
 	 			if((_adLoaded & kLoadedAdUbee) == kLoadedAdUbee)
	   				_adLoaded ^= kLoadedAdUbee;
 	 		 }
 	 	}

	/**
	 * Marks Ubee as failed, and amRetryDisplay schedules the next attempt.
	 */
	@Override
	public void onAdError(in.ubee.api.ads.AdView ad, AdError error) 
	{
		adUtil.auLog(_ctx,"adSquare","ubee onAdRequestFailed error:" + error);
		_adLoadError |= kLoadedAdUbee;
	      
	    amRetryDisplay();
	}

	@Override
	public void onAdLeftApplication(in.ubee.api.ads.AdView arg0) {
		
	}

	/**
	 * A ready Ubee view takes over from the house ad.
	 */
	@Override
	public void onAdViewReady(in.ubee.api.ads.AdView arg0) 
	{
		adUtil.auLog(_ctx,"adSquare","ubee receive Ad");
		
		// Hide adHouse
		_adHouse.ahHiddenAd();
	}

	
	//
	//
	// Ad House
	//
	//
	// load ad
	protected void loadAdHouse() 
	{
		// Built only once; the delegate set below routes the house ad's events to this object.
		if(_adHouse == null)
		{
			adUtil.auLog(_ctx,"adSquare","loadAdHouse");
	        
	        // Placed at the position given to the constructor; later moves go through setPosition.
	        _adHouse = adHouse.create(_ctx, _pos, 2);
	        _adHouse.setDelegate(this);			
		}
	}
	
	/**
	 * House-ad events are received but ignored.
	 */
	@Override
	public void ahOnReciveEvent(String eventId) {
		
	}

	@Override
	public void ahOnLoadedHtml() {
		
		// Once its HTML is loaded, the house ad is shown only if it is enabled and none of the
		// three network loaded bits is set, so it never covers a loaded network ad.
		if( (_priority[_priorityCount-1] > 0)  // Have adHouse
				&& ((_adLoaded & kLoadedAdInMob) != kLoadedAdInMob)  // InMobi loaded ?
				&& ((_adLoaded & kLoadedAdMob) != kLoadedAdMob) // Admob loaded ? 
				&& ((_adLoaded & kLoadedAdUbee) != kLoadedAdUbee)) // Ubee loaded ?
		{
				// show
				_adHouse.ahShowAd();
		}
	}
	
	
	//
	// axee Events
	//
	
	//
	// ApplicationDidBecomeActive is being called
	//
	public void axeApplicationDidBecomeActive()
 	{
		super.axeApplicationDidBecomeActive();
		 
		// The Ubee view is resumed here.
		if (_adUbee != null)
		        _adUbee.onResume();
 	}

	//
	// ApplicationGoingToForeground is being called
	//
	public void axeApplicationGoingToForeground()
  	{
 		super.axeApplicationGoingToForeground();
 		 
 		 // This event pauses the Ubee view.
 		 if (_adUbee != null)
	        _adUbee.onPause();
  	}	

	//
	// axeOnAppRotate is being called
	//
	public void axeOnAppRotate()
 	{
		super.axeOnAppRotate();
		
		// A rotation destroys the Ubee view, and _adUbee keeps its reference.
		if (_adUbee != null)
	        _adUbee.onDestroy();
 	}
}
