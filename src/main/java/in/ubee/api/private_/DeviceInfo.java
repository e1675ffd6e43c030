/*
 * Static helpers that read device facts from Build, from the default display and from the app's
 * manifest meta-data, plus a JSON merge helper. screenSizeDp builds on screenSizePx and
 * displayMetrics: it divides the raw pixel size by the density. No method keeps state, so each
 * call queries the system again.
 */
package in.ubee.api.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import in.ubee.models.exceptions.InvalidMappingException;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String releaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String manufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Avoids repeating the maker's name, e.g. manufacturer "Maker" with model "Maker X1" gives
     * "Maker X1", while model "X1" gives "Maker X1". The prefix check is case-sensitive.
     */
    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static Point screenSizeDp(Context context) {
        DisplayMetrics dm = displayMetrics(context);
        Point point = screenSizePx(context);
        // Each axis is divided by density and rounded, e.g. 1080x1920 px at density 3.0 becomes
        // 360x640 dp. If screenSizePx fell back to 0x0, the result is 0x0.
        point.set(Math.round(point.x / dm.density), Math.round(point.y / dm.density));
        return point;
    }

    @SuppressLint("NewApi")
    public static Point screenSizePx(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = 0;
        int height = 0;
        // From API 17 on, getRealMetrics gives the full display size, system bars included. Older
        // versions call getRawWidth and getRawHeight by reflection, and any failure leaves both at
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            try {
                Method getRawH = Display.class.getMethod("getRawHeight");
                Method getRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) getRawW.invoke(display);
                height = (Integer) getRawH.invoke(display);
            } catch (Exception ex) {
                // do nothing
            }
        }
        return new Point(width, height);
    }

    public static float density(Context context) {
        DisplayMetrics dm = displayMetrics(context);
        return dm.density;
    }

    private static DisplayMetrics displayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Returns the string value for a manifest meta-data key. The result is null if the app has no
     * meta-data or the key has no string value. A package-lookup failure is reported through
     * ErrorReporter and also yields null.
     */
    public static String getMetaData(Context context, String name) {
        Preconditions.checkNotNull(context, "context");
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                value = ai.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    /**
     * Copies the keys of each non-null object, in argument order, into a new object, so a repeated
     * key takes the later value. For example, merging {"a":1} then {"a":2,"b":3} gives
     * {"a":2,"b":3}. A failed put becomes InvalidMappingException.
     */
    public static JSONObject merge(JSONObject... objects) throws InvalidMappingException {
        JSONObject mergedObj = new JSONObject();
        for (JSONObject obj : objects) {
            if (obj != null) {
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        mergedObj.put(key, obj.get(key));
                    } catch (JSONException e) {
                        throw new InvalidMappingException("Invalid json mapping");
                    }
                }
            }
        }
        return mergedObj;
    }
}
