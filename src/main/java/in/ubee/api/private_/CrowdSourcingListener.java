/*
 * Keeps one process-wide listener that watches location results in passive mode. When a result
 * needs crowdsourcing and the configured interval has passed since the last active period, it
 * switches to active mode for the configured timeout. Each switch re-adds this listener to the
 * location broadcast receiver as ACTIVE or PASSIVE, which can change the accuracy mode the
 * receiver requests. While active it holds a partial wake lock if the app has that permission. The
 * start of each active period is saved in shared preferences. Active mode ends by a delayed
 * main-thread task, after three consecutive results that don't need crowdsourcing, or on a result
 * that arrives after the timeout.
 */
package in.ubee.api.private_;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import in.ubee.api.location.LocationCallback;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;

import java.util.concurrent.TimeUnit;

public class CrowdSourcingListener implements LocationCallback {
	/**
	 * Created on the first getInstance call, without locking.
	 */
	private static CrowdSourcingListener instance;
	private Handler handler;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private boolean active;
	private boolean hasWakeLockPermission;
	private Position lastLocation;
	private Context context;
	/**
	 * Counts consecutive results that did not need crowdsourcing; any result that did resets it to
	 * zero, and reaching 3 ends active mode early.
	 */
	private int retryCount;

	private CrowdSourcingListener(Context context) {
		this.context = context;
		// Timeout tasks run on the main looper, so the delayed switch to passive happens on the
		// main thread.
		this.handler = new Handler(context.getMainLooper());
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Read once here; without this permission acquireWakeLock does nothing and active mode
		// runs without a wake lock.
		this.hasWakeLockPermission = PermissionChecker.hasPermission(context, Manifest.permission.WAKE_LOCK);
	}

	/**
	 * The Context from the first call is kept for the instance's lifetime, and contexts passed on
	 * later calls are ignored.
	 */
	public static CrowdSourcingListener getInstance(Context context) {
		if (instance == null) {
			instance = new CrowdSourcingListener(context);
		}
		return instance;
	}

	/**
	 * A PASSIVE listener still receives every broadcast result but does not raise the accuracy
	 * mode the receiver requests.
	 */
	public void register() {
		LocationBroadcastReceiver.getInstance(context).addListener(this, LocationBroadcastReceiver.ListenerState.PASSIVE);
	}

	@Override
	public void onLocationUpdate(Position result, TrackingStateMap states) {
		lastLocation = result;
		if (lastLocation.isNeedsCrowdsourcing()) {
			retryCount = 0;
		} else {
			retryCount += 1;
		}

		// Example: with a 60 minute interval and a saved timestamp 90 minutes old, a result that
		// needs crowdsourcing starts an active period; at 30 minutes old it is ignored. A
		// timestamp never saved reads as 0.
		if (!active && lastLocation.isNeedsCrowdsourcing() && isIntervalElapsed()) {
			final long timeout = CrowdSourcingConfig.getInstance(context).getTimeoutMillis();
			if (DebugFlags.isEnabled()) {
				Log.d("CrowdSourcingLocationListener", "CrowdSourcingListener is switching to ActiveState for " + TimeUnit.MILLISECONDS.toMinutes(timeout) + " min");
			}
			switchToActive();
			// Ends the period after the timeout even if no further location arrives; the active
			// check skips it when another branch has already switched to passive.
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (active) {
						try {
							switchToPassive();
							if (DebugFlags.isEnabled()) {
								Log.d("CrowdSourcingLocationListener", "CrowdSourcingListener is switching to passive state. The user crowdsourcing limit was reached");
							}
							LocationBroadcastReceiver.getInstance(context).addListener(CrowdSourcingListener.this, LocationBroadcastReceiver.ListenerState.PASSIVE);
						} catch (Throwable error) {
							ErrorReporter.report(context, "CrowdSourcingLocationListener", error);
						}
					}
				}
			}, timeout);
			// Saved after the switch, so both isIntervalElapsed and isTimeoutElapsed measure from
			// the start of this active period.
			saveTimestamp(context, System.currentTimeMillis());
			lastLocation = result;
		} else if (active && !lastLocation.isNeedsCrowdsourcing() && retryCount >= 3) {
			if (DebugFlags.isEnabled()) {
				Log.d("CrowdSourcingLocationListener", "CrowdSourcingListener is switching to PassiveState, the retail does not need crowdsourcing");
			}
			switchToPassive();
		} else if (active && isTimeoutElapsed()) {
			if (DebugFlags.isEnabled()) {
				Log.d("CrowdSourcingLocationListener", "CrowdSourcingListener is switching to PassiveState after receiving location. The user crowdsourcing limit was reached");
			}
			switchToPassive();
		}
	}

	private void switchToActive() {
		active = true;
		acquireWakeLock();
		// Re-adding a listener that is already registered only replaces its state; the receiver
		// then recomputes the combined mode and re-registers with the service if the mode changed.
		LocationBroadcastReceiver.getInstance(context).addListener(this, LocationBroadcastReceiver.ListenerState.ACTIVE);
	}

	private void switchToPassive() {
		active = false;
		releaseWakeLock();
		LocationBroadcastReceiver.getInstance(context).addListener(this, LocationBroadcastReceiver.ListenerState.PASSIVE);
	}

	private boolean hasWakeLockPermissions() {
		return this.hasWakeLockPermission;
	}

	private void releaseWakeLock() {
		// The isHeld check avoids releasing a lock that has already expired; release failures are
		// only logged.
		if (wakeLock != null && wakeLock.isHeld()) {
			try {
				wakeLock.release();
			} catch (Throwable error) {
				if (DebugFlags.isEnabled()) {
					Log.e("CrowdSourcingLocationListener", "Error while releasing WakeLock", error);
				}
			}
		}
	}

	/**
	 * Releases any earlier lock, then takes a new non-reference-counted partial lock that expires
	 * by itself after the configured timeout, so the CPU is not kept awake past the active period
	 * even without a release.
	 */
	private void acquireWakeLock() {
		if (hasWakeLockPermissions()) {
			releaseWakeLock();
			long timeout = CrowdSourcingConfig.getInstance(context).getTimeoutMillis();
			wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CrowdSourcingLocationListener");
			wakeLock.setReferenceCounted(false);
			try {
				wakeLock.acquire(timeout);
			} catch (Throwable error) {
				if (DebugFlags.isEnabled()) {
					Log.e("CrowdSourcingLocationListener", "Error while acquiring WakeLock", error);
				}
			}
		}
	}

	@Override
	public AccuracyMode getAccuracy() {
		return AccuracyMode.CROWD_SOURCING;
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	/**
	 * True when more than the configured interval has passed since the last active period began.
	 */
	private boolean isIntervalElapsed() {
		long last = loadTimestamp(context);
		return System.currentTimeMillis() - last > CrowdSourcingConfig.getInstance(context).getIntervalMillis();
	}

	private boolean isTimeoutElapsed() {
		long last = loadTimestamp(context);
		return System.currentTimeMillis() - last > CrowdSourcingConfig.getInstance(context).getTimeoutMillis();
	}

	/**
	 * Stored in app-private shared preferences under a fixed key; apply writes asynchronously.
	 */
	private static void saveTimestamp(Context context, long time) {
		getPrefs(context).edit().putLong("timestamp", time).apply();
	}

	private static long loadTimestamp(Context context) {
		return getPrefs(context).getLong("timestamp", 0L);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("in.ubee.api.location.CSLocationListener", Context.MODE_PRIVATE);
	}
}
