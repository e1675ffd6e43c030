/*
 * Abstract base for ad slots that choose among several ad networks by weighted priority and place
 * the chosen network's view over the activity's window. Subclasses supply XML parsing, view
 * building, display and clearing, while this base holds the shared rotation state, credentials and
 * the load and allow bit masks. adsSet passes the manager to the shared adXmlManager, which
 * answers through the axe* callbacks: received XML goes to amParserXml, and on an error a built-in
 * XML is parsed once instead. amGetPriority walks the priorities in rising order on successive
 * calls, and amAddView, amRemoveAd and setPosition find this manager's wrapper layouts among the
 * root view's children by tag.
 */
package com.meltetra.qmad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meltetra.qmad.adutil.adLayout;
import com.meltetra.qmad.adutil.adSize;
import com.meltetra.qmad.adutil.adUtil;

import java.util.Locale;

public abstract  class adManager extends qmAd  implements adXmlManager.adXmlDelegate {

	//constances
	protected static final String 	ADMOB_TEST_DEVICES_ID	= "CF95DC53F383F9A836FD749F3EF439CD,9EA784824EBD1800172E208097E8BED6,DF8A240D2FA1BF8432A57144D00E8932,8A680C76CD9D6CAF23895355537DB6B7,2AFB37ACEE04ACA954C0FBC7DE782CD0";							 
	
	/**
	 * Each loaded flag is a separate bit, so several can be combined in one long such as
	 * _adLoaded, _adLoadError or _adAllowed.
	 */
	protected static final long 	kLoadedAdMob				= 0x0000000000000001;																								
	protected static final long		kLoadedAdInMob				= 0x0000000000000100;																								
	protected static final long 	kLoadedAdUbee				= 0x0000000000010000;		
	protected static final long		kLoadedAdHouse				= 0x0000000000001000;		
		
	/**
	 * Status codes are negative so they never collide with the array index that amGetPriority
	 * returns on success.
	 */
	protected static final int		kQM_STATUS_NO_PRIORITY				= -1;																								
	protected static final int		kQM_STATUS_DO_NOTHING				= -2;																								
	protected static final int		kQM_STATUS_NO_NETWORK				= -3;																								
	protected static final int		kQM_STATUS_DIFFERENT_AD_IN_PRIORITY	= -4;	
	
	protected static final int		kQM_RELOAD_DELAY	= 10000;	
		
	/**
	 * Weight per network slot; amGetPriority scans only indices 0 to _priorityCount-2 and needs at
	 * least one element.
	 */
	protected int[]		_priority;
	protected int			_priorityCount;
	/**
	 * _currentPriority holds a priority value, not an index, while _currentAd holds the index of
	 * the last chosen slot.
	 */
	protected int			_currentPriority;
	protected int			_lastPriority;
	protected int			_currentAd;
	
	
	private   String				_xmlDefault=null;
	
	
	
	protected int					_reloadTimerSec;
	
	//interface work
	protected Point	_pos;
	protected int		__adAlign;	
	protected Activity	_ctx;		
	protected String		_defaultAd;
	public int		id;
	protected long 		_adLoadError;
	protected long 		_adLoaded;
	protected long		_adAllowed;
	
	//initialize API
	protected String _adMobId ;							 
	protected String _inMobiId;
	protected String _ubeeId;
	protected String _ubeeSecret;
	
	
	// debug facility
	@Override
	protected void log() {
		super.log();
		
		// Credentials are logged only when adUtil.DEBUG reports debug mode, after the base class's
		// own output.
		if ( adUtil.DEBUG(_ctx) ) {	
			Log.d("qmAd", "adMobId:" + _adMobId);
			Log.d("qmAd", "inMobiId:" + _inMobiId);
			Log.d("qmAd", "ubeeId:" + _ubeeId);
			Log.d("qmAd", "#############################################");
		}
	}
	
	/**
	 * With _currentPriority at 0 the next amGetPriority call picks the lowest positive priority,
	 * and -1 in _lastPriority keeps the do-nothing branch from firing for any non-negative
	 * priority.
	 */
	protected void amResetAds() {
		_currentPriority	= 0;
		_lastPriority			= -1;
	}
	
	/**
	 * amMakeRect and amSetup are overridable and run inside this constructor, so a subclass's
	 * overrides execute before that subclass's own field initializers and constructor body.
	 */
	public adManager(Point pos, Activity ctx)	{ 
		
		super(ctx);
		_ctx			= ctx;	
		_pos			= pos;		
		_reloadTimerSec=0;
		
		amMakeRect(_pos);
		amSetup();	
				
	}	
	
	/**
	 * Static, so subclasses can only hide it, not override it; calls through adManager always get
	 * a zero size.
	 */
	public static adSize getAdSize() {
		return new adSize(0.0f,0.0f);

		
	}
	
	// Override methods
	
	abstract void  amMakeRect(Point pos);
	abstract void  amParserXml(String xml);
	abstract void  amClearAds();	
	abstract void  amDisplayAd();	
		
		
	public abstract void amShowAd();								
	public abstract void amHiddenAd();		
	
	//API
	@Override
	public void setInMobiId(String _inMobiID) {
		this._inMobiId = _inMobiID;
	}
	
	@Override
	public void setAdMobId(String _adMobId) {
		this._adMobId = _adMobId;
	}
	
	/**
	 * When adUtil.DEBUG reports debug mode, the developer id and secret are stored instead of the
	 * production pair.
	 */
	@Override
	public void setUbeeId(String _ubeeId,String _ubeeSecret,String _ubeeDevId,String _ubeeDevSecret) {
		if(adUtil.DEBUG(_ctx))
		{
			this._ubeeId = _ubeeDevId;
			this._ubeeSecret= _ubeeDevSecret;
		}else 
		{
			this._ubeeId = _ubeeId;
			this._ubeeSecret= _ubeeSecret;
		}			
	}
	
	
	
	@Override
	public int  getAdAlign(){
		return __adAlign;
	}
	
	/**
	 * Hands this manager to the shared adXmlManager through axmPushTarget; the axe* methods below
	 * are this manager's adXmlDelegate callbacks.
	 */
	public void adsSet(){
		adXmlManager.adxSharedManager(_ctx).axmPushTarget(this);
	}
	
	
	
	//PRIVATE METHODS
	protected void amSetup(){	
		// Clears all three bit masks and records the locale language at setup time as the default,
		// which amGetDefaultLanguage keeps returning even if the locale changes.
		_adLoaded = 0;
		_adLoadError	= 0;
		_adAllowed		= 0;
		_defaultAd  = Locale.getDefault().getLanguage();
	}
	
	// select ad by priority
	protected int amGetPriority() { 
		
		// Returns the next slot index in rising priority order, or a negative status. Example with
		// _priority {3,1,2,0} and _priorityCount 4: indices 0 to 2 are scanned and the maximum is
		// 3 at index 0; successive calls from _currentPriority 0 return index 1, then 2, then 0,
		// and after 3 is served the reset sends the next call back to index 1.
		int tmpPri 	= 0;
		int i 			= 0;
		int nPriority	= _priorityCount-1;
				
		if ( adUtil.auIsNetworkAvailable(_ctx) ) { 
			
			//find the biggest priority
			for(i=0; i<nPriority; i++) {
				// Strict comparisons keep the first index among equal priorities, here and in the
				// loop below, so a later slot with the same priority is never chosen.
				if ( _priority[i] > _priority[tmpPri] ) 
					tmpPri = i ;			
			}
			
			// A zero maximum means every scanned slot has priority 0 or less, so nothing is
			// eligible.
			if ( _priority[tmpPri] == 0 ) 
				return kQM_STATUS_NO_PRIORITY ;	
			
			
			//reset current priority
			if ( (_currentPriority==_priority[tmpPri])  ) { 
				_currentPriority = 0; 
			}			
			
			//find priority by current priority
			for(i=0; i<nPriority; i++) {		
				// Each match narrows the upper bound, so the loop ends on the smallest priority
				// above _currentPriority; if none exists tmpPri stays on the maximum.
				if ( (_priority[i]>_currentPriority) && (_priority[i]<_priority[tmpPri]) ) { 
					tmpPri = i ;					
				}					
			}
			
			
			// When the same slot would be picked again at the priority stored in _lastPriority,
			// the rotation is restored to that priority, _lastPriority is cleared and the caller
			// is told to do nothing.
			if ( (_lastPriority==_priority[tmpPri] ) && (tmpPri == _currentAd) )  {
				_currentPriority	= _lastPriority;
				_lastPriority		= -1; 
				return kQM_STATUS_DO_NOTHING ;
			}
			
			
			// The priority value drives the next search, and the index feeds the repeat check
			// above.
			_currentAd			= tmpPri;
			_currentPriority	= _priority[tmpPri];
			
			return tmpPri;
					
			
		}else 
			return kQM_STATUS_NO_NETWORK;
		
		
	}
	
	
	
	// Initialize ads layout
 		
	protected void amAddView(View view,adSize rect)	{
		// Unlike amRemoveAd and setPosition, this touches views without posting, so callers must
		// already be on the UI thread.
		ViewGroup 					root			= (ViewGroup)_ctx.getWindow().getDecorView().getRootView();
		adLayout	linearLayout	= new adLayout(_ctx);
		
		// The wrapper takes the ad view's id and this manager as its tag, so amRemoveAd and
		// setPosition find this manager's wrappers among the root's children.
		linearLayout.setId(view.getId());
		linearLayout.setTag(this);
		
		if ( adUtil.DEBUG(_ctx) )
			linearLayout.setBackgroundColor(Color.RED);
		
		root.addView(linearLayout);
 		
 		view.getLayoutParams();
 		// The wrapper receives its FrameLayout.LayoutParams from root.addView, so this cast relies
 		// on the decor view root and must follow that call.
 		FrameLayout.LayoutParams 	linearParams	= (FrameLayout.LayoutParams)linearLayout.getLayoutParams();
 		
 		// With no gravity, the margins place the wrapper's top-left corner at _pos in pixels; the
 		// float size is truncated to int.
 		linearParams.gravity = 0;
 		linearParams.width	= (int)rect.width;
 		linearParams.height	= (int)rect.height;
 		linearParams.leftMargin = _pos.x;
 		linearParams.topMargin = _pos.y;
 		
 		linearLayout.setLayoutParams(linearParams);
 		linearLayout.addView(view);		
	}
	
	protected void amRemoveAd(final int id) {
		// Posted to the UI thread so callers on any thread can remove views; the tag is compared
		// by identity, so another manager's wrapper with the same id stays.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup 				root	   	= (ViewGroup)_ctx.getWindow().getDecorView().getRootView();
				int						iTot		= root.getChildCount();
				
		 		for (int i=0; i<iTot; i++) {
		 			View  child 		= root.getChildAt(i);

		 			if ((child instanceof adLayout) && (child.getId() == id) && (child.getTag() == adManager.this)) {
	
		 				root.removeView(child);
		 			}
		 		}
			}
		});
	}
	
	/**
	 * Moves this manager's adLayouts under the root.
	 */
	public void setPosition(int x,int y)  {
		// This writes into the Point passed to the constructor at once, and the posted runnable
		// reads it only when it runs, so the latest position wins if several calls queue up. Every
		// wrapper tagged with this manager moves, whatever its id.
		_pos.x = x;
		_pos.y = y;
		
		Log.d("adManager", "setPosition:" + _pos.x+" "+_pos.y);
		
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				ViewGroup 				root	   	= (ViewGroup)_ctx.getWindow().getDecorView().getRootView();
				int						iTot		= root.getChildCount();
				
		 		for (int i=0; i<iTot; i++) {
		 			View  child 		= root.getChildAt(i);

		 			if ((child instanceof adLayout) && (child.getTag() == adManager.this)) {
		 				FrameLayout.LayoutParams 	linearParams	= (FrameLayout.LayoutParams)child.getLayoutParams();
		 				
		 				linearParams.leftMargin = _pos.x;
				 		linearParams.topMargin = _pos.y;	
				 		
				 		child.setLayoutParams(linearParams);
		 			}
		 		}
			}
		});
  	}
	
	@Override
	public void axeOnAppRotate() {
	}

	@Override
	public void axeApplicationDidBecomeActive() {
		// Becoming active restarts the priority rotation from the lowest priority.
		amResetAds();
	}

	@Override
	public void axeOnReciveAd(String xml) {
		amParserXml(xml);
	}

	@Override
	public void axeOnReciveAdError() {
		// The built-in XML is parsed on the first error only; once _xmlDefault is set, later
		// errors are ignored.
		if ( _xmlDefault == null ) { 	
			_xmlDefault = amGetDefaultXml();
			
			Log.d("adManager", "defaultXmlProcess:" + _xmlDefault);
			
			amParserXml(_xmlDefault);
		}
	}

	protected String amGetDefaultXml() {
		String 	xmlStr; 
		
		// Fixed fallback with banner, square and interstitial sections, each giving admob 1 and
		// the other networks 0 for regiao pt, with pt as default; the interstitial section carries
		// periodicidade 3 in place of housead and has no reloadTimerSec.
		xmlStr =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xmlStr += "<meltetraAdSystem>";
		xmlStr += "\t<ads>";
		
		xmlStr += "\t\t<adbanner>"; //informa o tipo de publicidade
		xmlStr += "\t\t\t<ad regiao=\"pt\">"; //- Região
		xmlStr += "\t\t\t\t<admob>1</admob>";
		xmlStr += "\t\t\t\t<inmobi>0</inmobi>";
		xmlStr += "\t\t\t\t<ubee>0</ubee>";
		xmlStr += "\t\t\t\t<housead>0</housead>";
		xmlStr += "\t\t\t</ad>";
		xmlStr += "\t\t\t<default>pt</default>";
		xmlStr += "\t\t\t<reloadTimerSec>0</reloadTimerSec>";
		xmlStr += "\t\t</adbanner>";
		
		xmlStr += "\t\t<adsquare>"; 
		xmlStr += "\t\t\t<ad regiao=\"pt\">"; 
		xmlStr += "\t\t\t\t<admob>1</admob>"; 
		xmlStr += "\t\t\t\t<inmobi>0</inmobi>"; 
		xmlStr += "\t\t\t\t<ubee>0</ubee>"; 
		xmlStr += "\t\t\t\t<housead>0</housead>"; 
		xmlStr += "\t\t\t</ad>";
		xmlStr += "\t\t\t<default>pt</default>"; 
		xmlStr += "\t\t\t<reloadTimerSec>0</reloadTimerSec>"; 
		xmlStr += "\t\t</adsquare>";
		
		xmlStr += "\t\t<adinterstitial>"; 
		xmlStr += "\t\t\t<ad regiao=\"pt\">"; 
		xmlStr += "\t\t\t\t<admob>1</admob>"; 
		xmlStr += "\t\t\t\t<inmobi>0</inmobi>";
		xmlStr += "\t\t\t\t<ubee>0</ubee>"; 
		xmlStr += "\t\t\t\t<periodicidade>3</periodicidade>";
		xmlStr += "\t\t\t</ad>";
		xmlStr += "\t\t\t<default>pt</default>"; 
		xmlStr += "\t\t</adinterstitial>";
		xmlStr += "\t</ads>";
		xmlStr += "</meltetraAdSystem>";	 		 
		
		return xmlStr;
	}
	
	protected String amGetDefaultLanguage() {
		return _defaultAd;
	}
	
	/**
	 * Read live from the locale on each call, unlike amGetDefaultLanguage, which returns the
	 * language captured in amSetup.
	 */
	protected String amGetCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void axeApplicationGoingToForeground() {
		
		// Interstitial managers keep their ads when the app returns to the foreground; every other
		// subclass clears them.
		if ( !(this instanceof adInterstitial) )
			amClearAds();
	}
	
}
