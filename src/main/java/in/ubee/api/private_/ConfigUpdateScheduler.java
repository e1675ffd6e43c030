/*
 * Starts at most one background config update thread per config key. A second request for a key is
 * ignored while that key's thread is alive, and any failure while starting is sent to
 * ErrorReporter.
 */
package in.ubee.api.private_;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ConfigUpdateScheduler
{
    /**
     * Keyed by config key; holding the threads weakly lets finished ones be garbage-collected.
     */
    private static HashMap<String, WeakReference<Thread>> runningThreads =
            new HashMap<String, WeakReference<Thread>>();

    /**
     * Starts update of server configurations if it isn't running
     */
    public static void startUpdate(Context context, String configKey, UpdatableConfig target)
    {
        try
        {
            if (!isRunning(configKey))
            {
                ConfigUpdater updater = new ConfigUpdater(context, target);
                Thread updateThread = new Thread(updater, "SdkVendor" + configKey);

                runningThreads.put(configKey, new WeakReference<Thread>(updateThread));
                updateThread.start();
            }
        }
        catch (Throwable exception)
        {
            ErrorReporter.report(context, "ConfigurationUpdatingManager", exception);
        }
    }

    private static boolean isRunning(String configKey)
    {
        WeakReference<Thread> threadRef = runningThreads.get(configKey);

        if (threadRef != null)
        {
            Thread thread = threadRef.get();
            // A cleared reference or a finished thread both mean a new update for this key may
            // start.
            return (thread != null && thread.isAlive());
        }

        return false;
    }
}
