/*
 * Runnable that fetches one config through the client's requestConfig. When JSON comes back, it
 * resets the config to defaults, parses the JSON into it and stamps it updated, which also saves
 * it.
 */
package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.UbeeClient;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

public class ConfigUpdater implements Runnable
{
    private static String updaterTag = "ConfigurationUpdater";

    private Context context;
    private UpdatableConfig config;

    public ConfigUpdater(Context context, UpdatableConfig config)
    {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run()
    {
        try
        {
            // When the check reports true, the run ends with no request and no new timestamp, so
            // the config stays stale and is tried again at a later staleness check.
            if (PermissionChecker.isConfigWarned("ConfigurationModel"))
            {
                return;
            }

            if (DebugFlags.isEnabled())
            {
                Log.i(updaterTag, "Configuration requested for "
                        + config.getClass().getSimpleName());
            }

            UbeeClient client = UbeeClient.getInstance(context);
            JSONObject configJson = client.requestConfig(config);

            if (DebugFlags.isEnabled())
            {
                Log.i(updaterTag, "Configuration received for "
                        + config.getClass().getSimpleName() + ": " + configJson);
            }

            if (configJson != null)
            {
                // Defaults are restored first so that values from the previous load do not carry
                // into fields that parsing leaves untouched.
                config.resetDefaults();
                config.parseFromJSON(configJson);
                config.markUpdated(context);
            }
        }
        catch (UbeeException exception)
        {
            if (DebugFlags.isEnabled())
            {
                Log.w(updaterTag, "ConfigurationModel named "
                        + config.getClass().getSimpleName()
                        + " update has failed. Error: " + exception.getClass().getSimpleName()
                        + ". Cause: " + exception.getMessage());
            }

            // A server-side failure still stamps the time, so isStale allows no retry until
            // another refresh interval has passed.
            config.markUpdated(context);
        }
        catch (Throwable exception)
        {
            // Any other error is reported with no timestamp update, which leaves the config stale.
            ErrorReporter.report(context, "ConfigurationModel_"
                    + config.getClass().getSimpleName(), exception);
        }
    }
}
