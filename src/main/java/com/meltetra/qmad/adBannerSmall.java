/*
 * Shows the same rotating banner as adBanner but always at phone size. Its overrides fix the
 * AdMob, InMobi and Ubee sizes, and it creates the house ad with variant 4 instead of 1.
 */
package com.meltetra.qmad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.meltetra.qmad.adutil.adAdmobUtil;
import com.meltetra.qmad.adutil.adSize;

import in.ubee.api.ads.AdType;

public class adBannerSmall extends adBanner {

  protected adBannerSmall(Point pt, Activity ctx) {
    super(pt, ctx);
  }

  // Creates a new instance of adBannerSmall.
  public static adBanner create(final Activity ctx, final Point pt) {
    // Hides adBanner.create, so calling create on this class returns the small variant.
    return adBannerSmall.createBannerSmall(ctx, pt);
  }
  
  // Creates a new instance of adBannerSmall.
  public static adBannerSmall createBannerSmall(final Activity ctx, final Point pt) {
    adBannerSmall ads = new adBannerSmall(pt, ctx);
    // Clears the static flag shared with adBanner; the last create call decides its value.
    adBannerSmall.TABLET_ENABLED = false;
    ads.adsSet();
    return ads;
  }
  
  public static adSize getAdSize(Context ctx) {
    return adAdmobUtil.getOptimalSize(AdSize.BANNER, ctx);
  }

  @Override
  protected AdSize getAdMobAdSize() {
    // get the target size corresponding to this device
    return AdSize.BANNER;
  }

  @Override
  protected int getInMobAdSize() {
    return 15;
  }

  @Override
  protected AdType getUbeeAdSize() {
    return AdType.DISPLAY_BANNER_SMALL;
  }
  
  @Override
  protected void loadAdHouse() {
    if (_adHouse == null) {
      Log.d("adBanner", "loadAdHouse");
      // Variant 4 here, where adBanner passes 1.
      _adHouse = adHouse.create(_ctx, _pos, 4);
      _adHouse.setDelegate(this);
    }
  }
}
