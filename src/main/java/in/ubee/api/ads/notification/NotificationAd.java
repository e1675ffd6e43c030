/*
 * Serializable holder for a notification ad's title, text, click URL and deep link, copied from a
 * BannerAd; the no-argument constructor leaves all four null.
 */
package in.ubee.api.ads.notification;

import in.ubee.api.models.BannerAd;

import java.io.Serializable;

public class NotificationAd implements Serializable {

    private static final long serialVersionUID = -7673265675547294206L;

    private String mTitle;
    private String mDescription;
    private String mUrl;
    private String mDeeplink;

    public NotificationAd() {
    }

    public NotificationAd(BannerAd ad) {
        mTitle = ad.getTitle();
        mDescription = ad.getAdText();
        mUrl = ad.getClickUrl();
        // The deep link is taken from the banner's download URL.
        mDeeplink = ad.getDownloadUrl();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDeeplinkUrl() {
        return mDeeplink;
    }

}
