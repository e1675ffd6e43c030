/*
 * Delivers a location fix with its time, or null with 0.
 */
package in.ubee.api.private_;

import android.location.Location;

public interface GpsLocationCallback {
	void onGpsLocation(Location result, long time);
}
