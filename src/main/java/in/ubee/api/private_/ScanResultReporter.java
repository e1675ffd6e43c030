/*
 * Fills a scan report and its tracking-state map from raw scan data, one source per static method.
 * WI-FI and GPS each add one state, which is active only when usable data was found. The
 * advertising id is set without a state and is skipped when it cannot be read. logLocationData
 * only writes a debug summary.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import in.ubee.api.exception.GooglePlayServicesException;
import in.ubee.api.models.TrackingState;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.ScanReport;

import java.util.List;
import java.util.Locale;

public final class ScanResultReporter {
	public static void addWifiData(TrackingStateMap states, ScanReport report, List<ScanResult> scanResults, boolean scanSuccessful) {
		TrackingState wifi = new TrackingState(TrackingState.LocationSource.WIFI);
		// A failed scan or an empty list leaves the report's measures and inTs untouched and
		// records WI-FI as inactive.
		if (scanSuccessful && scanResults != null && scanResults.size() > 0) {
			wifi.setActive(true);
			report.replaceMeasures(scanResults);
			report.setInTs(System.currentTimeMillis());
		} else {
			wifi.setActive(false);
		}

		states.putState(wifi);
	}

	public static void addGpsData(TrackingStateMap states, ScanReport report, Location gpsLastKnown, Context context) {
		TrackingState gps = new TrackingState(TrackingState.LocationSource.GPS);
		if (gpsLastKnown != null) {
			report.setLocation(gpsLastKnown);
			// outTs is the fix's own time, not the time the report was built.
			report.setOutTs(gpsLastKnown.getTime());
			gps.setActive(true);
		} else {
			gps.setActive(false);
		}

		states.putState(gps);
	}

	public static void addAdvertisingId(TrackingStateMap states, ScanReport report, Context context) {
		try {
			report.setAdId(DeviceIdsHelper.getAdvertisingId(context));
		} catch (GooglePlayServicesException e) {
			// the report is sent without an advertising id
		}

	}

	public static void logLocationData(ScanReport report, String tag) {
		if (DebugFlags.isEnabled() && report != null) {
			// Prints the access point count, or false when the report has no measures.
			String wifi = report.hasMeasures() ? report.getMeasures().size() + " access points" : "false";
			Log.d(tag, String.format(Locale.US, "New LocationData received with GPS(%s) and WI-FI(%s) ", report.hasLocation() + "", wifi));
		}

	}
}
