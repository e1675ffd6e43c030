/*
 * Keeps a single instance that supplies delegates with a folder of unpacked house-ad files. One
 * second after construction it loads the stored ad version and registers with adXmlManager. It
 * then either points delegates at the folder unpacked earlier or unpacks the zip bundled in the
 * app's assets. When the XML config arrives through axeOnReciveAd, the parsed version and flags
 * decide whether to download a new zip, hide the house ad or reuse the current folder. Downloads
 * return through addOnDownloadResponse and are saved, md5-checked and unzipped on a worker thread.
 * The static _pathBk and a corrupt flag in SharedPreferences are shared across these steps.
 */
package com.meltetra.qmad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.meltetra.qmad.adutil.adAssertManifest;
import com.meltetra.qmad.adutil.adUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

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

public class adHouseManager implements adXmlManager.adXmlDelegate,adDownloadManager.adDowloadDelegate{
	
	/**
	 * Outcomes for ahmParserXml: download a new zip, reuse the local folder (the default branch),
	 * or tell delegates to hide the house ad.
	 */
	private static final int PROCESS_DONWLOAD 	= 1;
	private static final int NO_PROCESS_DONWLOAD = -1;
	private static final int DO_NOTHING			= 0;
	/**
	 * Used both as the SharedPreferences file name and as the key inside it; the same holds for
	 * the other two keys.
	 */
	private static final String AD_HOUSE_VERSION_STO = "ahm_ADHOUSE_VERSION_STO_float";
	/**
	 * When true, the next parsed config forces a download whatever its version.
	 */
	public static final String AD_HOUSE_CORRUPT_STO = "ahm_ADHOUSE_CORRUPT_STO";
	/**
	 * Holds the app version for which the bundled zip was last unpacked, so the bundle is unpacked
	 * once per app version.
	 */
	private static final String AD_HOUSE_FRIST_ENTRY_STO = "ahm_AD_HOUSE_FRIST_ENTRY_STO_new";
	
	/**
	 * Starts from the set or default version, is replaced by the stored value in axmSetup, and
	 * only rises in ahmParserXml.
	 */
	private float _ahmVersion;
	
	private CopyOnWriteArrayList<adHouseDelegate> _targets;
	private Context _ctx;
	private String _md5;
	private String _zip;
	private String _defaultAd;
	/**
	 * Folder of ads ready to show; null means none is ready yet, and ahmPushTarget only calls back
	 * a new delegate when it is set.
	 */
	private static String _pathBk;
	private static adHouseManager __sharedAdHouseManager;
	
	
	/**
	 * A value of -1 means unset, which makes axmSetup fall back to adUtil's default version.
	 */
	private float __houseAdVersion;
	private String __adVersion;
	private String __zipName;
	private String __hdZipName;
	private boolean __adCustomOn;
	
	private adHouseManager (Context inCtx){
		_ctx  = inCtx;
		__zipName = null;
		__hdZipName = null;
		__adVersion = adUtil.auGetBundleAppVersion(_ctx);
		__houseAdVersion = -1;
		__adCustomOn = true;
		adHouseManager._pathBk = null;
		_targets = new CopyOnWriteArrayList<adHouseManager.adHouseDelegate>();
		
		// The one-second delay lets callers use the setters right after ahmSharedManager, before
		// axmSetup reads them on the timer thread.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				axmSetup();
			}
		}, 1000);
	}
	
	/**
	 * Only the context passed on the first call is kept; later contexts are ignored.
	 */
	public static adHouseManager ahmSharedManager (Context inCtx){
		if (adHouseManager.__sharedAdHouseManager == null) adHouseManager.__sharedAdHouseManager = new adHouseManager(inCtx);
		return adHouseManager.__sharedAdHouseManager;
	}
	
	public void setQmAdVersion (String vs){
		__adVersion = vs;
	}
	
	public void setQmAdDefaultZipName (String vs){
		__zipName = vs;
	}
	
	public void setQmAdDefaultHdZipName (String vs){
		__hdZipName = vs;
	}
	
	public void setQmAdHouseAdVersion (float vs){
		__houseAdVersion = vs;
	}
	
	public void setQmAdCustom (boolean vs){
		__adCustomOn = vs;
	}
	
	public String getQmAdVersion (){
		return __adVersion;
	}
	
	public String getQmAdDefaultZipName (){
		// Non-Portuguese devices get an "EN" name. With __zipName "banner.zip" and language "en"
		// the result is "bannerEN.zip", while "pt" gives "banner.zip". A name that does not split
		// into exactly two parts at dots keeps the earlier default.
		String defaultZip = "adsEN.zip";
		if(adUtil.auSystemLangage().compareTo("pt")==0)defaultZip = "ads.zip";
		if(__zipName!=null){
			if(adUtil.auSystemLangage().compareTo("pt")!=0){
				String[] tmpSlip = __zipName.split("\\.");
				if(tmpSlip.length==2){
					defaultZip = tmpSlip[0]+"EN."+tmpSlip[1];
				}
			}else{
				defaultZip = __zipName;
			}
		}
		
		// On tablets a set HD name replaces the phone name under the same language rule.
		if(adUtil.auIsTablet(_ctx)){
			if(__hdZipName!=null){
				if(adUtil.auSystemLangage().compareTo("pt")!=0){
					String[] tmpSlip = __hdZipName.split("\\.");
					if(tmpSlip.length==2){
						defaultZip = tmpSlip[0]+"EN."+tmpSlip[1];
					}
				}else{
					defaultZip = __hdZipName;
				}
			}
		}
		
		//check if exists else set default
		if(!adUtil.auAssetExistis(_ctx, defaultZip))defaultZip="ads.zip";
		// Only in debug builds does a missing chosen asset raise an assertion.
		if (adUtil.DEBUG(_ctx)) {
			adUtil.auAssert(adUtil.auAssetExistis(_ctx, defaultZip), "O arquivo de zip default \""+defaultZip+"\" n\u00e3o foi inserido no bundle do app!");
		}
		return defaultZip;
	}
	
	public float getQmAdHouseAdVersion (){
		return __houseAdVersion;
	}
	
	public boolean isAdCustomOn (){
		return __adCustomOn;
	}
	
	private void axmSetup (){
		// The stored float wins over both the set and the default version, because it is read next
		// with this value as the fallback.
		_ahmVersion = __houseAdVersion < 0 ? adUtil.auGetQmAdDefaultHouseAdVersion(_ctx) : __houseAdVersion;
		SharedPreferences sp = _ctx.getSharedPreferences(AD_HOUSE_VERSION_STO, Context.MODE_PRIVATE);
		_ahmVersion = sp.getFloat(AD_HOUSE_VERSION_STO, _ahmVersion);
		
		// A negative version marks the files corrupt, so the first config parsed will download.
		if(_ahmVersion<0){
			Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
			e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
			e.commit();
		}
		
		// From here on, config callbacks from adXmlManager drive ahmParserXml.
		adXmlManager.adxSharedManager(_ctx).axmPushTarget (this);
		
		sp = _ctx.getSharedPreferences(adHouseManager.AD_HOUSE_FRIST_ENTRY_STO, Context.MODE_PRIVATE);
		String str = sp.getString(adHouseManager.AD_HOUSE_FRIST_ENTRY_STO, null);
		// If the bundle was already unpacked for this app version, delegates get the existing
		// folder after another second. That path does not set _pathBk, so delegates pushed later
		// are not called back until something else sets it.
		if(str!=null && str.compareTo(this.getQmAdVersion())==0)
		{
			//load last ads
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					String tmpPath = adUtil.auGetPathToDocumentsFolder(_ctx)+"/adHouse/";
					for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
						iterator.next().ahmOnAdAvailable(tmpPath);
					}
				}
			}, 1000);
		}else{
			ahmLoadFromBuddle();
		}
	}
	
	private void ahmLoadFromBuddle ()
	{
		// Runs on its own thread because it deletes, copies and unzips files.
		Thread t = new Thread (new Runnable() {
			
			public void run() {
				String tmpPath = adUtil.auGetPathToDocumentsFolder(_ctx)+"adHouse/";
				String tmpSrcBuff = tmpPath+"banner.zip";
				String tmpSrcFile = getQmAdDefaultZipName();
				
				// The whole folder is removed first, so any ads downloaded before are dropped in
				// favour of the bundled zip.
				if (adUtil.auFileExistis(tmpPath)){
					adUtil.auDeleteFile (tmpPath);
				}
				adUtil.auCopyToFile(tmpSrcBuff, tmpSrcFile, _ctx);
				
				// If the asset could not be copied, adAssertManifest raises an exception naming
				// the expected asset.
				if (!adUtil.auFileExistis(tmpSrcBuff)) adAssertManifest.aamRunException("Coloque na pasta assets do app o aquivo default de propaganda "+ tmpSrcFile);
				
				if (adUtil.auDiscompatZipFileToDir(tmpPath, tmpSrcBuff))
				{
					adHouseManager._pathBk = tmpPath;
					for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
						iterator.next().ahmOnAdAvailable(adHouseManager._pathBk);
					}
					
					// The app version is recorded only after a successful unzip, so a failed unzip
					// is retried on the next start.
					Editor e = _ctx.getSharedPreferences(adHouseManager.AD_HOUSE_FRIST_ENTRY_STO, Context.MODE_PRIVATE).edit();
					e.putString(adHouseManager.AD_HOUSE_FRIST_ENTRY_STO, getQmAdVersion());
					e.commit();
				}else{
					adUtil.auLog(_ctx, "adHouseManager", "[adHouse ahmLoadFromBuddle] - can't unzip file");
					Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
					e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
					e.commit();
				}
			}
		});
		t.start();
	}
	public void ahmPushTarget (adHouseManager.adHouseDelegate inAhmTarget)
	{
		_targets.add(inAhmTarget);
		// A delegate that subscribes after ads are ready is called at once, on the caller's
		// thread.
		if (adHouseManager._pathBk != null){
			adUtil.auLog(_ctx, "adHouseManager", "ahmPushTarget ahmOnAdAvailable:"+adHouseManager._pathBk);
			inAhmTarget.ahmOnAdAvailable(adHouseManager._pathBk);
		}
	}
	public void ahmPopTarget (adHouseManager.adHouseDelegate inAhmTarget)
	{
		_targets.remove(inAhmTarget);
	}
	private void ahmParserXml (String data)
	{
		int setProcess = NO_PROCESS_DONWLOAD;
		// Cleared first so a delegate pushed while the config is handled is not handed a folder
		// that may be replaced.
		adHouseManager._pathBk = null;
		
		InputSource inputSource = new InputSource (new StringReader (data));
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the downloaded xml
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		try {
			final DocumentBuilder builder = f.newDocumentBuilder();
			final Document document = builder.parse(inputSource);
			final XPathFactory factory = XPathFactory.newInstance();
			final XPath xpath = factory.newXPath();
			
			// An empty or non-numeric version makes Float.valueOf throw NumberFormatException. The
			// generic catch then falls back to the local folder.
			float tmpVersion = Float.valueOf((String)xpath.evaluate("/meltetraAdSystem/info/versaoHouseAd", document, XPathConstants.STRING));
			Editor e;
			
			SharedPreferences spTmpFileCurrupted = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE);
			boolean tmpFileWasCorrup = spTmpFileCurrupted.getBoolean(AD_HOUSE_CORRUPT_STO, false);
			// The corrupt flag forces a download and is cleared as soon as it is read, so one
			// failure triggers one forced retry.
			if(tmpFileWasCorrup){
				setProcess = PROCESS_DONWLOAD;
				e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
				e.putBoolean(AD_HOUSE_CORRUPT_STO, false);
				e.commit();
			}
			
			// A version of 0 hides the house ad even if the flag above asked for a download. With
			// a stored 2.0, a config of 3.0 downloads and stores 3.0. A config of 2.0 without the
			// flag reuses the local folder.
			if(tmpVersion==0)
			{
				setProcess = DO_NOTHING;
			}else if (tmpVersion>_ahmVersion) {
				_ahmVersion = tmpVersion;
				setProcess = PROCESS_DONWLOAD;
			}
			// The new version is saved before the download finishes; a failed download sets the
			// corrupt flag instead, so the next parse still downloads.
			e = _ctx.getSharedPreferences(AD_HOUSE_VERSION_STO, Context.MODE_PRIVATE).edit();
			e.putFloat(AD_HOUSE_VERSION_STO, _ahmVersion);
			e.commit();
			adUtil.auLog(_ctx, "adHouse", "versao:"+_ahmVersion);
			
			String tmpAdCutom = (String)xpath.evaluate("/meltetraAdSystem/info/adCustom", document, XPathConstants.STRING);
			// "1" turns custom ads on and any other integer turns them off. An empty value leaves
			// the setting unchanged, and non-numeric text throws into the generic catch.
			if(tmpAdCutom.length()>0) __adCustomOn = Integer.parseInt(tmpAdCutom)==1;
			adUtil.auLog(_ctx, "adHouse", "adCustom:"+__adCustomOn);
			
			_defaultAd = (String)xpath.evaluate("/meltetraAdSystem/houseads/default", document, XPathConstants.STRING);
			adUtil.auLog(_ctx, "adHouse", "bannerAdDefaultLang:"+_defaultAd);
			// If a housead has a regiao equal to the device language, that region is used. For
			// "es" with no such entry, the text of the default element stays.
			String tmpRegion = (String)xpath.evaluate("/meltetraAdSystem/houseads/housead[@regiao='"+amGetCurrentLanguage()+"']/@regiao", document, XPathConstants.STRING);
			if(tmpRegion.length()>0)
				_defaultAd = tmpRegion;
			adUtil.auLog(_ctx, "adHouse", "bannerAdLang:"+ _defaultAd);
			
			// The md5 is compared as-is in ahmOnReciveData, so its case must match the string
			// auMd5FromFile returns.
			_md5 = ((String)xpath.evaluate("/meltetraAdSystem/houseads/housead[@regiao='"+amGetDefaultLanguage()+"']/md5", document, XPathConstants.STRING)).toUpperCase();
			adUtil.auLog(_ctx, "adHouse", "md5:"+_md5);
			_zip = (String)xpath.evaluate("/meltetraAdSystem/houseads/housead[@regiao='"+amGetDefaultLanguage()+"']/zip", document, XPathConstants.STRING);
			adUtil.auLog(_ctx, "adHouse", "zip:"+_zip);
			
			switch (setProcess) {
			case PROCESS_DONWLOAD:
				ahmProcess();
				break;
			case DO_NOTHING:
				for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
					iterator.next().ahmOnHideHouseAd();
				}
				break;
			default:
				adHouseManager._pathBk = adUtil.auGetPathToDocumentsFolder(_ctx)+"/adHouse/";
				for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
					iterator.next().ahmOnAdAvailable(adHouseManager._pathBk);
				}
				break;
			}
			
		} 
		catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
			axeOnReciveAdError();
		}
	}
	
	private void ahmProcess ()
	{
		// The result comes back through addOnDownloadResponse.
		adDownloadManager.admDownloadUrl(_zip, this);
	}
	
	private void ahmOnReciveData (final InputStream data)
	{
		// Saving, hashing and unzipping run off the caller's thread. Each failure sets the corrupt
		// flag and falls back through axeOnReciveAdError to the existing folder.
		Thread t = new Thread (new Runnable() {
			
			public void run() {
				String tmpPath = adUtil.auGetPathToDocumentsFolder(_ctx)+"/adHouse/";
				String tmpFile = tmpPath+"banner.zip";
				if (!adUtil.auFileExistis(tmpPath))
				{
					adUtil.auCreateDiretory(tmpPath);
				}
				
				if (!adUtil.auSaveFile(tmpFile, data))
				{
					adUtil.auLog(_ctx, "adHouseManager", "[adHouse ahmOnReciveData] - can't save file");
					Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
					e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
					e.commit();
					
					axeOnReciveAdError();
				}else if (adUtil.auMd5FromFile(tmpFile).compareTo(_md5)!=0)
				{
					// The mismatching file is deleted before the fallback so it is never unpacked.
					adUtil.auDeleteFile(tmpFile);
					adUtil.auLog(_ctx, "adHouseManager", "[adHouse ahmOnReciveData] - wrong md5");
					Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
					e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
					e.commit();
					
					axeOnReciveAdError();
				}
				else if (adUtil.auDiscompatZipFileToDir(tmpPath, tmpFile))
				{
					adHouseManager._pathBk = tmpPath;
					for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
						iterator.next().ahmOnAdAvailable(adHouseManager._pathBk);
					}
				}else{
					adUtil.auLog(_ctx, "adHouseManager", "[adHouse ahmOnReciveData] - can't unzip file");
					Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
					e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
					e.commit();
					
					axeOnReciveAdError();
				}
			}
		});
		t.start();
		
	}
	/**
	 * Returns the region chosen during the last parse, which is null before any config has been
	 * parsed.
	 */
	protected String amGetDefaultLanguage()
	{
		return _defaultAd;
	}
	protected String amGetCurrentLanguage ()
	{
		return Locale.getDefault().getLanguage();
	}
	
	
	/*
	 * protocolo adXmlDelegate
	 */

	public void axeOnReciveAd(String inXmlString) {
		ahmParserXml (inXmlString);
	}

	public void axeOnReciveAdError() {
		// Points delegates at the local adHouse folder whatever it holds, so a failed update keeps
		// showing the ads already there.
		adHouseManager._pathBk = adUtil.auGetPathToDocumentsFolder(_ctx)+"/adHouse/";
		for (Iterator<adHouseManager.adHouseDelegate> iterator =  _targets.iterator(); iterator.hasNext();){
			iterator.next().ahmOnAdAvailable(adHouseManager._pathBk);
		}
	}

	public void axeOnAppRotate() {
		// Every delegate is dropped, so views must push themselves again after rotation.
		_targets.clear();
	}

	/*
	 * protocolo adDowloadDelegate
	 */
	public void addOnDownloadResponse(int inErrorCode,
			InputStream inStream) {
		// Zero means success; any other code counts as a failed download.
		if (inErrorCode == 0){
			ahmOnReciveData (inStream);
		}else
		{
			adUtil.auLog(_ctx, "adHouseManager", "can't download file:"+_zip);
			Editor e = _ctx.getSharedPreferences(AD_HOUSE_CORRUPT_STO, Context.MODE_PRIVATE).edit();
			e.putBoolean(AD_HOUSE_CORRUPT_STO, true);
			e.commit();
			
			axeOnReciveAdError();
		}
	}


	
	/*
	 * protocol
	 */
	
	public interface adHouseDelegate
	{
		public void ahmOnAdAvailable (String inPathToAd);
		public void ahmOnHideHouseAd (); 
	}


	public void axeApplicationDidBecomeActive() {
		// With this cleared, delegates pushed later wait for the next ready notice instead of
		// being called at once.
		adHouseManager._pathBk = null;
	}

	public void axeApplicationGoingToForeground() {
	}
	
}
