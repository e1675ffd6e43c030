/*
 * Singleton location listener that turns location updates into system notifications carrying ads.
 * onAppStart, onAppResume and setEnabled register it with LocationBroadcastReceiver and schedule
 * the alarm while NotificationPreferences says notifications are on. On an update it unregisters
 * itself and, when a position is known and the request interval has passed, fetches an ad and its
 * icon on a background thread. Back on the main thread it records when the ad was received,
 * reschedules the alarm and posts the notification. requestInProgress lets only one fetch run at a
 * time, and handleClick rebuilds a clicked ad from the notification's JSON extra.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdRequestParams;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdVisualizationManager;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.exception.GooglePlayServicesException;
import in.ubee.api.location.LocationCallback;
import in.ubee.api.models.BannerAd;
import in.ubee.api.models.TrackingStateMap;
import in.ubee.api.private_.AccuracyMode;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.LocationBroadcastReceiver;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Position;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.resources.exception.UbeeException;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * This is the core class for handling locationReceiver callbacks. This class is responsible to
 * received and notify the user about a notification ad.
 */
public final class NotificationCallbackManager implements LocationCallback {

    /**
     * Created lazily on the first getInstance; later calls ignore the context they pass.
     */
    private static NotificationCallbackManager instance;
    private Context appContext;
    /**
     * The thread of the most recently started fetch.
     */
    private Thread fetchThread;

    /**
     * Claimed by compareAndSet in onLocationUpdate and cleared when a fetch finishes, fails or is
     * skipped.
     */
    private AtomicBoolean requestInProgress = new AtomicBoolean(false);

    public static NotificationCallbackManager getInstance(Context appContext) {
        if (instance == null)
            instance = new NotificationCallbackManager(appContext);
        return instance;
    }

    private NotificationCallbackManager(Context appContext) {
        // The application context keeps the singleton from holding on to a caller's Activity.
        this.appContext = appContext.getApplicationContext();
    }

    public void onAppStart(Context context) {
        // isAlarmScheduled probes with FLAG_NO_CREATE, so the listener is registered and an alarm
        // set only when notifications are on and no alarm exists yet.
        if (NotificationPreferences.isEnabled(context)
                && !NotificationAlarmScheduler.isAlarmScheduled(context)) {
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager",
                        "Notification Enabled but no alarm was found. New Alarm will be turned on");
            }
            LocationBroadcastReceiver.getInstance(context).addListener(this,
                    LocationBroadcastReceiver.ListenerState.ACTIVE);
            NotificationAlarmScheduler.scheduleAlarm(context);
        } else {
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager",
                        "Application Started and the alarm is just fine");
            }
        }
    }

    public void setEnabled(Context context, boolean enabled) {

        // Acts only on a real change, so a repeated setEnabled(true) neither registers the
        // listener again nor reschedules the alarm.
        boolean changed = NotificationPreferences.isEnabled(appContext) != enabled;
        NotificationPreferences.setEnabled(appContext, enabled);
        if (changed && enabled) {
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager", "Notification Ads Enabled");
            }
            LocationBroadcastReceiver.getInstance(context).addListener(this,
                    LocationBroadcastReceiver.ListenerState.ACTIVE);
            NotificationAlarmScheduler.scheduleAlarm(appContext);

        } else if (changed && !enabled) {
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager", "Notification Ads Disabled");
            }
            LocationBroadcastReceiver.getInstance(context).removeListener(this);
            NotificationAlarmScheduler.cancelAlarm(appContext);
        }
    }

    public void onAppPause(Context context) {
    }

    public void onAppResume(Context context) {
        // Unlike onAppStart, this runs even when an alarm exists; scheduleAlarm replaces that
        // alarm.
        if (NotificationPreferences.isEnabled(context)) {
            LocationBroadcastReceiver.getInstance(context).addListener(this,
                    LocationBroadcastReceiver.ListenerState.ACTIVE);
            NotificationAlarmScheduler.scheduleAlarm(appContext);
        }

    }

    /**
     * Only stores the values; the new interval is used by the next scheduleAlarm or location
     * check, and the enabled state is left alone.
     */
    public void applyConfig(NotificationAdRequest adRequest) {
        NotificationPreferences.setResourceId(appContext, adRequest.getNotificationIconResourceId());
        NotificationPreferences.setRequestInterval(appContext,
                adRequest.getMinimumNotificationInterval());
        NotificationPreferences.setSoundEnabled(appContext, adRequest.isSoundEnabled());
        NotificationPreferences.setVibrationEnabled(appContext, adRequest.isVibrationEnabled());
        NotificationPreferences.setDevelopmentEnabled(appContext, adRequest.isDevelopmentEnabled());
    }

    @Override
    public void onLocationUpdate(Position userPosition, TrackingStateMap trackingStateMap) {
        // Unregistering first means one registration yields at most one attempt, until onAppStart,
        // onAppResume or setEnabled adds the listener again.
        LocationBroadcastReceiver.getInstance(appContext).removeListener(this);
        if (requestInProgress.compareAndSet(false, true)) {
            // With no ad ever received the stored time is 0, so sinceLast is the full current time
            // and passes the check; after an ad received 10 hours ago, 36,000,000 ms ≤ 86,400,000
            // ms and the request is skipped.
            long sinceLast = System.currentTimeMillis() - NotificationPreferences.getLastReceived(appContext);
            if (userPosition != null && userPosition.hasAnyLocation() && sinceLast > NotificationPreferences.getRequestInterval(appContext)) {
                // The network calls must not run on the main thread, so the request goes to a new
                // thread.
                fetchThread = new Thread() {

                    @Override
                    public void run() {
                        // Requests the notification ad and its image off the main thread.
                        try {
                            AdRequest request = AdRequest.defaultRequest(appContext);
                            // The development flag comes from the stored settings, not from the
                            // default request.
                            request.setDevelopmentEnabled(NotificationPreferences.isDevelopmentEnabled(appContext));

                            AdRequestParams params = new AdRequestParams(appContext, AdType.NOTIFICATION,
                                    request);
                            // The request carries the position that triggered it.
                            params.setPosition(userPosition);

                            JSONObject response = UbeeClient.getInstance(appContext)
                                    .requestAdvertisement(params);
                            final BannerAd bannerAd = new BannerAd(response);
                            bannerAd.setTimestamp(System.currentTimeMillis());

                            String url = bannerAd.getImageUrl();
                            InputStream image = UbeeClient.getInstance(appContext)
                                    .requestAdvertisementImage(bannerAd, url);
                            // decodeStream gives null when the data can't be decoded, and the
                            // notification is then built without a large icon.
                            final Bitmap icon = BitmapFactory.decodeStream(image, null, null);
                            if (image != null) image.close();

                            // The flag is cleared only after the notification is handled on the
                            // main thread, so a location update arriving in between cannot start
                            // another fetch.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    onNotificationReceived(bannerAd, icon);
                                    requestInProgress.set(false);
                                }
                            });

                        } catch (AdvertisementsUnavailableException e) {
                            if (DebugFlags.isDebugEnabled()) {
                                Log.w("NotificationAdsCallbackManager",
                                        "Advertisement unavailable for the user current target");
                            }
                            requestInProgress.set(false);
                        } catch (UnauthorizedException e) {
                            ErrorReporter.logError("NotificationAdsCallbackManager",
                                    "You did not had permission to request NotificationAds. Verify your app id and secret");
                            requestInProgress.set(false);
                        } catch (GooglePlayServicesException e) {
                            ErrorReporter.logError("NotificationAdsCallbackManager",
                                    "The GooglePlayServices library is missing. The notification ad could not be requested");
                        } catch (NetworkException e) {
                            if (DebugFlags.isDebugEnabled()) {
                                Log.w("NotificationAdsCallbackManager", e);
                            }
                            requestInProgress.set(false);
                        } catch (UbeeException e) {
                            if (DebugFlags.isDebugEnabled()) {
                                Log.w("NotificationAdsCallbackManager", e);
                            }
                            requestInProgress.set(false);
                        } catch (Throwable t) {
                            // Unexpected failures clear the flag first, so later updates can try
                            // again, and are then reported.
                            requestInProgress.set(false);
                            ErrorReporter.reportException(appContext, "NotificationAdsCallbackManager", t);
                        }

                    }
                };
                fetchThread.start();
            } else {
                if (DebugFlags.isDebugEnabled()) {
                    if (userPosition == null || !userPosition.hasAnyLocation()) {
                        Log.d("NotificationAdsCallbackManager",
                                "Notification Ad Request failed because no location was available.");
                    } else if (sinceLast <= NotificationPreferences.getRequestInterval(appContext)) {
                        Log.d("NotificationAdsCallbackManager",
                                "Notification Ad Request wasn't started. Not enought time has passed since last request.");
                    }
                }
                // No thread was started, so the flag has to be released here.
                requestInProgress.set(false);

            }
        } else {
            // Another fetch holds the flag, so this update is dropped.
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager",
                        "Location received on NotificationManager but it's locked");
            }
        }
    }

    public void onNotificationReceived(BannerAd bannerAd, Bitmap icon) {
        try {

            if (DebugFlags.isDebugEnabled()) {
                ErrorReporter.logInfo("NorneRa", "NotificationAd Received");
            }
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager",
                        "NotificationAd Callback Received. Has ad? " + (bannerAd != null));
            }

            // A null ad is ignored, leaving the time of the last received ad and the alarm
            // unchanged.
            if (bannerAd != null) {
                // The time is stored before rescheduling because scheduleAlarm measures the wait
                // from it: with the time set to now, the wait equals the interval, so the default
                // fires in 86,400,000 ms unless the repetition period from AdSettings is longer.
                NotificationPreferences.setLastReceived(appContext, System.currentTimeMillis());
                NotificationAlarmScheduler.cancelAlarm(appContext);
                NotificationAlarmScheduler.scheduleAlarm(appContext);
                showNotification(bannerAd, icon);
            }
        } catch (Throwable t) {
            ErrorReporter.reportException(appContext, "NotificationAdsCallbackManager", t);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showNotification(BannerAd bannerAd, Bitmap icon) {
        Context context = this.appContext;

        // Checked again because notifications may have been disabled during the fetch; below
        // Honeycomb nothing is shown and no visualization is recorded.
        if (NotificationPreferences.isEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Broadcast sent to AdReceiver when the notification is clicked
            Intent pressed = new Intent(context, AdReceiver.class);
            pressed.setAction("in.ubee.api.NOTIFICATION_CLICKED");
            // The whole ad travels as JSON in the extra so that handleClick can rebuild it without
            // other stored state.
            pressed.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", bannerAd.parseToJSON().toString());

            // Request code 1 and its own action keep this PendingIntent apart from the alarm's;
            // FLAG_CANCEL_CURRENT swaps in this ad's extra.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, pressed,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(bannerAd.getTitle())
                    .setLargeIcon(icon)
                    .setSmallIcon(NotificationPreferences.getResourceId(context))
                    .setContentText(bannerAd.getAdText());
            // Attaching the style to the builder shows the full ad text when the notification is
            // expanded.
            new NotificationCompat.BigTextStyle(builder).bigText(bannerAd.getAdText());
            Notification notification = builder.build();

            if (NotificationPreferences.isSoundEnabled(context)) {
                // The sound and vibration bits are added to the built notification according to
                // the stored settings.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (NotificationPreferences.isVibrationEnabled(context)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id makes each new ad notification replace the previous one instead of
            // adding another.
            notificationManager.notify(8233, notification);
            // The visualization is recorded only after the notification has been posted.
            new AdVisualizationManager(bannerAd).registerVisualization(context);
            if (DebugFlags.isDebugEnabled()) {
                Log.d("NotificationAdsCallbackManager", "Notification ad showed.");
            }
        }
    }

    public boolean isEnabled() {
        return NotificationPreferences.isEnabled(appContext);
    }

    @Override
    public AccuracyMode getAccuracy() {
        // Coarse location is enough to request this kind of ad.
        return AccuracyMode.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    public void handleClick(Context context, Intent intent) {
        try {
            BannerAd bannerAd = new BannerAd();
            // Reads the JSON that showNotification stored in the extra.
            bannerAd.parseFromJSON(intent.getStringExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD"));
            AdVisualizationManager adTracker = new AdVisualizationManager(bannerAd);
            adTracker.startAdActivity(context);

        } catch (InvalidMappingException e) {
            // A malformed extra is logged only in debug builds, and the click does nothing.
            if (DebugFlags.isDebugEnabled()) {
                ErrorReporter.logException(e);
            }
        }

    }

}
