/*
 * Holds at most one TrackingState per source; putState replaces any earlier state for the same
 * source, and getState returns null for a source never put.
 */
package in.ubee.api.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stores the tracking state of each location source.
 */
public class TrackingStateMap implements Serializable {
	private HashMap<TrackingState.LocationSource, TrackingState> states = new HashMap<TrackingState.LocationSource, TrackingState>();

	public void putState(TrackingState state) { states.put(state.getSource(), state); }

	public TrackingState getState(TrackingState.LocationSource source) { return states.get(source); }
}
