/*
 * Handles clicks on one advertisement. The first click opens the ad's download URL as a deeplink,
 * or its click URL if that fails, and records the click time. A later click through
 * handleActivityClick reports the time elapsed since that click and finishes the activity. A state
 * field of AdVisualizationManager.RegistrationState chooses between the two paths, and the thread
 * that registers a deeplink click with the server writes it when the call ends. Server calls run
 * on new threads, so they don't block the caller.
 */
package in.ubee.api.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.models.AdModel;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;

import java.io.Serializable;

public class AdEventManager implements Serializable {
    private AdModel advertisement;
    /**
     * Starts UNREGISTERED. It is REGISTERING while a click registration is in flight, and
     * REGISTERED after that succeeds or after the content URL opens. Worker threads write it.
     */
    private AdVisualizationManager.RegistrationState state;
    /**
     * Wall-clock milliseconds of the last handled click. For example, a click at 1,000,000 and a
     * return at 1,045,000 sends 45000 ms as the back-to-application delay.
     */
    private long clickTime;

    public AdEventManager(final AdModel advertisement) {
        this.advertisement = advertisement;
        this.state = AdVisualizationManager.RegistrationState.UNREGISTERED;
    }

    public void handleActivityClick(final Activity activity) {
        // Any state other than UNREGISTERED, including REGISTERING, counts as already clicked, so
        // this call reports the return and closes the activity instead of opening the ad again.
        if (state == AdVisualizationManager.RegistrationState.UNREGISTERED) {
            this.handleClick(activity);
        } else {
            registerBackToApplication(activity);
            activity.finish();
        }
    }

    public void handleClick(final Context context) {
        try {
            // The click URL opens only when there is no download URL or no app can handle it.
            if (!openDeeplink(context)) {
                openContentUrl(context);
            }

            // Reached only if a URL opened without throwing, so a failed launch leaves the
            // previous clickTime.
            clickTime = System.currentTimeMillis();
        } catch (final Throwable exception) {
            // Throwable is caught so that a failed launch, such as no activity for the click URL,
            // is reported instead of crashing the caller.
            ErrorReporter.reportError(context, "AdEventManager", exception);
        }
    }

    private boolean openDeeplink(final Context context) {
        boolean success = false;

        if (advertisement.getDownloadUrl() != null) {
            try {
                openUrl(context, advertisement.getDownloadUrl());
                // Runs only after the deeplink activity started. An ActivityNotFoundException from
                // openUrl skips it and leaves the state untouched.
                registerClick(context);
                success = true;
            } catch (final ActivityNotFoundException ignore) {
                ErrorReporter.logWarning("NorneRa", "No activity found to handle the intent for the deeplink (" + advertisement.getDownloadUrl() + "). Regular content url intent will be launched");
            }
        }
        return success;
    }

    private void openContentUrl(final Context context) {
        openUrl(context, advertisement.getClickUrl());
        // This path sets REGISTERED directly, with no server call in this class, so the next
        // handleActivityClick takes the back-to-application branch.
        state = AdVisualizationManager.RegistrationState.REGISTERED;
        if(DebugFlags.isDebugEnabled())
            Log.d("AdEventManager", advertisement.getClass().getSimpleName() + " click event was triggered");
    }

    /*
     * This function runs a thread to call REST method to register
     * the click in remote server.
     *
     * Once the request returns a success, the state is updated.
     * Otherwise the state goes back to UNREGISTERED.
     * */
    private void registerClick(final Context context) {
        // Set before the thread starts, so a second click during the request already goes to the
        // back-to-application branch.
        state = AdVisualizationManager.RegistrationState.REGISTERING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UbeeClient client = UbeeClient.getInstance(context);
                    client.registerAdvertisementClick(advertisement);
                    state = AdVisualizationManager.RegistrationState.REGISTERED;
                } catch (final NullResponseException e) {
                    // A NullResponseException is treated the same as a normal successful return.
                    state = AdVisualizationManager.RegistrationState.REGISTERED;
                } catch (final UbeeException e) {
                    // Falling back to UNREGISTERED makes the next handleActivityClick open the ad
                    // and try the registration again.
                    state = AdVisualizationManager.RegistrationState.UNREGISTERED;
                    if(DebugFlags.isDebugEnabled())
                        Log.w("AdEventManager", "Error: " + e + ". Cause: " + e.getMessage());
                } catch (final Throwable exception) {
                    state = AdVisualizationManager.RegistrationState.UNREGISTERED;
                    ErrorReporter.reportError(context, "AdClickEventManager", exception);
                }

                if(state == AdVisualizationManager.RegistrationState.REGISTERED) {
                    if(DebugFlags.isDebugEnabled())
                        Log.d("AdEventManager", advertisement.getClass().getSimpleName() + " click event was manually registered");
                }
            }
        }).start();
    }

    /*
     * This function runs a thread to call REST method to register
     * the backtoapplication in remote server.
     *
     * No callback is need
     * */
    private void registerBackToApplication(final Context context) {
        // Without a background URL nothing is sent and no thread starts.
        if (advertisement.getBackgroundUrl() != null) {
            /*
             * Run in another thread here
             * */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long diffMillis = System.currentTimeMillis() - clickTime;
                    try {
                        final UbeeClient client = UbeeClient.getInstance(context);
                        client.registerAdvertisementBackToApplication(advertisement, diffMillis);
                    } catch (final NullResponseException e) {
                    } catch (final UbeeException e) {
                        if(DebugFlags.isDebugEnabled())
                            Log.w("AdEventManager", "Error: " + e + ". Cause: " + e.getMessage());
                    } catch (final Throwable exception) {
                        ErrorReporter.reportError(context, "AdEventManager", exception);
                    }

                    if(DebugFlags.isDebugEnabled())
                        Log.d("AdEventManager", advertisement.getClass().getSimpleName() + " backToApplication event was triggered" + ": " + diffMillis + " ms");
                }
            }).start();
        }
    }

    private void openUrl(final Context context, final String completeUrl) {
        final Uri uri = Uri.parse(completeUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
