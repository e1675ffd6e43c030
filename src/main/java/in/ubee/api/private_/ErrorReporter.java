package in.ubee.api.private_;

import android.content.Context;
import android.util.Log;

/**
 * Logs the SDK's failures and messages, as far as {@link DebugFlags} allows.
 */
public final class ErrorReporter {

    private static final String TAG = "UbeeSdk";

    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        report(TAG, error);
    }

    /**
     * Logs the failure under the tag, with its stack trace when stack traces are enabled.
     */
    public static void report(String tag, Throwable error) {
        if (DebugFlags.isErrorLogging()) {
            Log.e(tag, String.valueOf(error), DebugFlags.isStackTraceLogging() ? error : null);
        }
    }

    public static void report(String tag, String message) {
        logError(tag, message);
    }

    /**
     * The context is not needed for logging; the tag names the reporting component.
     */
    public static void report(Context context, String tag, Throwable error) {
        report(tag, error);
    }

    public static void reportError(Context context, String tag, Throwable error) {
        report(tag, error);
    }

    public static void reportException(Context context, String tag, Throwable error) {
        report(tag, error);
    }

    public static void logException(Throwable error) {
        report(TAG, error);
    }

    public static void log(String tag, String message) {
        if (DebugFlags.isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (DebugFlags.isEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if (DebugFlags.isEnabled()) {
            Log.w(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (DebugFlags.isErrorLogging()) {
            Log.e(tag, message);
        }
    }

    public static void logFailure(String tag, String message) {
        logError(tag, message);
    }
}
