package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.Location;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.LocationBroadcastReceiver;
import in.ubee.models.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * The GoalLocationTracker class allows monitoring of goal locations.
 * <p>
 * When a position is received within range of a goal in the same retail
 * location, the goal's callback is executed and the goal is removed.
 * <p>
 * Multiple goals may be added, removed, and tracked simultaneously.
 */
public class GoalLocationTracker implements LocationCallback {
	/**
	 * Parallel lists: the location at index k belongs to the callback at index k. Every add and
	 * remove must keep them aligned.
	 */
	private List<Location> locations = new ArrayList<Location>();
	private List<OnGoalReachedListener> goals = new ArrayList<OnGoalReachedListener>();
	private Context context;

	public GoalLocationTracker(Context context) {
		this.context = context;
	}

	/**
	 * Registers a new goal location for tracking,
	 * @param context The current context
	 * @param loc The location of interest
	 * @param goal The callback to execute if the user reaches the location
	 */
	public void addGoal(Context context, Location loc, OnGoalReachedListener goal) {
		// Registration uses the context from the constructor, and the listener is added again on
		// each call.
		locations.add(loc);
		goals.add(goal);

		// Register for tracking service
		LocationBroadcastReceiver.getInstance(this.context).addListener(this, LocationBroadcastReceiver.ListenerState.ACTIVE);
	}

	/**
	 * Stops tracking the given location
	 * @param toRemove The goal to remove
	 */
	public void removeGoal(OnGoalReachedListener toRemove) {
		// Removes every entry whose callback equals toRemove, so one callback used for several
		// goals drops all of them. k-- revisits the index that shifted down.
		for (int k = 0; k < goals.size(); k++) {
			if (goals.get(k).equals(toRemove)) {
				locations.remove(k);
				goals.remove(k--);
			}
		}

		// If nothing is being tracked, remove the future callback for location
		// updates
		if (goals.size() == 0) LocationBroadcastReceiver.getInstance(context).removeListener(this);
	}

	@Override
	public void onLocationUpdate(Position location, TrackingStateMap states) {
		// Only positions with precision are checked; all others are ignored.
		if(location.hasPrecision()) {
			Location loc = new Location(location);
			for (int k = 0; k < locations.size(); k++) {
				Location goalLoc = locations.get(k);

				// Check if same retail location,
				if (loc.getRetailId().equals(goalLoc.getRetailId())) {
					// and if the distance is within threshold
					if (loc.distanceTo(goalLoc) < 100) {
						// If we have reached the goal, call callback and
						// remove goal
						OnGoalReachedListener goal = goals.get(k);
						// Reached means the same retail id and an x/y distance under 100.
						goal.onGoalReached(goalLoc);
						// This shrinks both lists, so the check starts over, and it unregisters
						// the listener once no goals remain.
						removeGoal(goal);
						k = -1;
					}
				}
			}
		}
	}

	@Override
	public Bundle getExtras() {
		return LocationServiceMessenger.createGoalsBundle(locations);
	}

	@Override
	public AccuracyMode getAccuracy() {
        // Always SMART_TRACKING, whatever goals have been added.
        return AccuracyMode.SMART_TRACKING;
    }
}
