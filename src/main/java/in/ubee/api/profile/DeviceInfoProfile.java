/*
 * Builds a JSON object describing the device: OS version, manufacturer, model and "android", plus
 * a screen density bucket when the dpi is recognised. The advertising ID is written under two keys
 * with the ad tracking flag, and the Android ID is added when available. A failed advertising ID
 * lookup is reported and skipped, and any JSONException becomes an InvalidMappingException.
 */
package in.ubee.api.profile;

import android.content.Context;
import android.util.DisplayMetrics;

import in.ubee.api.exception.GooglePlayServicesException;
import in.ubee.api.private_.DeviceIdsHelper;
import in.ubee.api.private_.DeviceInfo;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps to build the device information JSON
 */
public final class DeviceInfoProfile {

  /**
   * Builds the DeviceInfo {@link JSONObject}
   *
   * @param context the context to use
   * @return the {@link JSONObject} containing device information and the advertisement ID
   * @throws InvalidMappingException
   */
  public static JSONObject buildDeviceJson(Context context)
      throws InvalidMappingException, GooglePlayServicesException {
    try {
      JSONObject result = new JSONObject();
      result.put("os_version", DeviceInfo.sdkVersion());
      result.put("manufacturer", DeviceInfo.manufacturer());
      result.put("model", DeviceInfo.model());
      result.put("os", "android");

      // The "density" key is left out when getDensityBucket returns null.
      final String density = getDensityBucket(context);
      if (density != null) {
        result.put("density", density);
      }

      // The inner catch keeps a Google Play services failure from aborting the whole object; only
      // the advertising fields are lost.
      try {
        final String advertisingId = DeviceIdsHelper.getAdvertisingId(context);

        if (advertisingId != null) {
          result.put("mad_id", advertisingId);
          result.put("google_aid", advertisingId);
          // The tracking flag is written only alongside a non-null advertising ID.
          result.put("ad_tracking_enable", DeviceIdsHelper.isAdTrackingEnabled(context));
        }
      } catch (GooglePlayServicesException e) {
        ErrorReporter.report("SampleSdk", e.getClass().getName() + ": " + e.getMessage());
      }

      final String androidId = DeviceIdsHelper.getAndroidId(context);
      if (androidId != null) {
        result.put("android_id", androidId);
      }

      return result;

    } catch (JSONException e) {
      throw new InvalidMappingException(e.getMessage(), e);
    }
  }

  /**
   * Maps the screen's densityDpi to a bucket name. Low, medium and TV density give "mdpi", and 400
   * dpi joins xhigh as "xhdpi". Any other value returns null.
   */
  private static String getDensityBucket(Context context) {
    final int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    switch (densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        // Fall Through
      case DisplayMetrics.DENSITY_MEDIUM:
        // Fall Through
      case DisplayMetrics.DENSITY_TV:
        return "mdpi";
      case DisplayMetrics.DENSITY_HIGH:
        return "hdpi";
      case DisplayMetrics.DENSITY_XHIGH:
        // Fall Through
      case DisplayMetrics.DENSITY_400:
        return "xhdpi";
      case DisplayMetrics.DENSITY_XXHIGH:
        return "xxhdpi";
      default:
        return null;
    }
  }
}
