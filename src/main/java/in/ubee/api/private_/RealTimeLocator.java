/*
 * Smooths indoor positions. When the map is complete, wifi fixes from IndoorLocationManager update
 * a particle filter, and the filter's estimates set a movement target. A background thread walks
 * the current position toward that target in bounded steps and pushes it back to the manager.
 * Without a complete map the thread still glides toward plain wifi fixes. If no fix arrives for
 * three minutes, the track is dropped and the manager re-sends its last fix unsmoothed. start and
 * stop own both the thread and the filter's worker.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.models.Position;

import java.util.concurrent.TimeUnit;

public class RealTimeLocator implements Thread.UncaughtExceptionHandler {
	private static final long STALE_THRESHOLD_MS = TimeUnit.MINUTES.toMillis(3);
    private static final String TAG = RealTimeLocator.class.getSimpleName();

    private ParticleFilter particleFilter;
	private Position currentLocation;
	/**
	 * The remaining offset from currentPosition to the target; applyMovement consumes it at most
	 * maxStep at a time.
	 */
	private Vector2 movement;
	private MapProperties mapProperties;
	private Thread thread;
	private volatile boolean ready;
	private volatile boolean running;
    private volatile boolean stopRequested;
	private double maxStep;
	private Position3D currentPosition;
	private String lastRetailId;
	/**
	 * Counts consecutive fixes that report a different floor with a floor precision above 50; any
	 * nonzero value counts as a retail change.
	 */
	private int unstableCount;
    private IndoorLocationManager indoorManager;
    private long lastUpdateTime;
    private AccuracyMode accuracy;

    public RealTimeLocator(Context context, MapProperties mapProperties,
                           IndoorLocationManager indoorLocationManager) {
		this.mapProperties = mapProperties;
        particleFilter = new ParticleFilter(mapProperties, context, this);
		currentPosition = new Position3D(0, 0, 0);
		movement = new Vector2(0, 0);
		unstableCount = 0;

		running = false;
		ready = false;
        stopRequested = false;
        indoorManager = indoorLocationManager;
        accuracy = AccuracyMode.COARSE;
	}

	public void start() {
		if (!running) {
			running = true;
            stopRequested = false;
            particleFilter.startWorker();
			thread = new Thread("RTIndoorLocation") {
				public void run() {
                    lastUpdateTime = 0;
					while (!stopRequested) {
						long millis = System.currentTimeMillis();
						// Movement is applied at most every 700 ms. With the one-minute coarse
						// sleep it simply runs on each wake, which interrupts from new fixes or
						// setAccuracy bring forward.
						if(millis - lastUpdateTime >= 700) {
                            applyMovement();
                            lastUpdateTime = millis;
                        }
						// Checked only while a location exists, so the re-send and reset happen
						// once per stale period.
						if (isStale() && currentLocation != null) {
							deactivate();
                            indoorManager.reapplyCurrent();
							currentLocation = null;
						}
						pushPosition();
                        try { sleep(getUpdateInterval()); } catch (InterruptedException e) { }
					}
					running = false;
                    indoorManager.stopIfIdle();
				}
			};
            thread.setUncaughtExceptionHandler(RealTimeLocator.this);
			thread.start();
		}
	}

    /**
     * FINE accuracy polls every 100 ms. Any other mode, including null, sleeps a minute and relies
     * on interrupts to wake early.
     */
    private long getUpdateInterval() {
        long interval = 60 * 1000;
        if (accuracy != null) {
          switch (accuracy) {
            case FINE: interval = 100; break;
          }
        }
        return interval;
    }

    /**
     * Only requests the stop. The loop exits on its own, clears running and calls stopIfIdle, so
     * isRunning can stay true briefly after this returns.
     */
    public void stop() {
        stopRequested = true;
        if (thread != null && thread.isAlive())
            thread.interrupt();
        particleFilter.stopWorker();
	}

	public boolean isTracking() {
		return running && ready && mapProperties.isComplete();
	}

	public void activate() {
		ready = true;
	}

	public void deactivate() {
		ready = false;
	}

	private void pushPosition() {
		if (currentLocation != null) {
			currentLocation.setX(currentPosition.getX());
			currentLocation.setY(currentPosition.getY());
			currentLocation.setFloor(currentPosition.getFloor());
			indoorManager.onLocationUpdated(currentLocation, mapProperties);
		}
	}

	public void onWifiUpdate(Position location, MapProperties mapProperties) {
		if (DebugFlags.isDebugEnabled()) Log.d(TAG, "Updating RealTimeLocation with wifi");
		// A different MapProperties reference means the manager loaded a new retail, and the
		// filter receives it through its worker. The block also reruns while not tracking, so a
		// map that has since become complete can activate tracking.
		if (this.mapProperties != mapProperties || !isTracking()) {//map properties updated
			if (mapProperties.isComplete()) {//real time data is ready
				activate();
				particleFilter.setMapProperties(mapProperties);
			} else {//still don't have real time data
				deactivate();
			}
			this.mapProperties = mapProperties;
		}
		boolean retailChanged = isRetailChanged(location);
        // Derived from the fix precision as precision × √3 / 9; a precision of 900 gives about
        // 173.2.
        double toCenter = location.getPrecision()*Math.sqrt(3) / 9.0;
		// A stale track or a retail or floor change jumps straight to the fix and reseeds the
		// filter. Otherwise only fixes on the current floor are used, and a fix on another floor
		// that does not yet count as a change is ignored.
		if (isStale() || retailChanged) {
			currentPosition.setX(location.getX());
			currentPosition.setY(location.getY());
			currentPosition.setFloor(location.getFloor());
			if (isTracking())
                particleFilter.updateWithBitmap(new Position3D(location.getX(), location.getY(), location.getFloor()), toCenter, location.getRetailId(), retailChanged);
		} else if (location.getFloor() == currentPosition.getFloor()) {
			if (isTracking())
                particleFilter.updateWithWifi(new Position3D(location.getX(), location.getY(), location.getFloor()), toCenter);
			else
				resetMovementOrigin(new Position3D(location.getX(), location.getY(), location.getFloor()));
		}
		currentLocation = location;
		this.lastRetailId = location.getRetailId();
        if (thread != null && thread.isAlive()) {
            // Wakes the sleeping thread so a coarse-mode track pushes the new fix at once; in FINE
            // mode the 100 ms poll already does this.
            if (accuracy != AccuracyMode.FINE) thread.interrupt();
        }
	}

	private void applyMovement() {
		Vector2 step = new Vector2(movement.getX(), movement.getY());
		double amount = step.length();
		// The step is clamped to maxStep while keeping its direction. For example, with a
		// remainder of (30, 40) and maxStep 10, the step is (6, 8).
		if (amount > maxStep)
			step.divide(amount).multiply(maxStep);

		movement = movement.subtract(step);
		currentPosition.translate(step);
	}

	public void onStepDetected(HandEvent event) {
		if (isTracking()) {
			Vector2 stepMovement = event.getMovement();
			// applyRotation works on a copy, so clearing the event's vector afterwards does not
			// change the movement posted to the filter.
			particleFilter.moveParticles(mapProperties.applyRotation(stepMovement));
			stepMovement.reset();
		}
	}

	private boolean isRetailChanged(Position locateData) {
		// This changes unstableCount, so it must be called exactly once per fix. A first fix, with
		// no previous retail, always counts as changed.
		if (locateData.getFloorPrecision() > 50 && currentPosition.getFloor() != locateData.getFloor())
			unstableCount++;
		else
			unstableCount = 0;
		return unstableCount > 0 || lastRetailId == null || !locateData.getRetailId().equals(lastRetailId);
	}

	public void resetMovementOrigin(Position3D center) {
		movement = new Vector2(center.getX() - currentPosition.getX(), center.getY() - currentPosition.getY());
		// Uses an eighth of the distance, so the target is reached in about eight 700 ms ticks.
		// With a complete map the step is never below twice the map scale; for example, a distance
		// of 80 at scale 4 gives maxStep 10.
		maxStep = movement.length() / 8;
        if (mapProperties.isComplete())
            maxStep = Math.max(maxStep, mapProperties.scaleByMapScale(2));
	}

	private boolean isStale() {
		// Measured from the inTs of the last fix. With no fix the time is 0, so the track counts
		// as stale and the next fix reseeds the filter.
		long elapsed = System.currentTimeMillis() - getLastLocateTime();
		return elapsed > STALE_THRESHOLD_MS;
	}

	private long getLastLocateTime() {
		return currentLocation != null ? currentLocation.getInTs() : 0;
	}

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        indoorManager.uncaughtException(thread, ex);
    }

    public void setAccuracy(AccuracyMode accuracy) {
        this.accuracy = accuracy;
        if (thread != null && thread.isAlive())
            thread.interrupt();
    }

    public boolean isRunning() {
        return running;
    }
}
