/*
 * Holds the settings for notification ads: the minimum time between requests, the small icon,
 * sound, vibration and development mode. Each has a default, and
 * NotificationCallbackManager.applyConfig copies them into NotificationPreferences.
 */
package in.ubee.api.ads.notification;

public class NotificationAdRequest {

    /**
     * The platform's default app icon, used when no icon resource is set.
     */
    public static final int DEFAULT_NOTIFICATION_ICON = android.R.drawable.sym_def_app_icon;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which fits in int before it
     * widens to long.
     */
    public static final long DEFAULT_NOTIFICATION_INTERVAL = 24 * 60 * 60 * 1000;

    private long mMinimumNotificationInterval;
    private int mNotificationIconResourceId;
    private boolean mVibrationEnabled;
    private boolean mSoundEnabled;
    private boolean mDevelopmentEnabled;

    /**
     * Vibration and sound default to on and development to off; these values reach the stored
     * settings through NotificationCallbackManager.applyConfig.
     */
    public NotificationAdRequest() {
        mVibrationEnabled = true;
        mSoundEnabled = true;
        mMinimumNotificationInterval = DEFAULT_NOTIFICATION_INTERVAL;
        mNotificationIconResourceId = DEFAULT_NOTIFICATION_ICON;
    }

    public long getMinimumNotificationInterval() {
        return mMinimumNotificationInterval;
    }

    /**
     * In milliseconds. It is compared with the time since the last received notification ad before
     * a request is made, and it sets the alarm delay.
     */
    public void setMinimumNotificationInterval(long mMinimumNotificationInterval) {
        this.mMinimumNotificationInterval = mMinimumNotificationInterval;
    }

    public int getNotificationIconResourceId() {
        return mNotificationIconResourceId;
    }

    public void setNotificationIconResourceId(int mNotificationIconResourceId) {
        this.mNotificationIconResourceId = mNotificationIconResourceId;
    }

    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    public void setVibrationEnabled(boolean mVibrationEnabled) {
        this.mVibrationEnabled = mVibrationEnabled;
    }

    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    public void setSoundEnabled(boolean mSoundEnabled) {
        this.mSoundEnabled = mSoundEnabled;
    }

    public boolean isDevelopmentEnabled() {
        return mDevelopmentEnabled;
    }

    public void setDevelopmentEnabled(boolean mDevelopmentEnabled) {
        this.mDevelopmentEnabled = mDevelopmentEnabled;
    }

}
