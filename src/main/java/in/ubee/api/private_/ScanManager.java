/*
 * Drives repeated WI-FI and GPS scans on one background worker and turns their results into scan
 * reports for a single callback. start first runs setup at the front of the worker queue, then a
 * self-reposting task that requests a scan each fine-location interval while the callback allows
 * it. The first report waits until both WI-FI and GPS have answered or the GPS timeout fires.
 * After that each WI-FI result yields a report at once, and a GPS fix triggers a WI-FI-only scan.
 * stop and uncaught worker exceptions quit the worker, stop both scanners and notify the callback.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import in.ubee.api.models.TrackingState;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.ScanReport;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanManager implements GpsLocationCallback, WifiScanCallback, Thread.UncaughtExceptionHandler {
	private final Context context;
	/**
	 * INACTIVE until the first scan request, RUNNING while the first scan waits for results, then
	 * FINISHED with no way back.
	 */
	private TaskState state;
	private BackgroundWorker worker;
	private WifiScanner wifiScanner;
	private GpsScanManager gpsManager;
	/**
	 * Set by the scanner callbacks and never cleared, so together with timerExpired they only gate
	 * the first report.
	 */
	private boolean wifiReceived;
	private boolean gpsReceived;
	private ScanCallback callback;
	private boolean started;
	private boolean timerExpired;

	public ScanManager(Context context) {
		this.context = context;
		this.state = TaskState.INACTIVE;
		// The worker reports its uncaught exceptions to this object.
		this.worker = new BackgroundWorker("ScanThread", this);
		this.wifiScanner = new WifiScanner(context, worker);
		this.gpsManager = new GpsScanManager(context, worker);
	}

	public void start(final ScanCallback callback) {
		started = true;
		this.worker.start();
		// Put at the front of the queue so the callback and both scanners are set up before any
		// queued scan request runs.
		this.worker.postAtFront(new Runnable() {
			@Override
			public void run() {
				ScanManager.this.callback = callback;
				wifiScanner.start(context, ScanManager.this);
				gpsManager.start(context, ScanManager.this);
				worker.post(new Runnable() {
					@Override
					public void run() {
						if (ScanManager.this.callback.isScanEnabled()) {
							ScanManager.this.requestScan(LocateChecker.isLocateEnabled(context));
						}

						// Reposts itself whether or not scanning was enabled, so the loop keeps
						// checking isScanEnabled on every interval.
						worker.postDelayed(this, LocationConfig.getPreferences(context).getFineLocationScanInterval(), TimeUnit.MILLISECONDS);
					}
				});
			}
		});
	}

	public void stop() {
		worker.postAtFront(new Runnable() {
			@Override
			public void run() {
				doStop();
			}
		});

	}

	private void doStop() {
		worker.quit();
		wifiScanner.stop(context);
		gpsManager.stop(context);

		if (DebugFlags.isEnabled()) {
			Log.d("ScanManager", "ScanManager has stopped");
		}

		started = false;
		// The callback is cleared after onFinished, so results that arrive later are not reported.
		if (this.callback != null) {
			this.callback.onFinished();
		}
		this.callback = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (this.callback != null) {
			this.callback.uncaughtException(thread, throwable);
		}
		doStop();
	}

	public void requestScan(final boolean shouldRequestGps) {
		this.worker.post(new Runnable() {
			@Override
			public void run() {
				// Requests made while the first scan is RUNNING are dropped; once FINISHED, each
				// request starts a scan with no timer.
				if (state != TaskState.RUNNING) {
					if (state == TaskState.INACTIVE) {
						state = TaskState.RUNNING;
					}

					if (DebugFlags.isEnabled()) {
						if (state == TaskState.RUNNING) {
							Log.d("ScanManager", "Scan Requested... (First)");
						} else {
							Log.d("ScanManager", "Scan Requested...");
						}
					}

					if (state == TaskState.RUNNING) {
						// Lets the first report go out with whatever has arrived if GPS or WI-FI
						// has not answered within the GPS scan timeout.
						ScanManager.this.worker.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (state == TaskState.RUNNING) {
									if (DebugFlags.isEnabled()) {
										Log.d("ScanManager", "The timer was triggered");
									}

									timerExpired = true;
									reportIfReady();
								}
							}
						}, LocationConfig.getPreferences(context).getGpsScanTimeout(), TimeUnit.MILLISECONDS);
					}

					if (shouldRequestGps) {
						if (DebugFlags.isEnabled()) {
							Log.d("ScanManager", "GPS location updated was requested");
						}

						gpsManager.requestUpdate(LocationConfig.getPreferences(context).isGpsProviderEnabled(), LocationConfig.getPreferences(context).isNetworkProviderEnabled());
					}
					wifiScanner.scan(context);
				}

			}
		});
	}

	@Override
	public void onWifiScanResult(List<ScanResult> results, long duration) {
		if (DebugFlags.isEnabled()) {
			if (results != null && results.size() > 0) {
				Log.d("ScanManager", "The WI-FI scan has been received");
			} else {
				Log.d("ScanManager", "The WI-FI callback has been called without scan results");
			}
		}
		wifiReceived = true;
		reportIfReady();
	}

	@Override
	public void onGpsLocation(Location result, long time) {
		if (DebugFlags.isEnabled() && result != null) {
			Log.d("ScanManager", "The GPS callback has been received");
		}

		gpsReceived = true;
		// Example: before any request the state is INACTIVE, so a non-null fix calls
		// requestScan(false), which moves to RUNNING and starts the first WI-FI scan; a null fix
		// outside RUNNING does nothing more.
		if (state == TaskState.RUNNING) {
			reportIfReady();
		} else if (result != null) {
			requestScan(false);
		}

	}

	public void reportIfReady() {
		// Each call builds a new report and state map, and the service state is marked active
		// every time.
		TrackingStateMap states = new TrackingStateMap();
		TrackingState service = new TrackingState(TrackingState.LocationSource.UBEE_SERVICE);
		service.setActive(true);
		states.putState(service);
		ScanReport scanReport = new ScanReport();

		if (state == TaskState.RUNNING) {
			// the first scan waits for both results unless the timer has expired
			if ((!wifiReceived || !gpsReceived) && !timerExpired) {
				return;
			}
			if (DebugFlags.isEnabled()) {
				Log.d("ScanManager", "First scan was finished.");
			}
			state = TaskState.FINISHED;
		}

		// Reads the scanners' latest cached results rather than the callback arguments, so the
		// report holds the newest WI-FI list and the best last known fix.
		ScanResultReporter.addWifiData(states, scanReport, wifiScanner.getResults(), wifiScanner.isSuccessful());
		ScanResultReporter.addGpsData(states, scanReport, gpsManager.getLastLocation(context), context);
		ScanResultReporter.addAdvertisingId(states, scanReport, context);
		ScanResultReporter.logLocationData(scanReport, "ScanManager");
		if (callback != null) {
			callback.onScanResult(scanReport, states);
		}

	}

	public boolean isRunning() {
		return started;
	}
}
