/*
 * Runs location requests on one background worker. locate posts a task that decides, from timing,
 * the previous scan and the forced flag, whether to compute a new position; results come back
 * through onLocationResult and are forwarded to the listener. setListener must come first because
 * it starts the worker. stop posts finishStop to the worker, which quits it and reports
 * onFinished.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;

public class LocateManager implements LocateCallback, Thread.UncaughtExceptionHandler {
    private final Context context;
    private BackgroundWorker worker;
    private ScanReport lastScanReport;
    private TrackingStateMap lastStates;
    private LocateCallback listener;
    private boolean running;
    private Position currentLocation;

    public LocateManager(Context context) {
        this.context = context;
        worker = new BackgroundWorker("LocateThread", this);
    }

    /**
     * Starts the worker and marks the manager running. The listener itself is assigned on the
     * worker thread through postAtFront rather than directly.
     */
    public void setListener(final LocateCallback listener)
    {
        running = true;
        worker.start();
        worker.postAtFront(new Runnable() {
            public void run() {
                LocateManager.this.listener = listener;
            }
        });
    }

    public void stop() {
        worker.postAtFront(new Runnable() {
            public void run() {
                finishStop();
            }
        });
    }

    /**
     * Quits the worker, notifies the listener and then drops it, so any result arriving afterwards
     * is discarded by onLocationResult.
     */
    private void finishStop() {
        worker.quit();
        running = false;
        if (DebugFlags.isDebugEnabled()) Log.d("LocateManager", "LocateManager has stopped");
        if (listener != null)
            listener.onFinished();
        listener = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (listener != null)
            listener.uncaughtException(thread, ex);
        finishStop();
    }

    public void locate(final ScanReport scanReport, final TrackingStateMap states,
                       final AccuracyMode accuracy, final boolean forced)
    {
        worker.post(new Runnable() {
            public void run() {
                // Locates in three cases: enough time has passed since the last result and the
                // scan differs from the last one; the call is forced; or
                // LocateChecker.shouldLocate accepts it against the last report and states.
                // Otherwise the task only logs the reason, in debug builds.
                if((LocateChecker.isTimeToLocate(context, accuracy, getLocationTime())
                        && !isSameLocateData(scanReport)) ||
                        forced ||
                        LocateChecker.shouldLocate(scanReport, states, lastScanReport, lastStates)) {
                    // LocationTask runs synchronously on this worker thread with this manager as
                    // its callback. An empty scan skips it and yields a blank Position stamped
                    // with the current time.
                    if (scanReport.hasData()) {
                        new LocationTask(context, scanReport, states, LocateManager.this).run();
                    } else {
                        Position location = new Position();
                        location.setOutTs(System.currentTimeMillis());
                        onLocationResult(location, scanReport, states);
                    }
                } else if (DebugFlags.isDebugEnabled()) {
                    if (isSameLocateData(scanReport))
                        Log.d("LocateManager", "LocationManager won't locate. LocationData already procceed.");
                    else if (!LocateChecker.isTimeToLocate(context, accuracy, getLocationTime()))
                        Log.d("LocateManager", "LocationManager won't locate. This isn't time to locate.");
                }
            }
        });
    }

    @Override
    public void onLocationResult(Position locationData, ScanReport scanReport, TrackingStateMap states) {
        if (listener != null) {
            currentLocation = locationData;
            lastStates = states;
            lastScanReport = scanReport;
            listener.onLocationResult(locationData, scanReport, states);
        }
    }

    private boolean isSameLocateData(ScanReport scanReport) {
        return scanReport != null && scanReport.equals(lastScanReport);
    }

    @Override
    public void onFinished() {
    }

    /**
     * Returns 0 when no result exists yet, and that value is what LocateChecker receives as the
     * last location time.
     */
    private long getLocationTime() {
        return currentLocation != null ? currentLocation.getLastTs() : 0;
    }

    public boolean isRunning() {
        return running;
    }
}
