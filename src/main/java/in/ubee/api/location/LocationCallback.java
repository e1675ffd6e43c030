/*
 * Contract for receivers of location updates: each states its wanted accuracy and extras and
 * receives positions with tracking states.
 */
package in.ubee.api.location;

import android.os.Bundle;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.models.Position;

public interface LocationCallback {
	public abstract AccuracyMode getAccuracy();
	
	public abstract Bundle getExtras();
		
	public abstract void onLocationUpdate(Position iPosition, TrackingStateMap iStateMap);
}
