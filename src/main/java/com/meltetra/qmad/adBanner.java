/*
 * Shows one rotating banner ad picked from AdMob, InMobi, Ubee and a house ad. amSetup builds a
 * four-slot _priority array, and amParserXml fills it and the _adAllowed bits from an XML config,
 * then calls amDisplayAd. amDisplayAd asks the inherited amGetPriority which network to use,
 * clears the current views, and then either creates that network's view on the UI thread or shows
 * the house ad, rescheduling itself with Timers. Network callbacks report back by setting
 * _adLoadError bits and scheduling retries, and a successful load hides the house ad.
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

public class adBanner extends adManager implements IMBannerListener, AdViewListener,
    adHouse.adHouseEventDelegate {
  /**
   * Static, so it is shared by every adBanner and adBannerSmall: create sets it to true,
   * createBannerSmall sets it to false, and the last call wins.
   */
  protected static boolean TABLET_ENABLED;

  private AdView _adAdMob;
  private IMBanner _adInMobi;
  private AdvertisementView _adUbee;
  protected adHouse _adHouse;
  
  /**
   * Holds the last visibility asked for, so views created later by the load methods start in the
   * same shown or hidden state.
   */
  private int _visibility = View.VISIBLE;
  
  /**
   * Only the timer held here is cancelled by amClearAds; the retry timers made in the failure
   * callbacks are not stored anywhere.
   */
  private Timer _reloadTimer;

  protected adBanner(final Point pt, final Activity ctx) {
    super(pt, ctx);
  }

  // Creates a new instance of adBanner.
  public static adBanner create(final Activity ctx, final Point pt) {
    adBanner ads = new adBanner(pt, ctx);
    // Set before adsSet so the flag is already in place while the inherited setup runs.
    adBanner.TABLET_ENABLED = true;
    ads.adsSet();
    return ads;
  }
  
  /**
   * Static, so adBannerSmall hides it rather than overriding it; the load methods call
   * adBanner.getAdSize explicitly, so their layout size always comes from this tablet check.
   */
  public static adSize getAdSize(final Context ctx) {
    adSize ret = null;
    if (!adUtil.auIsTablet(ctx)) {
      ret = adAdmobUtil.getOptimalSize(AdSize.BANNER, ctx);
    } else {
      ret = adAdmobUtil.getOptimalSize(AdSize.LEADERBOARD, ctx);
    }
    return ret;
  }
  
  @Override
  public void setInMobiId(String anInMobiId) {
    super.setInMobiId(anInMobiId);
    // The SDK is initialised only when the inherited setter left a non-null id.
    if (_inMobiId != null)
      InMobi.initialize(_ctx, _inMobiId);
  }
  
  @Override
  public void setUbeeId(final String anUbeeId, final String anUbeeSecret,
      final String anUbeeDevId, final String anUbeeDevSecret) {
    super.setUbeeId(anUbeeId, anUbeeSecret, anUbeeDevId, anUbeeDevSecret);
    // Ubee is configured and initialised only when both the key and the secret are set; in debug
    // builds logging and the development environment are turned on.
    if ((_ubeeId != null) && (_ubeeSecret != null)) {
      UbeeOptions ubeeOptions = UbeeOptions.getInstance(_ctx);
      ubeeOptions.setAdsKey(_ubeeId, _ubeeSecret);
      if (adUtil.DEBUG(_ctx)) {
        ubeeOptions.setLogEnabled(true);
        ubeeOptions.setDevelopmentEnvironment(true);
      } else {
        ubeeOptions.setLogEnabled(false);
        ubeeOptions.setDevelopmentEnvironment(false);
      }

      Ubee.init(_ctx, ubeeOptions);
    }
  }

  /**
   * Resets all network views and builds the priority table with one slot per network plus a final
   * house-ad slot, then creates the house ad.
   */
  protected void amSetup() {
    super.amSetup();
    adUtil.auLog(_ctx, "adBanner", "amSetup vertion:3.0");
    adAssertManifest.aamAssertManifestApplicationAdmob(_ctx);
    adAssertManifest.aamAssertManifestApplicationInmobi(_ctx);
    _reloadTimer = null;
    
    // three networks plus the house ad, which takes the last slot
    _priorityCount = 3+1;
    
    _priority = new int[_priorityCount];
    // The house slot defaults to 1 until amParserXml overwrites it from the XML.
    _priority[_priorityCount-1] = 1;
    
    _adAdMob = null;
    _adInMobi = null;
    _adUbee = null;
    _adHouse = null;
    
    // The house ad is created here and never cleared by amClearAds, so the callbacks that call
    // ahShowAd and ahHiddenAd on it rely on this step.
    loadAdHouse();
  }
  
  void amMakeRect(final Point pt) {
  }
  
  void amClearAds() {
    // Cancelling first stops a pending reload from calling amDisplayAd again after the views are
    // cleared.
    if (_reloadTimer != null) {
      _reloadTimer.cancel();
      _reloadTimer.purge();
      _reloadTimer = null;
    }
    if (_adAdMob != null)
      unloadAdmob();
    if (_adInMobi != null)
      unloadInMobi();
    if (_adUbee != null)
      unloadUbee();
  }
  
  // @brief Sets the position.
  // @param x - x position.
  // @param y - y position.
  public void setPosition(final int x, final int y) {
    super.setPosition(x, y);
    // The house ad is positioned separately because it is a view of its own.
    if (_adHouse != null)
      _adHouse.setPosition(x, y);
  }

  // @breif Show the ad.
  public void amShowAd() {
    // The field is set before posting to the UI thread so that a network view created in the
    // meantime also picks up the visible state.
    _visibility = View.VISIBLE;
    _ctx.runOnUiThread(new Runnable() {
      public void run() {
        if (_adAdMob != null) {
          _adAdMob.setVisibility(View.VISIBLE);
        }
        if (_adInMobi != null) {
          _adInMobi.setVisibility(View.VISIBLE);
        }
        if (_adHouse != null) {
          _adHouse.setVisibility(View.VISIBLE);
        }
        if (_adUbee != null) {
          _adUbee.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  // @breif hidden the ad.
  public void amHiddenAd() {
    _visibility = View.GONE;
    // if already installed then set visibilty
    _ctx.runOnUiThread(new Runnable() {
      public void run() {
        if (_adAdMob != null) {
          _adAdMob.setVisibility(View.GONE);
        }
        if (_adInMobi != null) {
          _adInMobi.setVisibility(View.GONE);
        }
        if (_adHouse != null) {
          _adHouse.setVisibility(View.GONE);
        }
        if (_adUbee != null) {
          _adUbee.setVisibility(View.GONE);
        }
      }
    });
  }
  
  protected AdSize getAdMobAdSize() {
    // get the target size corresponding to this device
    return adUtil.auIsTablet(_ctx) ? AdSize.LEADERBOARD : AdSize.BANNER;
  }
  
  protected int getInMobAdSize() {
    return adUtil.auIsTablet(_ctx) ? 11 : 15;
  }
  
  protected AdType getUbeeAdSize() {
    return adUtil.auIsTablet(_ctx) ? AdType.DISPLAY_BANNER_TABLET : AdType.DISPLAY_BANNER_SMALL;
  }
  
  // Check is showing the banner ad
  public boolean isShowing() {
    return (_visibility == View.VISIBLE);
  }
  
  /**
   * A null string does nothing. If an exception occurs, the fields read before it keep their new
   * values and amDisplayAd is not called.
   */
  void amParserXml(final String savedXml) {
    if (savedXml != null) {
      adUtil.auLog(_ctx, "adBanner", "amParserXml");
      InputSource is = new InputSource(new StringReader(savedXml));
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      DocumentBuilder b;
      Document doc;
      try {
        b = f.newDocumentBuilder();
        doc = b.parse(is);
        XPath xPath = XPathFactory.newInstance().newXPath();
        
        String filter = "";
        /////////////////////////////////////////////////////////////////////////////////////////
        filter = "/meltetraAdSystem/ads/adbanner/default";
        _defaultAd = (String) xPath.evaluate(filter, doc
            , XPathConstants.STRING);
        adUtil.auLog(_ctx, "adBanner", "bannerAdDefaultLang:" + _defaultAd);
        /////////////////////////////////////////////////////////////////////////////////////////
        {
          // If an ad element exists whose regiao matches the current language, that region
          // replaces the default taken from the default element.
          filter = "/meltetraAdSystem/ads/adbanner/ad" + 
              "[@regiao='" + amGetCurrentLanguage() + "']/@regiao";
          String tmpRegion = (String) xPath.evaluate( filter , doc, XPathConstants.STRING);
          // The XPath evaluates to an empty string when no element matches, which is why length is
          // tested rather than null.
          if (tmpRegion.length() > 0) {
            _defaultAd = tmpRegion;
          }
          adUtil.auLog(_ctx, "adBanner", "bannerAdLang:" + _defaultAd);
        }
        /////////////////////////////////////////////////////////////////////////////////////////
        filter = "/meltetraAdSystem/ads/adbanner/reloadTimerSec";
        String tmpReloadTimerSec = (String) xPath.evaluate( filter, 
            doc, XPathConstants.STRING);
        if (tmpReloadTimerSec.length() > 0) {
          // parseInt throws NumberFormatException on a non-numeric value, which the last catch
          // below prints, like the other parse errors. The same holds for each priority read.
          _reloadTimerSec = Integer.parseInt(tmpReloadTimerSec);
        } else {
          // 0 turns off the periodic reload in amDisplayAd.
          _reloadTimerSec = 0;
        }
        adUtil.auLog(_ctx, "adBanner", "reloadTimerSec:" + _reloadTimerSec);
        /////////////////////////////////////////////////////////////////////////////////////////
        {
          // Each network priority is read from the ad element for the default language; a missing
          // element yields 0.
          filter = "/meltetraAdSystem/ads/adbanner" 
              + "/ad" +
          		"[@regiao='" + amGetDefaultLanguage() + "']/admob";
          String tmpAdmobPriority = (String) xPath.evaluate( filter, 
              doc, XPathConstants.STRING);
          if (tmpAdmobPriority.length() > 0) {
            _priority[0] = Integer.parseInt(tmpAdmobPriority);
          } else {
            _priority[0] =  0;
          }
          // A priority above 0 sets the network's bit in _adAllowed; a bit is only ever added
          // here, never removed.
          if (_priority[0] > 0)
            _adAllowed |= kLoadedAdMob;
          adUtil.auLog(_ctx, "adBanner", "admob:" + _priority[0]);
        }
        {
          filter = "/meltetraAdSystem/ads/adbanner" 
              + "/ad" +
              "[@regiao='" + amGetDefaultLanguage()+ "']/inmobi";
          String tmpInmobi = (String) xPath.evaluate( filter, doc, 
              XPathConstants.STRING);
          if (tmpInmobi.length() > 0) {
            _priority[1] = Integer.parseInt(tmpInmobi);
          } else {
            _priority[1] = 0;
          }
          if (_priority[1] > 0)
            _adAllowed |= kLoadedAdInMob;
          adUtil.auLog(_ctx, "adBanner", "inmobi:" + _priority[1]);
        }
        {
          filter = "/meltetraAdSystem/ads/adbanner" 
              + "/ad" +
              "[@regiao='" + amGetDefaultLanguage()+ "']/ubee";
          String tmpUbee = (String) xPath.evaluate( filter, doc, 
              XPathConstants.STRING);
          if (tmpUbee.length() > 0) {
            _priority[2] = Integer.parseInt(tmpUbee);
          } else {
            _priority[2] = 0;
          }
          if (_priority[2] > 0)
            _adAllowed |= kLoadedAdUbee;
          adUtil.auLog(_ctx, "adBanner", "ubee:" + _priority[2]);
        }
        {
          filter = "/meltetraAdSystem/ads/adbanner" 
              + "/ad" +
              "[@regiao='" + amGetDefaultLanguage()+ "']/housead";
          String tmpHouseAd = (String) xPath.evaluate( filter, doc, XPathConstants.STRING);
          if (tmpHouseAd.length() > 0) {
            _priority[3] = Integer.parseInt(tmpHouseAd);
          } else {
            _priority[3] = 0;
          }
          if (_priority[3] > 0)
            _adAllowed |= kLoadedAdHouse;
          adUtil.auLog(_ctx, "adBanner", "housead:" + _priority[3]);
        }
        // Selection starts only after the whole table has been read.
        amDisplayAd();
      } catch (XPathExpressionException e) {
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
  
  void amDisplayAd() {
    // A non-negative result is treated as an index into _priority: 0 AdMob, 1 InMobi, 2 Ubee.
    final int tmpPriority = amGetPriority();
    adUtil.auLog(_ctx, "adBanner", "amDisplayAd priority:" + tmpPriority);
    // With no network the house ad is shown if enabled, and selection is retried after 10 seconds. This
    // timer is kept in _reloadTimer, so the next amClearAds cancels it. The other negative
    // results leave the current ads untouched.
    if (tmpPriority == kQM_STATUS_NO_NETWORK) {
      // Clears any running views and the reload timer before the house ad is shown.
      amClearAds();
      if (_priority[_priorityCount - 1] > 0) {
        _adHouse.ahShowAd();
      }
      _reloadTimer = new Timer();
      _reloadTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          amDisplayAd();
        }
      }, kQM_RELOAD_DELAY);
    } else if (tmpPriority == kQM_STATUS_DO_NOTHING) {
      // Do nothing
    } else if (tmpPriority == kQM_STATUS_NO_PRIORITY) {
      // Do nothing
    } else if (tmpPriority == kQM_STATUS_DIFFERENT_AD_IN_PRIORITY) {
      // Do nothing
    } else {
      amClearAds();
      // The house bit is added to the error copy, so the house ad never stops the "all failed"
      // test. Example: allowed = AdMob|InMobi|house and errors = AdMob|InMobi gives a copy equal
      // to _adAllowed.
      long tmpAdLoadError = _adLoadError;
      if ((_adAllowed & kLoadedAdHouse) == kLoadedAdHouse) {
        tmpAdLoadError |= kLoadedAdHouse;
      }
      if (tmpAdLoadError == _adAllowed) {
        // all ad error
        _adLoadError = 0;
        if (_priority[_priorityCount - 1] > 0) {
          _adHouse.ahShowAd();
        }
        // This retry uses the configured reload period, or 60 seconds when none is set.
        _reloadTimer = new Timer();
        _reloadTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            adUtil.auLog(_ctx, "adBanner", "reload ad - all ads failed");
            amDisplayAd();
          }
        }, _reloadTimerSec > 0 ? 
            _reloadTimerSec * 1000 :
            60*1000
        );
      } else {
        Random aGenerator = new Random();
        // nextInt(99)+1 yields 1..99, and the house slot acts as a percentage threshold. Example:
        // with a house priority of 25, values 1..25 show the house ad and 26..99 load the chosen
        // network. A priority of 0 always loads a network, and 99 or more always shows the house
        // ad.
        int tmpRdn = aGenerator.nextInt(99) + 1;
        if (tmpRdn > _priority[_priorityCount - 1]) {
          // Any index other than 0..2 loads nothing here.
          switch (tmpPriority) {
          case 0: {
            loadAdmob();
            adUtil.auLog(_ctx, "adBanner", "ADMOB");
          } break;
          case 1: {
            loadInMobi();
            adUtil.auLog(_ctx, "adBanner", "INMOBI");
            }break;
            case 2: {
              loadUbee();
              adUtil.auLog(_ctx, "adBanner", "UBEE");
              }break;
            default:
              break;
          }
        } else {
          if (_priority[_priorityCount - 1] > 0) {
            _adHouse.ahShowAd();
          }
        }
        // The periodic reload is set up only when reloadTimerSec is positive; otherwise only the
        // failure callbacks trigger another selection.
        if (_reloadTimerSec > 0) {
          _reloadTimer = new Timer();
          _reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              adUtil.auLog(_ctx, "adBanner", "reload ad");
              amDisplayAd();
            }
          }, _reloadTimerSec * 1000 );
        }
      }
    }
  }

  private void loadAdmob() {
    // An existing view is reused: unloadAdmob only hides it, so reloading just shows it again with
    // the current visibility.
    if (_adAdMob != null) {
      _ctx.runOnUiThread(new Runnable() {
        public void run() {
          _adAdMob.setVisibility(_visibility);
        }
      });
      _adLoaded |= kLoadedAdMob;
      adUtil.auLog(_ctx, "adBanner", "showAdmob");
    } else {
      adUtil.auLog(_ctx, "adBanner", "loadAdmob");
      _adLoaded |= kLoadedAdMob;
      // The AdMob error bit is cleared only when it is the sole allowed error bit set; the test
      // proves the bit is set, so the XOR turns it off.
      if ((_adLoadError & _adAllowed) == kLoadedAdMob) {
        _adLoadError ^= kLoadedAdMob;
      }
      _ctx.runOnUiThread(new Runnable() {
        public void run() {
          // The view is created on the UI thread, so _adAdMob stays null until this runnable runs.
          _adAdMob = new AdView(_ctx);
          
          AdSize tmpAdModAdSize = getAdMobAdSize();
          
          _adAdMob.setAdSize(tmpAdModAdSize);
          _adAdMob.setAdUnitId(_adMobId);
          _adAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
              onReceiveAd();
            }
            public void onAdFailedToLoad(int errorCode) {
              onFailedToReceiveAd(errorCode);
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLeftApplication() {
            }
          });
          _adAdMob.setBackgroundColor(Color.TRANSPARENT);
          _adAdMob.setId(1);
          final adSize as = adBanner.getAdSize(_ctx);
          // The view is sized with adBanner's static getAdSize, not the AdSize chosen above.
          amAddView(_adAdMob, as);
          
          AdRequest adRequest = null;
          // Now load an ad.
          if (adUtil.DEBUG(_ctx))    {
            adRequest = new AdRequest.Builder()
              .addTestDevice(adUtil.auDeviceUniqueIdentifier(_ctx))
              .build();
          } else
            adRequest = new AdRequest.Builder().build();
          _adAdMob.loadAd(adRequest);
          
          _adAdMob.setVisibility(_visibility);
        }
      });
    }
  }
  
  private void unloadAdmob() {
    // The view is hidden but kept, unlike the InMobi and Ubee views, which are removed and set to
    // null.
    if (_adAdMob != null) {
      _ctx.runOnUiThread(new Runnable() {
        public void run() {
          _adAdMob.setVisibility(View.GONE);
        }
      });
      adUtil.auLog(_ctx, "adBanner", "hideAdmob");
    }
    if ((_adLoaded & kLoadedAdMob) == kLoadedAdMob) {
      _adLoaded ^= kLoadedAdMob;
    }
  }
  
  public void onFailedToReceiveAd(final int arg1) {
    Log.e("adBanner", "admob onFailedToReceiveAd error:" + arg1);
    // The error bit counts toward the "all failed" test, and the retry timer is not stored, so
    // amClearAds does not cancel it.
    _adLoadError |= kLoadedAdMob;
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        amDisplayAd();
      }
    }, kQM_RELOAD_DELAY);
  }
  
  public void onReceiveAd() {
    adUtil.auLog(_ctx, "adBanner", "admob receive Ad");
    // A successful network load hides the house ad.
    _adHouse.ahHiddenAd();
  }
  
  private void loadInMobi() {
    // Nothing happens if a view already exists; only unloadInMobi resets it to null.
    if (_adInMobi == null) {
      adUtil.auLog(_ctx, "adBanner", "loadInMobi");
      _adLoaded |= kLoadedAdInMob;
      if ((_adLoadError & _adAllowed) == kLoadedAdInMob) {
        _adLoadError ^= kLoadedAdInMob;
      }
      
      _ctx.runOnUiThread(new Runnable() {
        public void run() {
          final adSize as = adBanner.getAdSize(_ctx);
          if (adUtil.DEBUG(_ctx)) {
            InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
          }
          _adInMobi = new IMBanner(_ctx, _inMobiId, getInMobAdSize());
          _adInMobi.setIMBannerListener(adBanner.this);
          _adInMobi.setBackgroundColor(Color.TRANSPARENT);
          _adInMobi.setId(256);
          // Layout params come from adBanner.getAdSize so the view matches the size used by
          // amAddView.
          _adInMobi.setLayoutParams(new LinearLayout.LayoutParams((int) as.width, (int) as.height));
          _adInMobi.loadBanner();
          amAddView(_adInMobi, as);
          _adInMobi.setVisibility(_visibility);
        }
      });
    }
  }

  private void unloadInMobi() {
    if (_adInMobi != null) {
      adUtil.auLog(_ctx, "adSquare", "unloadInMobi");
      // Removes the view by the same id that loadInMobi assigned to it.
      amRemoveAd(256);
      _adInMobi = null;
      if ((_adLoaded & kLoadedAdInMob) == kLoadedAdInMob) {
        _adLoaded ^= kLoadedAdInMob;
      }
    }
  }
  
  public void onDismissBannerScreen(IMBanner arg0) {

  }

  public void onLeaveApplication(IMBanner arg0) {

  }
  
  public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) {

  }
  
  /**
   * Same pattern as the AdMob failure: set the error bit and retry selection after
   * kQM_RELOAD_DELAY.
   */
  public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) {
    Log.e("adBanner", "inmobi onAdRequestFailed error:" + arg1);
    _adLoadError |= kLoadedAdInMob;
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        amDisplayAd();
      }
    }, kQM_RELOAD_DELAY);
  }
  
  /**
   * A successful InMobi load hides the house ad.
   */
  public void onBannerRequestSucceeded(IMBanner arg0) {
    adUtil.auLog(_ctx, "adBanner", "inmobi receive Ad");
    _adHouse.ahHiddenAd();
  }
  
  public void onShowBannerScreen(IMBanner arg0) {

  }
  
  private void loadUbee() {
    // Like loadInMobi, a view is created only when none exists; the loaded bit and the error check
    // run before the UI-thread work.
    if (_adUbee == null) {
      _adLoaded |= kLoadedAdUbee;
      if ((_adLoadError & _adAllowed) == kLoadedAdUbee) {
        _adLoadError ^= kLoadedAdUbee;
      }
      _ctx.runOnUiThread(new Runnable() {
        public void run() {
          adUtil.auLog(_ctx, "adBanner", "loadUbee");
          adSize as = adBanner.getAdSize(_ctx);
          _adUbee = new AdvertisementView(_ctx);
          _adUbee.setType(getUbeeAdSize());
          _adUbee.setAdListener(adBanner.this);
          _adUbee.setBackgroundColor(Color.TRANSPARENT);
          _adUbee.setId(65536);
          amAddView(_adUbee, as);
          _adUbee.loadAd();
          _adUbee.setVisibility(_visibility);
        }
      });
    }
  }
  
  private void unloadUbee() {
    if (_adUbee != null) {
      adUtil.auLog(_ctx, "adBanner", "unloadUbee");
      // Removes the view by the same id that loadUbee assigned to it.
      amRemoveAd(65536);
      _adUbee = null;
      if ((_adLoaded & kLoadedAdUbee) == kLoadedAdUbee) {
        _adLoaded ^= kLoadedAdUbee;
      }
    }
  }
  
  /**
   * Ubee failures follow the same pattern: set the error bit and retry after kQM_RELOAD_DELAY.
   */
  @Override
  public void onAdError(in.ubee.api.ads.AdView arg0, AdError arg1) {
    adUtil.auLog(_ctx, "adBanner", "ubee onAdRequestFailed error:" + arg1);
    _adLoadError |= kLoadedAdUbee;
    new Timer().schedule(new TimerTask() {
      @Override
      public void run() {
        amDisplayAd();
      }
    }, kQM_RELOAD_DELAY);
  }
  
  @Override
  public void onAdLeftApplication(in.ubee.api.ads.AdView arg0) {
  }
  @Override
  public void onAdViewReady(in.ubee.api.ads.AdView arg0) {
    adUtil.auLog(_ctx, "adBanner", "ubee receive Ad");
    _adHouse.ahHiddenAd();
  }
  
  protected void loadAdHouse() {
    // Created only once; the number passed is the house-ad variant, which adBannerSmall changes.
    if (_adHouse == null) {
      adUtil.auLog(_ctx, "adBanner", "loadAdHouse");
      _adHouse = adHouse.create(_ctx, _pos, 1);
      _adHouse.setDelegate(this);
    }
  }
  
  //--
  // called when an event is recived.
  //--
  @Override
  public void ahOnReciveEvent(String aName) {
  }
  
  // Shows the house ad once its page is loaded, unless a network ad is loaded.
  @Override
  public void ahOnLoadedHtml() {
    // The house ad is shown only when its priority is positive and no network bit is set in
    // _adLoaded, so it stays hidden behind an active network view.
    if (      _priority[_priorityCount - 1] > 0 &&
        (_adLoaded & kLoadedAdInMob) != kLoadedAdInMob &&
        (_adLoaded & kLoadedAdMob) != kLoadedAdMob &&
        (_adLoaded & kLoadedAdUbee) != kLoadedAdUbee 
        ) {
        _adHouse.ahShowAd();
    }
  }
  
  // Called when new session from background - RESUME 
  public void axeApplicationDidBecomeActive() {
    super.axeApplicationDidBecomeActive();
    
    // Forwards the resume to the Ubee view, if one exists.
    if (_adUbee != null)
      _adUbee.onResume();
  }
  
  // Background session - PAUSE 
  @Override
  public void axeApplicationGoingToForeground() {
    super.axeApplicationGoingToForeground();
    
    // Forwards a pause to the Ubee view, if one exists.
    if (_adUbee!= null)
      _adUbee.onPause();
  }
  
  @Override
  public void axeOnAppRotate() {
    super.axeOnAppRotate();

    // Destroys the Ubee view on rotation but does not null the field, so loadUbee will not create
    // a new one.
    if (_adUbee!= null)
      _adUbee.onDestroy();
  }
}
