package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import in.ubee.api.models.Location;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.BackgroundWorker;
import in.ubee.api.private_.CancelableTask;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.GestureListener;
import in.ubee.api.private_.HandEvent;
import in.ubee.api.private_.IndoorLocationManager;
import in.ubee.api.private_.LocateCallback;
import in.ubee.api.private_.LocateChecker;
import in.ubee.api.private_.LocateManager;
import in.ubee.api.private_.NetworkUtils;
import in.ubee.api.private_.ScanCallback;
import in.ubee.api.private_.ScanManager;
import in.ubee.api.private_.ServiceConfig;
import in.ubee.models.Position;
import in.ubee.models.ScanReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives one location session: starts the scan, GPS and indoor components, throttles dispatch of
 * results, and stops the service once none of them is still running.
 */
public class LocationServiceManager implements GestureListener, LocateCallback, ScanCallback {
	private Position lastLocation;
	private boolean pendingRequest;

	private LocationService service;
	private ScanManager scanManager;
	private IndoorLocationManager locationProcessor;
	private LocationDispatcher dispatcher;

	private LocateManager locateManager;
	private AccuracyMode locationType;
	private List<Location> locationGoals = new ArrayList<Location>();

	private boolean connected;
	private long lastCheckTime;
	private long lastDispatchTime;
	private int eventCount;

	private BroadcastReceiver connectivityReceiver;

	private CancelableTask shutdownTimer;
	private BackgroundWorker scheduler;

	public LocationServiceManager(LocationService service, BackgroundWorker scheduler) {
		this.service = service;
		this.scheduler = scheduler;
	}

	/**
	 * May be called again on a running session. The processor and dispatcher are kept, and a
	 * tracker is rebuilt only when it is missing or no longer running.
	 */
	public void start(LocationService service, LocationDispatcher dispatcher) {
		this.connected = NetworkUtils.isNetworkAvailable(service);
		this.service = service;
		// The first dispatcher is kept; later calls to start do not replace it.
		if (this.dispatcher == null) this.dispatcher = dispatcher;

		if (locationProcessor == null) locationProcessor = new IndoorLocationManager(service, this);
		if (locateManager == null || !locateManager.isRunning()) {
			locateManager = new LocateManager(service);
			locateManager.setListener(this);
		}
		if (scanManager == null || !scanManager.isRunning()) {
			scanManager = new ScanManager(service);
			scanManager.start(this);
		}

		// If we don't already have a receiver listing for connectivity events,
		// create & setup one now
		if (connectivityReceiver == null) {
			// onReceive runs on the scheduler's handler thread, which is passed as the last
			// argument of registerReceiver below.
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						boolean isConnected = NetworkUtils.isNetworkAvailable(context);
						if (DebugFlags.isEnabled() && (connected != isConnected)) Log.d(LocationServiceManager.class.getSimpleName(), "Internet connection changed: " + isConnected);

						// If we have just established a connection, trigger a
						// new location request.
						if (!connected && isConnected) requestLocation();

						// Updated only after the check above, so only a change from disconnected
						// to connected triggers a request.
						connected = isConnected;
					} catch (Throwable t) {
						// Any failure here goes through uncaughtException, which reports it and
						// stops the whole session.
						LocationServiceManager.this.uncaughtException(Thread.currentThread(), t);
					}
				}
			};

			// Prepare to listen for connectivity changes
			this.service.registerReceiver(connectivityReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null,
					scheduler.getHandler());
		}
	}

	/*
	 * Scan Callback Event
	 */
	@Override
	public void onScanResult(ScanReport scanReport, TrackingStateMap states) {
		LocateChecker.checkReport(scanReport, states);
		if (scanReport.hasMeasures()) {
			// A scan with measures resets the hand event count that isScanEnabled uses to decide
			// on the next scan.
			eventCount = 0;
		}

		// Once the shutdown timer has lasted its full stale interval, the next scan result stops
		// the session instead of locating.
		if (isShutdownDue()) stop();
		else {
		    locateManager.locate(scanReport, states, locationType, pendingRequest);
		    // The pending request is handed to one locate call and then cleared, so each
		    // requestLocation serves a single scan.
		    pendingRequest = false;

            locationProcessor.updateBeacons(scanReport);
		}
	}

	/*
	 * Locate Callback Event
	 */
	@Override
	public void onLocationResult(Position position, ScanReport scanReport, TrackingStateMap states) {
		// Debug Logging
		if (position != null) {
			ErrorReporter.log("AcmeAds", "Location Received. [Indoor:" + position.hasPrecision() + "] [Outdoor:" + position.hasCoordinates() + "] [Known retail:" + position.hasRetailId() + "]");
		}

		// position may be null here; only the log above is skipped for it.
		LocateChecker.checkPosition(position, states);

		// Process the resulting location
		locationProcessor.start(position, states);
	}

	public void handleLocation(Position location, TrackingStateMap states) {
		processLocation(location, states);
	}

	/*
	 * Process the newly produced location.
	 */
	private void processLocation(Position location, TrackingStateMap states) {
		// Update model for next time
		updateLastLocation(location);

		// Let the dispatcher know we have a new location
		notifyDispatcher(location, states);
	}

	@Override
	public void onHandEvent(HandEvent event) {
		// These events count toward the five that isScanEnabled needs before it allows a scan
		// outside FINE mode.
		eventCount++;
	}

	/*
	 * Alerts the dispatcher that we have successfully located the device.
	 */
	private void notifyDispatcher(Position location, TrackingStateMap states) {
		// Without a dispatcher, locations are still recorded by updateLastLocation but are never
		// sent.
		if (dispatcher != null) {
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - lastDispatchTime;
			long updateRate = getDispatchInterval();

			// Only dispatch the location as often as the accuracy allows
			if (timeDiff > updateRate) {
				// Strictly greater: with the 500 ms default, a location 500 ms after the last
				// dispatch is dropped and one at 501 ms is sent.
				dispatcher.sendLocation(service, location, states);
				// Only sent locations move the clock, so dropped ones do not delay the next
				// dispatch.
				lastDispatchTime = currentTime;
			}
		}
	}

	/*
	 * Determines a maximum dispatch interval based on the user location
	 * accuracy selection
	 */
	private long getDispatchInterval() {
		// Every mode, including a null mode, gets 500 ms; only FINE gets 100 ms.
		long timeout = 500;
		if (locationType != null) {
			switch (locationType) {
			case FINE:
				timeout = 100;
				break;
			default:
				break;
			}
		}

		return timeout;
	}

	/*
	 * Update the model for tracking this location
	 */
	private void updateLastLocation(Position location) {
		long delayed = 0;

		// In smart tracking, estimate the time needed to reach the nearest goal
		// when the position stays in the same retail location.
		if (locationType == AccuracyMode.SMART_TRACKING) {
			// This needs a previous location with the same retail id, and the new location's
			// retail id must not be null.
			if (location.hasPrecision() && lastLocation != null && location.getRetailId().equals(lastLocation.getRetailId())) {
				Location estimate = new Location(location);
				double distance = distanceToNearestGoal(estimate);
				// Distance divided by map speed gives seconds. For example, 12 units at speed 4 is
				// 3 s, stored as 3000 ms.
				double time = distance / locationProcessor.getMapProperties().getSpeed();
				delayed = (long) (time * 1000.0);
			}
			long interval = LocateChecker.getScanInterval(service, locationType);

			// Consider whichever is greater
			delayed = Math.max(interval, delayed);
		}

		this.lastLocation = location;
	}

	/*
	 * Returns the distance to the nearest location goal
	 */
	private double distanceToNearestGoal(Location estimate) {
		// With an empty goal list, as before any goals arrive, this returns MAX_VALUE.
		double distance = Double.MAX_VALUE;
		for (Location goal : locationGoals) {
			double test = estimate.distanceTo(goal);
			if (test < distance) distance = test;
		}

		return distance;
	}

	/*
	 * Checks if we should perform another scan based on the scan interval.
	 */
	@Override
	public boolean isScanEnabled() {
		// lastCheckTime starts at 0, so on the first call the whole epoch time counts as elapsed.
		long timeDiff = System.currentTimeMillis() - lastCheckTime;
		long timeout = LocateChecker.getScanInterval(service, locationType);

		boolean isEnabled = false;
		// FINE scans once the interval has strictly passed. Other modes need the interval reached
		// and also either five hand events or 60 s since the last allowed scan.
		if (locationType == AccuracyMode.FINE && (timeDiff > timeout)) {
			// Only an allowed scan resets the clock, so refused checks keep adding to the elapsed
			// time.
			lastCheckTime = System.currentTimeMillis();
			isEnabled = true;
		} else if ((timeDiff >= timeout) && ((eventCount >= 5) || (timeDiff >= 60000))) {
			lastCheckTime = System.currentTimeMillis();
			isEnabled = true;
		}

		return isEnabled;
	}

	public void requestLocation() {
		pendingRequest = true;
		// scanManager is created in start(), so this must not run before start. The connectivity
		// receiver also calls it.
		scanManager.requestScan(LocateChecker.isScanDue(service));
	}

	/*
	 * Sets the current recording mode
	 */
	public void setLocationType(AccuracyMode type) {
		// The mode is stored even before start(). The processor receives it only if the processor
		// already exists.
		locationType = type;
		if (locationProcessor != null) locationProcessor.setAccuracy(type);
		if (DebugFlags.isEnabled()) Log.d(LocationServiceManager.class.getSimpleName(), "The current location type is " + locationType);
	}

	public void setLocationGoals(List<Location> locationGoals) {
		this.locationGoals = locationGoals;
		if (DebugFlags.isEnabled()) Log.d(LocationServiceManager.class.getSimpleName(), "There is " + locationGoals.size() + " new location goals");
	}

	/*
	 * Allows the service to be shutdown gracefully.
	 */
	public void stop() {
		if (DebugFlags.isEnabled()) Log.d(LocationServiceManager.class.getSimpleName(), "Stop Command Called");

		// A pending timer is cancelled first so that it does not call stop() again later.
		if (shutdownTimer != null) cancelShutdownTimer();
		if (scanManager != null && scanManager.isRunning()) scanManager.stop();
		if (locateManager != null && locateManager.isRunning()) locateManager.stop();
		if (locationProcessor != null) locationProcessor.destroy();
		// onFinished stops the service only once every component reports that it is no longer
		// running.
		onFinished();
	}

	/*
	 * Catch unhandled exceptions at the service level
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (DebugFlags.isEnabled()) Log.e(LocationServiceManager.class.getSimpleName(), "Critical Error Detected on " + thread.getName() + ". Stopping LocationService");

		ErrorReporter.report(service, LocationServiceManager.class.getSimpleName(), ex);
		stop();
	}

	/*
	 * Determine when it is appropriate to shut down the service
	 */
	@Override
	public void onFinished() {
		// Any one component that is still running keeps the service alive.
		boolean scanning = (scanManager != null && scanManager.isRunning());
		scanning = (locateManager != null && locateManager.isRunning()) ? true : scanning;
		scanning = (locationProcessor != null && locationProcessor.isStarted()) ? true : scanning;

		if (!scanning) {
			// Disconnect the receiver.
			if (connectivityReceiver != null) {
				try {
					service.unregisterReceiver(connectivityReceiver);
					// The reference is cleared only after a successful unregister. A failure is
					// ignored and leaves it set.
					connectivityReceiver = null;
				} catch (Exception e) {}
			}
			// The service is stopped even when unregistering failed.
			service.stopSelf();
		}
	}

	/*
	 * Cancels the shutdown timer
	 */
	public synchronized void cancelShutdownTimer() {
		// Does nothing when no timer is set, so calling it twice has no further effect.
		if (shutdownTimer != null) {
			shutdownTimer.cancel();
			if (DebugFlags.isEnabled()) {
				ErrorReporter.log(LocationServiceManager.class.getSimpleName(), "The shutdown timer has stopped");
			}
			shutdownTimer = null;
		}
	}

	/*
	 * Starts a shutdown timer which stops the service when it fires.
	 */
	public synchronized void startShutdownTimer() {
		// Any earlier timer is cancelled, so only the most recent start can fire.
		if (shutdownTimer != null) shutdownTimer.cancel();
		if (DebugFlags.isEnabled()) {
			// The duration is in milliseconds and is divided by 1000 for the log; for example,
			// 300000 shows as 300 seconds.
			ErrorReporter.log(LocationServiceManager.class.getSimpleName(), "The shutdown timer has started for " + ServiceConfig.getPreferences(service).getServiceDurationWithoutListeners() / 1000 + " seconds");
		}
		shutdownTimer = new CancelableTask() {
			@Override
			public void execute() {
				if (DebugFlags.isEnabled()) ErrorReporter.log(LocationServiceManager.class.getSimpleName(), "The shutdown timer was fired ");
				LocationServiceManager.this.stop();
			}
		};

		scheduler.postDelayed(shutdownTimer, ServiceConfig.getPreferences(service).getServiceDurationWithoutListeners(), TimeUnit.MILLISECONDS);
	}

	/*
	 * Check if a shutdown timer has been set, and if so, whether the time has
	 * elapsed
	 */
	public boolean isShutdownDue() {
		// Lets a scan callback stop the session before the posted timer runs. The time is measured
		// from the task's creation.
		return (shutdownTimer != null) && (System.currentTimeMillis() - shutdownTimer.getCreationTime() >= ServiceConfig.getPreferences(service).getServiceDurationWithoutListeners());
	}

}
