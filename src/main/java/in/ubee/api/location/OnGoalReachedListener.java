package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Callback of a goal registered with GoalLocationTracker.
 */
public interface OnGoalReachedListener {
	/**
	 * Called once, when a position comes within reach of the goal; the goal is then dropped.
	 *
	 * @param goal the goal that was reached
	 */
	void onGoalReached(Location goal);
}
