/*
 * Receives a finished WI-FI scan's results and a time value.
 */
package in.ubee.api.private_;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanCallback {
	void onWifiScanResult(List<ScanResult> result, long time);
}
