/*
 * Runs one location request for a scan report and passes the position and three tracking states to
 * a callback at the end of run. Authorization errors disable the location source, and
 * network-unavailable errors mark the network inactive. Not-found, network and other library
 * errors mark the source inactive, and the empty Position created up front is still reported. When
 * the report carries a device fix, its coordinates replace the position's and a timed address
 * lookup fills a geocode state.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.location.LocationClient;
import in.ubee.api.models.TrackingState;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.RequestNotFoundException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;
import in.ubee.resources.exception.UbeeException;

import java.util.Locale;

public class LocationTask implements Runnable {
	private final LocateCallback callback;
	private Context context;
	private ScanReport scanReport;
	private TrackingStateMap trackingStates;

	public LocationTask(Context context, ScanReport scanReport, TrackingStateMap trackingStates, LocateCallback callback) {
		this.context = context;
		this.scanReport = scanReport;
		this.trackingStates = trackingStates;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (DebugFlags.isEnabled()) {
			Log.d("LocationRunnable", "Locating...");
		}

		TrackingState state = new TrackingState(TrackingState.LocationSource.UBEE_LOCATION);
		TrackingState geocodeState = new TrackingState(TrackingState.LocationSource.GEOCODE);
		TrackingState network = new TrackingState(TrackingState.LocationSource.NETWORK);
		// Network starts active and is cleared only by a network-unavailable exception.
		network.setActive(true);
		Position position = new Position();

		long start = System.currentTimeMillis();

		try {
			position = LocationClient.getInstance(context).requestLocation(scanReport, 2);
			state.setActive(true);
			network.setActive(true);
		} catch (UnauthorizedException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			// Both unauthorized exception types disable the source instead of only marking it
			// inactive.
			state.setEnabled(false);
		} catch (UnauthorizedAccessException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			state.setEnabled(false);
		} catch (NetworkUnavailableException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			network.setActive(false);
		} catch (in.ubee.api.exception.NetworkUnavailableException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			network.setActive(false);
		} catch (RequestNotFoundException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", "No retail available for the location data (404)");
			}
			state.setActive(false);
		} catch (NetworkException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			state.setActive(false);
		} catch (NoRetailException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", "No retail available for the location data");
			}
			state.setActive(false);
		} catch (UbeeException e) {
			if (DebugFlags.isEnabled()) {
				Log.w("LocationRunnable", e);
			}
			state.setActive(false);
		}
		// Holds the request duration in milliseconds, not a clock time; geocodeState keeps its
		// initial timestamp when the report has no fix.
		state.setTimestamp(System.currentTimeMillis() - start);

		// The scan's own fix overrides any coordinates from the service, together with its
		// accuracy and fix time.
		if (scanReport.hasLocation()) {
			position.setLat(scanReport.getLat());
			position.setLng(scanReport.getLng());
			position.setGpsAccuracy(scanReport.getAccuracy());
			position.setOutTs(scanReport.getOutTs());

			long startGeocode = System.currentTimeMillis();
			boolean result = LocationClient.getInstance(context).resolveAddress(context, position);
			geocodeState.setTimestamp(System.currentTimeMillis() - startGeocode);
			geocodeState.setActive(result);
		}

		// The scan time is copied into the position only when the position has precision.
		if (position.hasPrecision()) {
			position.setInTs(scanReport.getInTs());
		}

		if (DebugFlags.isEnabled()) {
			Log.d("LocationRunnable", String.format(
					Locale.US,
					"Location Request duration: %sms. Geocode duration: %sms. Has: Location(%s)",
					state.getTimestamp() + "",
					geocodeState.getTimestamp() + "",
					position.hasAnyLocation() + ""
			));
			if (DebugFlags.isEnabled() && position != null && position.hasAnyLocation()) {
				Log.d("LocationRunnable", "Location Resulted ok: " + position.parseToJSON());
			}
		}

		trackingStates.putState(geocodeState);
		trackingStates.putState(state);
		trackingStates.putState(network);

		callback.onLocationResult(position, scanReport, trackingStates);
	}
}
