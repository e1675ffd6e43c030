package in.ubee.api.location;

import android.content.Context;

import in.ubee.api.models.TrackingStateMap;
import in.ubee.models.Position;

/**
 * Delivers the positions that a location session produces.
 */
public interface LocationDispatcher {
	void sendLocation(Context context, Position location, TrackingStateMap states);
}
