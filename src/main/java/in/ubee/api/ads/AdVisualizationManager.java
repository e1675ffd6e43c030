/*
 * Tracks one advertisement's view registration with the server and can open AdActivity for it.
 * registerVisualization moves the shared state from UNREGISTERED to REGISTERING and starts a
 * thread that records the view through UbeeClient. The thread ends in REGISTERED on success, or
 * back in UNREGISTERED on failure so that a later call retries. AdEventManager also uses the
 * RegistrationState enum defined here.
 */
package in.ubee.api.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.api.models.AdModel;
import in.ubee.api.private_.DebugFlags;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;

/**
 * Handling of Ads visualization triggering the corresponding
 * event in the server
 */
public class AdVisualizationManager {

    private AdModel advertisement;
    /**
     * Volatile because the worker thread writes it outside the lock that registerVisualization
     * holds.
     */
    private volatile RegistrationState state;

    public AdVisualizationManager(final AdModel advertisement) {
        this.advertisement = advertisement;
        this.state = RegistrationState.UNREGISTERED;
    }

    public void startAdActivity(final Context context) {
        final Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(AdActivity.EXTRA_PARAM_MODE, AdActivity.AdMode.AD_CLICK_MANAGER);
        intent.putExtra(AdActivity.EXTRA_PARAM_ADVERTISEMENT, advertisement);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /*
     * This function runs a thread to call REST method to register
     * the visualization in remote server.
     *
     * Once the request returns a success, the state is updated.
     * Otherwise the state goes back to UNREGISTERED.
     * */
    public synchronized void registerVisualization(final Context context) {
        // The synchronized check-and-set lets only one caller start a registration; while the
        // state is REGISTERING or REGISTERED, further calls do nothing.
        if (state == RegistrationState.UNREGISTERED) {
            state = RegistrationState.REGISTERING;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final UbeeClient client = UbeeClient.getInstance(context);
                        client.registerAdvertisementView(advertisement);
                        state = RegistrationState.REGISTERED;
                    } catch (final NullResponseException e) {
                        // NullResponseException counts as a successful registration.
                        state = RegistrationState.REGISTERED;
                    } catch (final UbeeException e) {
                        if(DebugFlags.isDebugEnabled())
                            Log.w("AdEventManager", "Error: " + e + ". Cause: " + e.getMessage());
                        // Resetting to UNREGISTERED lets the next registerVisualization call try
                        // again.
                        state = RegistrationState.UNREGISTERED;
                    } catch (final Throwable exception) {
                        state = RegistrationState.UNREGISTERED;
                        ErrorReporter.reportError(context, "AdEventManager", exception);
                    }

                    if(state == RegistrationState.REGISTERED) {
                        if(DebugFlags.isDebugEnabled())
                            Log.d("AdEventManager", advertisement.getClass().getSimpleName() + " visualization event was triggered");
                    }
                }
            }).start();
        }
    }

    enum RegistrationState {
        REGISTERED, UNREGISTERED, REGISTERING
    }

}
