package in.ubee.api.private_;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.location.LocationCallback;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;

/**
 * Keeps the last position that the location service broadcast with a location in it. start()
 * registers it as a passive listener, so it never makes the service work harder.
 */
public final class LastLocationStore implements LocationCallback {
    private static LastLocationStore instance;
    private final Context context;
    private volatile Position lastLocation;

    private LastLocationStore(Context context) {
        this.context = context;
    }

    public static synchronized LastLocationStore getInstance(Context context) {
        if (instance == null) {
            instance = new LastLocationStore(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        LocationBroadcastReceiver.getInstance(context).addListener(this, LocationBroadcastReceiver.ListenerState.PASSIVE);
    }

    /**
     * The last known position, or null.
     */
    public Position getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationUpdate(Position position, TrackingStateMap states) {
        if (position != null && position.hasAnyLocation()) lastLocation = position;
    }

    @Override
    public AccuracyMode getAccuracy() {
        return AccuracyMode.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }
}
