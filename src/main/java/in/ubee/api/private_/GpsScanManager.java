/*
 * Supplies location fixes from the platform location manager to one callback, running every
 * listener call on the background worker's looper. start subscribes to passive updates, and stop
 * unsubscribes and drops the callback. requestUpdate either asks for single GPS and network fixes
 * when the best last known fix is older than 30 minutes, or reports that fix at once. Fixes from
 * other providers are not passed on as they arrive: each is replaced by the best last known GPS or
 * network fix, picked by recency and then accuracy. Permission flags are read once in the
 * constructor.
 */
package in.ubee.api.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class GpsScanManager implements LocationListener {
	public static final long FRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);
	/**
	 * Age past which a last known fix counts as stale; pickBetter also uses it as the time gap
	 * beyond which the newer fix wins over the more accurate one.
	 */
	private static final long STALE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);
	private GpsLocationCallback callback;
	private LocationManager locationManager;
	private BackgroundWorker worker;
	private Context context;

	private boolean coarseAllowed;
	private boolean fineAllowed;

	public GpsScanManager(Context context, BackgroundWorker worker) {
		this.worker = worker;
		this.context = context;
		this.fineAllowed = PermissionChecker.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
		// Fine permission also counts as coarse, so network fixes are read when only fine is
		// granted.
		this.coarseAllowed = PermissionChecker.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) || this.fineAllowed;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start(Context context, GpsLocationCallback callback) {
		this.callback = callback;
		this.context = context;
		if (this.fineAllowed && this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			// Zero minimum time and a 100 m minimum distance between passive updates.
			this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 100, this, worker.getLooper());
		}
	}

	public void stop(Context context) {
		try {
			// The exception is only logged, so the callback below is still cleared.
			locationManager.removeUpdates(this);
		} catch (IllegalArgumentException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("GpsScanManager", e.getClass().getSimpleName() + ": " + e.getMessage());
			}
		}
		callback = null;
	}

	public void requestUpdate(boolean shouldRequestGps, boolean shouldRequestNetwork) {
		Location recentlyUpdated = this.getBestLastKnown();
		// Example: a fix 45 minutes old is stale, so a single update is requested from each
		// provider that is allowed, wanted and enabled; if none qualifies, the stale fix or null
		// is reported at once.
		if (isStale(recentlyUpdated)) {
			boolean fineEnabled = this.fineAllowed && shouldRequestGps && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean coarseEnabled = this.coarseAllowed && shouldRequestNetwork && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (fineEnabled || coarseEnabled) {
				if (fineEnabled) {
					this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, worker.getLooper());
				}

				if (coarseEnabled) {
					this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, worker.getLooper());
				}
			} else {
				onLocationChanged(recentlyUpdated);
			}
		} else {
			onLocationChanged(recentlyUpdated);
		}

	}

	public Location getLastLocation(Context context) {
		return this.getBestLastKnown();
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			// Only passive-provider fixes pass through unchanged; null and fixes from other
			// providers are replaced by getBestLastKnown.
			if (location == null || !location.getProvider().equals(LocationManager.PASSIVE_PROVIDER)) {
				location = this.getBestLastKnown();
			}
			// The callback is null after stop, so late fixes are dropped; when no fix exists the
			// callback gets null with time 0.
			if (callback != null) {
				if (location != null) {
					callback.onGpsLocation(location, location.getTime());
				} else {
					callback.onGpsLocation(null, 0);
				}
			}
		}

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {}

	@Override
	public void onProviderEnabled(String s) {}

	@Override
	public void onProviderDisabled(String s) {}

	private Location getBestLastKnown() {
		Location result = null;
		Location gpsLocation = this.fineAllowed ? this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location networkLocation = this.coarseAllowed ? this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
		if (gpsLocation != null && networkLocation != null) {
			result = this.pickBetter(gpsLocation, networkLocation);
		} else if (gpsLocation != null) {
			result = gpsLocation;
		} else {
			result = networkLocation;
		}

		return result;
	}

	private boolean isStale(Location location) {
		return location == null || System.currentTimeMillis() > location.getTime() + STALE_INTERVAL_MS;
	}

	/**
	 * Example: fixes 40 minutes apart return the newer one; fixes 10 minutes apart with accuracies
	 * 20 m and 8 m give acc 12 > 0, so the second wins; equal accuracy keeps the first.
	 */
	private Location pickBetter(Location location, Location location1) {
		long diff = location.getTime() - location1.getTime();
		if (Math.abs(diff) > STALE_INTERVAL_MS && diff != 0) {
			if (diff > 0) {
				return location;
			}

			return location1;
		} else {
			int acc = (int) (location.getAccuracy() - location1.getAccuracy());
			return acc > 0 ? location1 : location;
		}
	}
}
