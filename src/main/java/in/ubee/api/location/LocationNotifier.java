package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.Location;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.LastLocationStore;
import in.ubee.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Delivers positions to OnLocationListeners. Listeners flagged one-shot are removed after their
 * first callback.
 */
public final class LocationNotifier extends ListenerRegistry<OnLocationListener> {
	private HashMap<OnLocationListener, Boolean> oneShotFlags;
	
    public LocationNotifier(Context iContext) {
    	super(iContext);
		oneShotFlags = new HashMap<OnLocationListener, Boolean>();
    }
    
    @Override
    public void addListener(Context iContext, OnLocationListener iListener) {
    	// A plain add is a persistent, not one-shot, request.
    	requestLocation(iContext, iListener, false);
    }
    
    public void requestLocation(Context iContext, OnLocationListener iListener, boolean oneShot) {
		// Notify the listener right away if the last location is already known
		Position position = LastLocationStore.getInstance(iContext).getLastLocation();
		
		// With a known last location, the listener is called synchronously; a one-shot listener is
		// then done, and any other one is registered for the positions that follow.
		if (position != null) {
			iListener.onLocationChanged(new Location(
					position.getX(), position.getY(),
					position.getFloor(), position.getAngle(),
					position.getFloorPrecision(), position.getRetailId(),
					position.getLat(), position.getLng()));
		}
		if (position == null || !oneShot) {
			oneShotFlags.put(iListener, oneShot);
			
			// Register listener
			super.addListener(iContext, iListener);
		}
    }
    
	@Override
	public void onLocationUpdate(Position iPosition, TrackingStateMap iStateMap) {
		// A position with neither precision nor coordinates is reported as UNAVAILABLE.
		if (iPosition.hasPrecision() || iPosition.hasCoordinates()) {
			notifyLocation(new Location(
					iPosition.getX(), iPosition.getY(),
					iPosition.getFloor(), iPosition.getAngle(),
					iPosition.getFloorPrecision(), iPosition.getRetailId(),
					iPosition.getLat(), iPosition.getLng()));
		} else {
			notifyError(LocationError.UNAVAILABLE);
		}
	}
	
	private void notifyError(LocationError iError) {
		List<OnLocationListener> listeners = getListeners();
		
		if (listeners != null) {
			// Iterate over a copy since one shot listeners are removed while notifying
			for (OnLocationListener listener : new ArrayList<OnLocationListener>(listeners)) {
				listener.onError(iError);
				
				// Unregisters the listener if a one shot was requested
				if (oneShotFlags.get(listener)) {
					removeListener(listener);
					oneShotFlags.remove(listener);
				}
			}
		}
	}
	
	private void notifyLocation(Location iLocation) {
		List<OnLocationListener> listeners = getListeners();
		
		if (listeners != null) {
			// Iterate over a copy since one shot listeners are removed while notifying
			for (OnLocationListener listener : new ArrayList<OnLocationListener>(listeners)) {
				listener.onLocationChanged(iLocation);
				// Unregisters the listener if a one shot was requested
				if (oneShotFlags.get(listener)) {
					removeListener(listener);
					oneShotFlags.remove(listener);
				}
			}
		}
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
