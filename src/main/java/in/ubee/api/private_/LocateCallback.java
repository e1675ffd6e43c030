/*
 * Callback for a locate: the position with its scan report and tracking states, a finish signal,
 * and, through its supertype, uncaught thread exceptions.
 */
package in.ubee.api.private_;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;

public interface LocateCallback extends Thread.UncaughtExceptionHandler {
	void onLocationResult(Position result, ScanReport scanReport, TrackingStateMap states);

	void onFinished();
}
