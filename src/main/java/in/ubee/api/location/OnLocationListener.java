package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Receives positions from LocationNotifier: a known location, or an error when none is available.
 */
public interface OnLocationListener {
	void onLocationChanged(Location location);

	void onError(LocationError error);
}
