/*
 * Fetches, caches and hands out an ad-control XML document to registered listeners, as one
 * process-wide instance that also follows activity lifecycle events. Setup reads the stored reload
 * deadline, version and mirror URL list. After a delay it either downloads fresh XML, when the
 * deadline has passed or is unset, or replays the copy kept in a private file. Downloads go
 * through adDownloadManager, which calls back addOnDownloadResponse; a good body is parsed for a
 * reload interval in minutes, a version and a URL list, all persisted, then passed to every
 * listener. Failures notify listeners and retry after a minute, stepping through the stored URLs,
 * with work running on Timer threads that share the fields below.
 */
package com.meltetra.qmad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meltetra.qmad.adutil.adAssertManifest;
import com.meltetra.qmad.adutil.adUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class adXmlManager implements adDownloadManager.adDowloadDelegate, ActivityLifecycleCallbacksCompat{
	
	/**
	 * Base URL used until setQmAdBaseUrl supplies another, and the fallback when
	 * axmProcessDownload receives null.
	 */
	private static String DEFAULT_SERVER_BASEURL = "http://ads.example";
	
	/**
	 * The first two keys each name both a SharedPreferences file and the entry inside it; the last
	 * two name private files in app storage.
	 */
	private static final String TIME_BEFORE_RELOAD_STO = "axm_TIME_BEFORE_RELOAD_STO";
	private static final String AD_VERSION_STO = "axm_AD_VERSION_STO";
	private static final String URLS_STO = "axm_URLS_STO";
	private static final String XML_STO = "axm_XML_STO";
	
	/**
	 * Callbacks: XML on a fresh download or cached replay, an error on a failed download, and
	 * lifecycle notices for start, destroy and pause.
	 */
	public interface adXmlDelegate{
		public abstract void axeOnReciveAd(String inXml);
		public abstract void axeOnReciveAdError();
		public abstract void axeApplicationDidBecomeActive();
		public abstract void axeOnAppRotate();
		public abstract void axeApplicationGoingToForeground();
	}
		
	/**
	 * Epoch milliseconds after which the XML should be downloaded again; -1 when nothing is
	 * stored, and onErrorProcessing sets 0 to force a download.
	 */
	private long _reloadDate;
	/**
	 * Copy-on-write so Timer threads can iterate while callers push or pop targets.
	 */
	private CopyOnWriteArrayList<adXmlDelegate> _targets;
	private String _version;
	/**
	 * Mirror base URLs from the last parsed XML; the first is preferred for downloads and the rest
	 * are tried in order after failures.
	 */
	private Vector<String> _urls;
	/**
	 * Set by onActivityStarted and onActivityResumed; once true it cancels the delayed processing
	 * from setup and onErrorProcessing and enables the start, resume and destroy notifications.
	 */
	private boolean _applicationDidBecomeActive = false;
	private boolean _appSetup = false;
	/**
	 * Each timer field is non-null while its task is pending, so a second request of the same kind
	 * is dropped rather than queued.
	 */
	private Timer _processDownErrorTimer = null;
	private Timer _activityResumedTimer = null;
	private Timer _processTimer = null;
	
	/**
	 * Last XML delivered, replayed to targets added later; cleared at the start of each axmProcess
	 * and on pause.
	 */
	private String _xmlBk;
	private Context _ctx;
	
	private static adXmlManager __sharedAdManager = null;
	private String _oldBaseUrl;
	
	/**
	 * The constructor does not run axmSetup; only a later adxSharedManager call with assetManifest
	 * true does.
	 */
	private adXmlManager(Context ctx){
		_ctx=ctx;
		_xmlBk = null;
		_targets = new CopyOnWriteArrayList<adXmlDelegate>();
		__appName = null;
		__baseUrl = DEFAULT_SERVER_BASEURL;
	}
	
	private String __appName;
	private String __baseUrl;
	
	public static adXmlManager adxSharedManager(Context ctx){
		return adxSharedManager(ctx, true);
	}
	
	/**
	 * The first call only constructs the instance; a later call with assetManifest true runs
	 * aamAppAsset and axmSetup, which acts only once because of _appSetup.
	 */
	public static adXmlManager adxSharedManager(Context ctx, boolean assetManifest){
		if (__sharedAdManager == null){
			__sharedAdManager = new adXmlManager(ctx);
		}
		else{
			if (assetManifest){
				adAssertManifest.aamAppAsset(ctx);
				__sharedAdManager.axmSetup();		
			}
		}
		return __sharedAdManager;
	}
	
	public void setQmAdAppName(String appName){
		if(appName == null){
			if (adUtil.DEBUG(_ctx))
				adUtil.auLog(_ctx, "qmAdLib", "setQmAdAppName = NULL");
		}
		else
			__appName = appName;
	}
	
	public void setQmAdBaseUrl(String url){
		if(url == null){
			if (adUtil.DEBUG(_ctx))
				adUtil.auLog(_ctx, "qmAdLib", "setQmAdBaseUrl = NULL");
		}
		else
			__baseUrl = url;
	}
	
	public String getQmAdAppName(){
		// Falls back to the bundle name, looked up on every call, until an app name is set.
		return __appName == null ? adUtil.auGetBundleAppName(_ctx) : __appName;
	}
	
	public String getQmAdBaseUrl(){
		return __baseUrl;
	}
	
	private void axmSetup(){
		if (_appSetup)
			return;
		
		_appSetup = true;

		SharedPreferences ax_timeSto = _ctx.getSharedPreferences(TIME_BEFORE_RELOAD_STO, 0);
		this._reloadDate = ax_timeSto.getLong(TIME_BEFORE_RELOAD_STO, -1);
		
		SharedPreferences ax_versionSto = _ctx.getSharedPreferences(AD_VERSION_STO, 0);
		this._version = ax_versionSto.getString(AD_VERSION_STO, null);
		
		// load returns an empty vector, not null, when nothing usable is stored.
		_urls = adXmlManager.this.load();
		
		// Starts processing if no activity has become active in the meantime
		Timer timer1 = new Timer();
		// The 3 s delay lets an activity start first; if one has, the lifecycle callbacks drive
		// processing instead.
		timer1.schedule(new TimerTask(){
			@Override
			public void run() {
				if (!_applicationDidBecomeActive){
					adUtil.auLog(_ctx, "adXmlManager", "axmSetup - axmProcess()");
					axmProcess();
				}
			}
		}, 3000);
	}
	
	private void axmProcess(){
		_xmlBk = null;
		
		// Despite the name this is in milliseconds: a deadline 120000 ms ahead logs 120. Both -1
		// and 0 lead to the download branch.
		final long secondsUtilReloadXml;
		Date now = new Date();
		
		if (_reloadDate > 0)
			secondsUtilReloadXml = _reloadDate - now.getTime();
		else
			secondsUtilReloadXml = -1;
		
		adUtil.auLog(_ctx, "adXmlManager", "secondsUtilReloadXml:"+(secondsUtilReloadXml/1000));
		
		if (secondsUtilReloadXml <= 0){
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					String url = getQmAdBaseUrl();
					// A stored mirror takes precedence over the configured base URL.
					if (_urls != null && _urls.size() > 0)
						url = _urls.firstElement();
					else { 
						if (adUtil.DEBUG(_ctx))
							adUtil.auLog(_ctx, "qmAdLib", "O link base de download do xml de controle da propaganda atual é:"+url+" . Para modifica-lo basta chamar o setQmAdBaseUrl com o valor da nova base url.");
					}
						
					if (url.substring(url.length()-1).compareTo("/")==0)
						url = url.substring(0, url.length()-1);
					
					// The download starts about 11 s after axmProcess (1 s outer delay plus 10 s);
					// it is skipped while another process task is pending.
					if (_processTimer == null){
						final String tmpUrl = url;
						_processTimer = new Timer();
						_processTimer.schedule(new TimerTask(){
							@Override
							public void run(){
								axmProcessDownload(tmpUrl);
								_processTimer = null;
							}
							
						}, 10000);
					}
				}
			}, 1000);
		}
		else{
			if (_processTimer == null){
				_processTimer = new Timer();
				_processTimer.schedule(new TimerTask(){
	    			@Override
	    			public void run(){
	    				// Cleared before the work, so a later axmProcess can schedule again even
	    				// if this run fails.
	    				_processTimer = null;
	    				String XML = loadXml();
	    				// loadXml returns an empty string when nothing is stored, so the length
	    				// test treats that as missing and the error path forces a download.
	    				if (XML != null && XML.length()>7){
	    					_xmlBk = XML;
			    			adUtil.auLog(_ctx, "adXmlManager", "axmProcess axeOnReciveAd");
			    			Iterator<adXmlDelegate> iterator = _targets.iterator();
			    			while (iterator.hasNext()){
			    				adXmlDelegate target = iterator.next();
			    				target.axeOnReciveAd(XML);
			    			}
	    				}
	    				else{
	    					onErrorProcessing();
	    					adUtil.auLog(_ctx, "adXmlManager", "axmProcess error!");
	    				}
	    					
	    			}
				}, 3000);
			}
		}
	}
	
	/**
	 * Retries after 3 s unless an activity is active; zeroing _reloadDate in memory sends
	 * axmProcess down the download branch.
	 */
	private void onErrorProcessing(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				if (!_applicationDidBecomeActive){
					adUtil.auLog(_ctx, "adXmlManager", "onErrorProcessing");
					_reloadDate = 0;
					axmProcess();
				}
			}
		}, 3000);
	}
	
	
	private void axmProcessDownload(String baseUrl){
		if (baseUrl == null){
			baseUrl = DEFAULT_SERVER_BASEURL;
			if (adUtil.DEBUG(_ctx))
				adUtil.auLog(_ctx, "qmAdLib", "O link base de download do xml de controle da propaganda atual é:"+DEFAULT_SERVER_BASEURL+" . Para modifica-lo basta chamar o setQmAdBaseUrl com o valor da nova base url.");
		}
		
		final String appName = getQmAdAppName();
		// Remembered so the failure handler can locate this URL in _urls and pick the next one.
		_oldBaseUrl = baseUrl; 
		String url = baseUrl+"/"+appName+(adUtil.auIsTablet(_ctx)?"/qmadandhd.xml":"/qmadand.xml");
		adDownloadManager.admDownloadUrl(url, this);
	}
	
	/**
	 * Removing first keeps a target that is pushed twice only once; a new target gets any cached
	 * XML at once, on the caller's thread.
	 */
	public void axmPushTarget(adXmlDelegate inAxdTarget){
		axmPopTarget(inAxdTarget);
		
		_targets.add(inAxdTarget);
		
		if (_xmlBk != null){
			adUtil.auLog(_ctx, "adXmlManager", "axmPushTarget axeOnReciveAd:"+_xmlBk);
			inAxdTarget.axeOnReciveAd(_xmlBk);
		}
	}
	
	public void axmPopTarget(adXmlDelegate inAxdTarget){
		_targets.remove(inAxdTarget);
	}
	
	/**
	 * The raw XML is stored and persisted before any check, so loadXml later replays it even if it
	 * fails validation; _urls is emptied before refilling.
	 */
	private boolean axmParseXml(String inXml){
		adUtil.auLog(_ctx, "adXmlManager", "xml:"+inXml);
		
		_xmlBk = inXml;
		saveXml(_xmlBk);
		
		if (_urls != null)
			_urls.removeAllElements();
		
		InputSource is = new InputSource(new StringReader(inXml));
		
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations so downloaded XML cannot pull in external entities
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder b;
		try {
			b = f.newDocumentBuilder();
			Document doc = b.parse(is);
			XPath xPath =  XPathFactory.newInstance().newXPath();
			String tmpReloadTimer = (String) xPath.evaluate("/meltetraAdSystem/info/reloadTimer", doc, XPathConstants.STRING);	
			
			// A non-empty numeric reloadTimer is required, otherwise the response counts as a
			// failure; "30" sets the deadline to now plus 30 minutes.
			if (tmpReloadTimer.length() > 0 && adUtil.auIsNumeric(tmpReloadTimer)){
				Calendar now = Calendar.getInstance();
				
				//quantidade de minutos que o xml deve demorar para ser recarregado:
				now.add(Calendar.MINUTE, Integer.parseInt(tmpReloadTimer));
				
				_reloadDate = now.getTime().getTime();
				adUtil.auLog(_ctx, "adXmlManager", "reloadTimer(min):"+tmpReloadTimer);
				
				SharedPreferences ax_timeSto = _ctx.getSharedPreferences(TIME_BEFORE_RELOAD_STO, 0);
				SharedPreferences.Editor ed = ax_timeSto.edit();
				ed.putLong(TIME_BEFORE_RELOAD_STO, _reloadDate);
				ed.commit();
				
				// XPath STRING evaluation yields an empty string when the element is absent.
				_version = (String) xPath.evaluate("/meltetraAdSystem/info/versao", doc, XPathConstants.STRING);
				
				adUtil.auLog(_ctx, "adXmlManager", "versao:"+_version);
				SharedPreferences ax_versionSto = _ctx.getSharedPreferences(AD_VERSION_STO, 0);
				ed = ax_versionSto.edit();
				ed.putString(AD_VERSION_STO, _version);
				ed.commit();
				
				NodeList nodes = (NodeList) xPath.evaluate("/meltetraAdSystem/urls/url", doc, XPathConstants.NODESET);
				final int len = nodes.getLength();
				// URLs are kept in document order, which sets the failover order.
				for(int i=0; i<len; i++){
					_urls.addElement(nodes.item(i).getTextContent());
					adUtil.auLog(_ctx, "adXmlManager", "url:"+_urls.lastElement());
				}
				save(_urls);
				return true;
			}
			else{
				onErrorProcessing();
				return false;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			onErrorProcessing();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			onErrorProcessing();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			onErrorProcessing();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			onErrorProcessing();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the vector with Java serialization, replacing the previous file; errors are only
	 * printed.
	 */
	private void save(Vector<String> urls){
		try {
			FileOutputStream fout = _ctx.openFileOutput(URLS_STO ,Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(urls);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void saveXml(String xml){
		try {
			FileOutputStream fout = _ctx.openFileOutput(XML_STO ,Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(xml);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stored list, or an empty vector when the file is missing, holds null, or cannot
	 * be read.
	 */
	private Vector<String> load(){
		Vector<String> urls = new Vector<String>();
		File file = _ctx.getFileStreamPath(URLS_STO);
		if (file.exists()){
			try {
				
				FileInputStream fin = _ctx.openFileInput(URLS_STO);
				ObjectInputStream is = new ObjectInputStream(fin);
				Vector<String> tmpUrls = (Vector<String>)is.readObject();
				if (tmpUrls == null)
					return urls;
			    
				urls.addAll(tmpUrls);
		        is.close(); 
			}
			catch (StreamCorruptedException e) {
				e.printStackTrace();
		        
			}
			catch (IOException e) {
				e.printStackTrace();
		        
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
		        
			}
			catch (Exception e){
				e.printStackTrace();
				
			}
		}
		return urls;
	}
	
	/**
	 * Returns an empty string on any read failure or a stored null.
	 */
	private String loadXml(){
		String data = new String();
		
		try {
			FileInputStream fin = _ctx.openFileInput(XML_STO);
			ObjectInputStream is = new ObjectInputStream(fin);
			String tmpData = (String)is.readObject();

			if (tmpData == null)
				return data;
		    
			data = tmpData;
	        is.close(); 
		}
		catch (StreamCorruptedException e) {
			e.printStackTrace();
	        
		}
		catch (IOException e) {
			e.printStackTrace();
	        
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
	        
		}
		catch (Exception e){
			e.printStackTrace();
			
		}
		
		return data;
	}
	
	
	/**
	 * Lines are joined without terminators, so line breaks in the body are dropped; the reader
	 * uses the platform default charset.
	 */
	private String inputStreamToStr(InputStream data){
	    StringBuilder sb = new StringBuilder();
	    
	    try {
	        BufferedReader br = new BufferedReader(new InputStreamReader(data));
	 
	        String line = "";
	        while ((line = br.readLine()) != null)
	            sb.append(line);
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return (sb != null?sb.toString():null);

	}
	
	@Override
	public void addOnDownloadResponse(int inErrorCode, InputStream data) {
		
		// Any non-zero code is a failure: every listener is told, then a retry is scheduled for 60
		// s later.
		if (inErrorCode != 0){
			Log.e("adXmlManager", "REQUEST_FAILURE coloque o xml no link, possívelmente o erro é este.");
			Iterator<adXmlDelegate> iterator = _targets.iterator();
			while (iterator.hasNext()){
				adXmlDelegate target = iterator.next();
				target.axeOnReciveAdError();
			}
			
			// With no stored mirrors the same URL is retried.
			if (_urls.size() == 0){
				if (_processDownErrorTimer == null){
					_processDownErrorTimer = new Timer();
					_processDownErrorTimer.schedule(new TimerTask(){
		    			@Override
		    			public void run(){
		    				axmProcessDownload(_oldBaseUrl);
		    				_processDownErrorTimer = null;
		    			}
					}, 60000);
				}
				return;
			}
			
			// indexOf gives -1 when the failed URL is not a mirror, so the first mirror is tried
			// next. With mirrors [A, B], a failed A moves to B and a failed B wraps to A.
			final int nextUrlIdx = _urls.indexOf(_oldBaseUrl) + 1;
			
			if (nextUrlIdx >= _urls.size()){
				if (_processDownErrorTimer == null){
					_processDownErrorTimer = new Timer();
					_processDownErrorTimer.schedule(new TimerTask(){
		    			@Override
		    			public void run(){
		    				axmProcessDownload(_urls.elementAt(0));
		    				_processDownErrorTimer = null;
		    			}
					}, 60000);
				}
				return;
			}
			
			adUtil.auLog(_ctx, "adXmlManager", "REQUEST_FAILURE try other url:"+_urls.elementAt(nextUrlIdx));
			
			// Only one retry may be pending; failures arriving meanwhile do not add another.
			if (_processDownErrorTimer == null){
				_processDownErrorTimer = new Timer();
				_processDownErrorTimer.schedule(new TimerTask(){
	    			@Override
	    			public void run(){
	    				axmProcessDownload(_urls.elementAt(nextUrlIdx));
	    				_processDownErrorTimer = null;
	    			}
				}, 60000);
			}
			return;
		}
		
		String XML = inputStreamToStr(data);
		// Bodies of 7 characters or fewer are errors and schedule a forced download.
		if (XML != null && XML.length()>7){
			
			// On a false result the listeners are not told.
			if (!axmParseXml(XML)){
				adUtil.auLog(_ctx, "adXmlManager", "axmParseXml error!");
				return;
			}
			
			adUtil.auLog(_ctx, "adXmlManager", "addOnDownloadResponse axeOnReciveAd");
			Iterator<adXmlDelegate> iterator = _targets.iterator();
			while (iterator.hasNext()){
				adXmlDelegate target = iterator.next();
				target.axeOnReciveAd(XML);
			}
		}
		else{
			onErrorProcessing();
			adUtil.auLog(_ctx, "adXmlManager", "inputStreamToStr error!");
		}
	}

	/**
	 * Resetting the flag means the onActivityStarted that follows does not send
	 * axeApplicationDidBecomeActive.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityCreated");
		_applicationDidBecomeActive = false;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityStarted");
		// Fires only when a start follows an earlier start or resume with no onActivityCreated in
		// between.
		if (_applicationDidBecomeActive){
			Iterator<adXmlDelegate> iterator = _targets.iterator();
			while (iterator.hasNext()){
				adXmlDelegate target = iterator.next();
				target.axeApplicationDidBecomeActive();
			}
		}
		_applicationDidBecomeActive = true;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityResumed");
		// Since onActivityStarted sets the flag, a normal start then resume reaches this branch; a
		// pending timer is cancelled so quick resumes collapse into one axmProcess after 5 s.
		if (_applicationDidBecomeActive){
			if (_activityResumedTimer != null){
				_activityResumedTimer.cancel();
				_activityResumedTimer.purge();
				_activityResumedTimer = null;
			}
			
			_activityResumedTimer = new Timer();
			_activityResumedTimer.schedule(new TimerTask(){
	    		@Override
	    		public void run(){
					axmProcess();
					_activityResumedTimer = null;
	    		}
			}, 5000);
		}
		_applicationDidBecomeActive = true;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityPaused");
		// Dropping the cache stops targets pushed later from getting the old XML before the next
		// axmProcess.
		_xmlBk = null;
		
		Iterator<adXmlDelegate> iterator = _targets.iterator();
		while (iterator.hasNext()){
			adXmlDelegate target = iterator.next();
			target.axeApplicationGoingToForeground();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityStopped");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivitySaveInstanceState");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (!_appSetup)
			return;
		
		adUtil.auLog(_ctx, "adXmlManager", "onActivityDestroyed");
		
		// Every target except adHouseManager instances is dropped, so those persist across
		// activities; the rest must push themselves again.
		Vector <adXmlDelegate> aToRemove = new Vector<adXmlManager.adXmlDelegate>();
		Iterator<adXmlDelegate> iterator = _targets.iterator();
		while (iterator.hasNext()){
			adXmlDelegate target = iterator.next();
			if (!(target instanceof adHouseManager)){
				aToRemove.add(target);
			}
		}
		_targets.removeAll(aToRemove);
		
		// Survivors hear axeOnAppRotate only when an activity has been active.
		if (_applicationDidBecomeActive){
			iterator = _targets.iterator();
			while (iterator.hasNext()){
				adXmlDelegate target = iterator.next();
				target.axeOnAppRotate();
			}
		}

	}
}
