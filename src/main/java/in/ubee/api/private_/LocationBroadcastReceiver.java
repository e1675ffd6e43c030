/*
 * Keeps one process-wide registry of location listeners, each marked PASSIVE or ACTIVE, and relays
 * positions broadcast by the location service to all of them. Listener changes run as runnables on
 * the main-looper handler, and register attaches the receiver with that same handler, so registry
 * updates and deliveries share one thread. After each change the combined mode of the ACTIVE
 * listeners is recomputed. When it differs from the last mode sent, the service is told to
 * register with the new mode and a matching listener's extras, or to unregister when no listener
 * is ACTIVE. The last position and states are cached for listeners that join later.
 */
package in.ubee.api.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import in.ubee.api.location.LocationServiceMessenger;
import in.ubee.api.location.LocationCallback;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;

import java.util.HashMap;

public final class LocationBroadcastReceiver extends BroadcastReceiver {
	private static LocationBroadcastReceiver instance;
	private Handler handler;
	/**
	 * Keyed by the callback itself, so each callback has one entry and adding it again only
	 * changes its state.
	 */
	private HashMap<LocationCallback, ListenerState> listeners = new HashMap<>();
	private Position lastLocation;
	private TrackingStateMap lastStates;
	private boolean registered;
	private Context context;
	/**
	 * Mode last sent to the service; null before anything is sent and after an unregister.
	 */
	private AccuracyMode currentType;

	public static LocationBroadcastReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new LocationBroadcastReceiver(context);
		}
		return instance;
	}

	private LocationBroadcastReceiver(Context context) {
		this.handler = new Handler(context.getMainLooper());
		currentType = null;
		this.context = context;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			// Broadcasts with another action are ignored; a missing extra leaves that value null,
			// and nulls are cached and delivered as they are.
			if (intent.getAction().equals(LocationServiceMessenger.getActionName(context))) {
				Position position = null;
				if (intent.hasExtra("location_service.message_tag")) {
					position = (Position) intent.getSerializableExtra("location_service.message_tag");
				}
				TrackingStateMap states = null;
				if (intent.hasExtra("location_service.error_message_tag")) {
					states = (TrackingStateMap) (intent.getSerializableExtra("location_service.error_message_tag"));
				}

				lastStates = states;
				lastLocation = position;
				notifyListeners(lastLocation, lastStates);
			}
		} catch (Throwable error) {
			ErrorReporter.report(this.context, "LocationBroadcastReceiver", error);
		}

	}

	public void addListener(final LocationCallback listener, final ListenerState state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!listeners.containsKey(listener)) {
						listeners.put(listener, state);
						// A new listener gets the cached position at once if it holds any
						// location, so it need not wait for the next broadcast.
						if (lastLocation != null && lastLocation.hasAnyLocation()) {
							listener.onLocationUpdate(lastLocation, lastStates);
						}

						updateProvider();
					} else {
						listeners.put(listener, state);
					}

					// When the mode is unchanged but the listener has extras, they are sent on
					// their own so the running service receives them.
					if (computeActiveType() != currentType) {
						updateProvider();
					} else if (listener.getExtras() != null) {
						LocationServiceMessenger.sendExtras(context, listener.getExtras());
					}

				} catch (Throwable error) {
					ErrorReporter.report(context, "LocationBroadcastReceiver", error);
				}
			}
		});
	}

	public void removeListener(final LocationCallback listener) {
		// Posted at the front so the removal runs before queued additions and deliveries.
		handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				listeners.remove(listener);

				AccuracyMode type = computeActiveType();
				if (currentType != type) {
					updateProvider();
				}
			}
		});
	}

	/**
	 * Returns the first match in HashMap iteration order, whether that listener is PASSIVE or
	 * ACTIVE.
	 */
	public LocationCallback findListener(AccuracyMode type) {
		LocationCallback out = null;
		for (LocationCallback listener : listeners.keySet()) {
			if (listener.getAccuracy() == type) {
				out = listener;
				break;
			}
		}
		return out;
	}

	private void notifyListeners(Position position, TrackingStateMap states) {
		for (LocationCallback l : listeners.keySet()) {
			l.onLocationUpdate(position, states);
		}
	}

	private IntentFilter buildFilter(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationServiceMessenger.getActionName(context));
		return filter;
	}

	public void register() {
		if (!registered) {
			try {
				// The flag is set before registering, so later calls return at once even if
				// registration threw.
				registered = true;
				// Only senders that hold the app's signature permission reach this receiver.
				context.registerReceiver(this, buildFilter(context), LocationServiceMessenger.getPermissionName(context), handler);
			} catch (Throwable error) {
				ErrorReporter.report(error);
			}
		}
	}

	public void updateProvider() {
		AccuracyMode newType = computeActiveType();
		if (currentType != newType) {
			if (newType == null) {
				LocationServiceMessenger.sendUnregister(context);
				currentType = newType;
			} else if (newType != currentType) {
				currentType = newType;
				LocationCallback listener = findListener(newType);
				Bundle extras = listener != null ? listener.getExtras() : null;
				LocationServiceMessenger.sendRegister(context, newType, extras);
			}
		}

	}

	/**
	 * Returns null when no listener is ACTIVE, which updateProvider turns into an unregister
	 * message.
	 */
	public AccuracyMode computeActiveType() {
		AccuracyMode type = null;
		for (LocationCallback listener : listeners.keySet()) {
			// combines the modes of all active listeners
			type = (listeners.get(listener) == ListenerState.ACTIVE) ? AccuracyMode.max(listener.getAccuracy(), type) : type;
		}
		return type;
	}

	public enum ListenerState {
		PASSIVE, ACTIVE
	}

}
