/*
 * Measures wall-clock time from construction. Each logElapsed call logs the milliseconds since
 * then, so repeated calls give cumulative times; nothing is logged when log is false.
 */
package in.ubee.api.private_;

import android.util.Log;

import java.util.Locale;

public class OperationTimer
{
    private long startTimeMillis;

    public OperationTimer()
    {
        startTimeMillis = System.currentTimeMillis();
    }

    public void logElapsed(String name, boolean log)
    {
        if (log)
        {
            Log.i("OperationTimmer", String.format(Locale.US, "Operation [%s] lenth [%d] ", name,
                    System.currentTimeMillis() - startTimeMillis));
        }
    }
}
