/*
 * Receives ScanManager's reports, its finish and its worker's uncaught exceptions; isScanEnabled
 * gates periodic scans.
 */
package in.ubee.api.private_;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.ScanReport;

public interface ScanCallback extends Thread.UncaughtExceptionHandler {
	void onScanResult(ScanReport report, TrackingStateMap states);

	void onFinished();

	boolean isScanEnabled();
}
