/*
 * Callback with a no-ad signal and a page-loaded signal carrying the page number.
 */
package in.ubee.api.ads;

public interface AdFeedListener {
	void onAdvertisementUnavailable();
	void onPageLoaded(int page);
}
