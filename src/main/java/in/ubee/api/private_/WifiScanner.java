/*
 * Runs one Wi-Fi scan cycle. start registers the receiver once and sets the callback; scan records
 * a start time and asks for a scan. Either a refused request or the later broadcast then stores
 * the latest results and success flag before calling back. Call start before scan, or results
 * arrive with no one to tell; stop unregisters the receiver and drops the callback.
 */
package in.ubee.api.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi scans for ScanManager: scan() asks WifiManager for a scan, and each
 * SCAN_RESULTS_AVAILABLE broadcast (received on the worker's thread) hands the results and the
 * scan's duration to the callback. A scan the system refuses is answered at once, unsuccessful.
 */
public class WifiScanner extends BroadcastReceiver {
    private final WifiManager wifiManager;
    private final BackgroundWorker worker;
    /**
     * Replaced by each start and cleared by stop; while it is null, results are still stored but
     * no one is told.
     */
    private WifiScanCallback callback;
    private List<ScanResult> results;
    private boolean successful;
    private boolean registered;
    /**
     * Wall-clock time of the last scan call, which the reported duration is measured from, so a
     * broadcast not caused by scan is timed from the previous call.
     */
    private long scanStart;

    public WifiScanner(Context context, BackgroundWorker worker) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.worker = worker;
    }

    public void start(Context context, WifiScanCallback callback) {
        this.callback = callback;
        // A second start only swaps the callback.
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, worker.getHandler());
            registered = true;
        }
    }

    public void stop(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
        callback = null;
    }

    public void scan(Context context) {
        scanStart = System.currentTimeMillis();
        // A refused request reads whatever results the manager still holds and reports them as not
        // updated.
        if (!wifiManager.startScan()) onResults(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onResults(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
    }

    private void onResults(boolean updated) {
        results = wifiManager.getScanResults();
        successful = updated;
        if (callback != null) callback.onWifiScanResult(results, System.currentTimeMillis() - scanStart);
    }

    public List<ScanResult> getResults() {
        return results;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
