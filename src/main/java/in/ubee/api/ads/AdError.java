/*
 * Fixed set of failure kinds, carrying no extra data.
 */
package in.ubee.api.ads;

public enum AdError {
	NO_FILL,
	REQUEST_INVALID,
	NETWORK_NOT_AVAILABLE,
	UNAUTHORIZED,
	INTERNAL_ERROR,
	TIMEOUT,
	GOOGLE_PLAY_SERVICES_NOT_FOUND;
}
