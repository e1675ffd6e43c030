/*
 * Catalog of ad formats, each with a wire string and a size in dp; native and notification types
 * carry -1 for both dimensions and SMART_BANNER carries -1 by -2. Sizes convert to pixels through
 * screen density, exact dp sizes map back to display types, and SMART_BANNER and full-screen
 * requests are resolved to concrete types from the current screen size. parseToJSON writes only
 * the resolved type string.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import in.ubee.api.private_.DeviceInfo;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public enum AdType {
	
	NATIVE_LARGE("native_large_list", -1, -1),
	NATIVE_SMALL("native_small_list", -1, -1),
	NATIVE_COUPON("native_coupon_list", -1, -1),
	
	DISPLAY_BANNER_SMALL("display_small", 320, 50),
	DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),
	DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),
	DISPLAY_BANNER_LARGE("display_large", 320, 100),
	DISPLAY_BANNER_TABLET("display_tablet", 728, 90),
	
	DISPLAY_FULLSCREEN("display_full_screen", 320, 480),
	DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),
	DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),
	DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),
	
	DISPLAY_TILE("display_tile", 240, 240),
	SMART_BANNER("smart_banner", -1, -2),
	
	NOTIFICATION("notification_small", -1, -1);
	
	/**
	 * A banner counts as fitting only when its height is below 15% of the screen height in dp,
	 * rounded.
	 */
	private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f;
	
	private String value;
	private int width;
	private int height;
	
	private AdType(String value, int width, int height){
		this.value = value;
		this.width = width;
		this.height = height;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * The cast truncates: 320 dp at density 1.5 gives 480 px, and 320 at 1.33 gives 425.6, then
	 * 425; the -1 sizes give negative results.
	 */
	public int getWidthPx(Context context) {
		return (int) (width * DeviceInfo.density(context));
	}
	
	public int getHeightPx(Context context) {
		return (int) (height * DeviceInfo.density(context));
	}

	public int getWidthDp() {
		return width;
	}

	public int getHeightDp() {
		return height;
	}
	
	/**
	 * Only exact dp matches among display types succeed; native, smart banner and notification
	 * types are never returned, and an unmatched size gives null.
	 */
	public static AdType getBySize(int width, int height){
		AdType type = null;
		
		if(DISPLAY_TILE.equals(width, height)){
			type = DISPLAY_TILE;
		}else if(DISPLAY_BANNER_FULL_IAB.equals(width, height)){
			type = DISPLAY_BANNER_FULL_IAB;
		}else if(DISPLAY_BANNER_SMALL.equals(width, height)){
			type = DISPLAY_BANNER_SMALL;
		}else if(DISPLAY_BANNER_SMALL_LANDSCAPE.equals(width, height)){
			type = DISPLAY_BANNER_SMALL_LANDSCAPE;
		}else if(DISPLAY_BANNER_LARGE.equals(width, height)){
			type = DISPLAY_BANNER_LARGE;
		}else if(DISPLAY_BANNER_TABLET.equals(width, height)){
			type = DISPLAY_BANNER_TABLET;
		
		}else if(DISPLAY_FULLSCREEN.equals(width, height)){
			type = DISPLAY_FULLSCREEN;
		}else if(DISPLAY_FULLSCREEN_LANDSCAPE.equals(width, height)){
			type = DISPLAY_FULLSCREEN_LANDSCAPE;
		}else if(DISPLAY_FULLSCREEN_TABLET.equals(width, height)){
			type = DISPLAY_FULLSCREEN_TABLET;
		}else if(DISPLAY_FULLSCREEN_TABLET_LANDSCAPE.equals(width, height)){
			type = DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
		}
		
		return type;
	}
	
	/**
	 * An overload of equals, not an override of equals(Object); it compares the dp size only.
	 */
	private boolean equals(int width, int height){
		return this.getWidthDp() == width && this.getHeightDp() == height;
	}
	
	public JSONObject parseToJSON(Context context) throws InvalidMappingException{
		JSONObject json = new JSONObject();
		try {
			AdType type = this;
			// SMART_BANNER is never serialized as itself, so the sent type depends on the screen
			// at call time.
			if(type == SMART_BANNER){
				type = getAdTypeForSmartBanner(context);
			}
			json.put("type", type.getValue());
		} catch (JSONException e) {
			// The JSONException is rethrown as a mapping error that keeps the original stack
			// trace.
			InvalidMappingException ex = new InvalidMappingException("Invalid json mapping for advertisement type");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return json;
	}
	
	/**
	 * Tries the widest banner first and falls back to 320x50 without testing its fit. For a
	 * 360x640 dp screen the limit is round(0.15 * 640) = 96, and 728, 468 and 480 are all wider
	 * than 360, so DISPLAY_BANNER_SMALL wins; for 800x1280 the limit is 192 and 728x90 fits,
	 * giving DISPLAY_BANNER_TABLET.
	 */
	public static AdType getAdTypeForSmartBanner(Context context){
		
		AdType type = null;
		
		Point screenSizeDp = DeviceInfo.screenSizeDp(context);
		
		if(isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_TABLET)){
			type = DISPLAY_BANNER_TABLET;
		}else if(isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_FULL_IAB)){
			type = DISPLAY_BANNER_FULL_IAB;
		}else if(isBannerFitToScreen(screenSizeDp, DISPLAY_BANNER_SMALL_LANDSCAPE)){
			type = DISPLAY_BANNER_SMALL_LANDSCAPE;
		}else{
			type = DISPLAY_BANNER_SMALL;
		}
		
		return type;
	}
	
	private static boolean isBannerFitToScreen(Point screenSizeDp, AdType bannerAd){
		// Width may equal the screen width, but height must be strictly below the limit.
		return (bannerAd.getWidthDp() <= screenSizeDp.x && bannerAd.getHeightDp() < Math.round(SMART_BANNER_HEIGHT_THRESHOLD * screenSizeDp.y));
	}
	
	/**
	 * Any orientation other than portrait takes the landscape branch. A tablet type is chosen only
	 * when its pixel size fits the pixel screen, so at density 2 portrait needs at least 1536x2048
	 * px.
	 */
	public static AdType getAdTypeForFullScreen(Context context, int orientation){
		AdType type = null;
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if(isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET)){
				type = DISPLAY_FULLSCREEN_TABLET;
			}else{
				type = DISPLAY_FULLSCREEN;
			}
		
		}else{
			if(isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE)){
				type = DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
			}else{
				type = DISPLAY_FULLSCREEN_LANDSCAPE;
			}
		}
		
		return type;
	}
	
	private static boolean isFullScreenAdFitToDisplay(Context context, AdType adType){
		Point screenSizePx = DeviceInfo.screenSizePx(context);
		return adType.getWidthPx(context) <= screenSizePx.x && adType.getHeightPx(context) <= screenSizePx.y;
	}
	
	/**
	 * SMART_BANNER counts as a display type although it has no fixed dp size.
	 */
	public boolean isDisplay(){
		
		boolean isDisplay;
		
		switch (this) {
			case DISPLAY_TILE:
			case DISPLAY_BANNER_FULL_IAB:
			case DISPLAY_BANNER_SMALL:
			case DISPLAY_BANNER_SMALL_LANDSCAPE:
			case DISPLAY_BANNER_LARGE:
			case DISPLAY_BANNER_TABLET:
			case DISPLAY_FULLSCREEN:
			case DISPLAY_FULLSCREEN_LANDSCAPE:
			case DISPLAY_FULLSCREEN_TABLET:
			case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
			case SMART_BANNER:
				isDisplay = true;
				break;
			default:
				isDisplay = false;
				break;
		}
		
		return isDisplay;
	}
	
	public boolean isNative(){
		
		boolean isNative;
		
		switch (this) {
		case NATIVE_COUPON:
		case NATIVE_LARGE:
		case NATIVE_SMALL:
			isNative = true;
			break;
		default:
			isNative = false;
			break;
		}
		
		return isNative;
	}
	
	public boolean isNotification(){
		
		boolean isNotification;
		
		switch (this) {
		case NOTIFICATION:
			isNotification = true;
			break;
		default:
			isNotification = false;
			break;
		}
		
		return isNotification;
	}
	
	/**
	 * The wire value follows "type" directly, giving "typedisplay_small" for DISPLAY_BANNER_SMALL.
	 */
	public String getUniqueId(){
		return "type" + this.value;
	}
	
	@Override
	public String toString() {
		// Produces strings such as "display_small_320x50" or "smart_banner_-1x-2".
		return value + "_" + width + "x" + height;
	}
	
}
