package in.ubee.api.location;

/**
 * Errors handed to OnLocationListener.onError.
 */
public enum LocationError {
	/** The position has neither indoor precision nor coordinates. */
	UNAVAILABLE
}
