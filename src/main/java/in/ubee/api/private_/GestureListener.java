package in.ubee.api.private_;

/**
 * Receives the hand events (steps) found by HandGestureDetector.
 */
public interface GestureListener {
    void onHandEvent(HandEvent event);
}
