package in.ubee.api.private_;

/**
 * The SDK's log switches and its server environment. One switch, set through
 * {@code UbeeOptions.setLogEnabled}, turns every log level on or off; it is off by default.
 */
public final class DebugFlags {

    /**
     * Server environment; {@link ApiEndpoints} picks its base URLs from it.
     */
    public enum Environment {
        DEVELOP, STAGING, RELEASE, PRODUCTION
    }

    private static volatile boolean enabled = false;

    private DebugFlags() {
    }

    /**
     * Called once by {@code Ubee.init}. There is nothing to load: the switches keep their
     * current values, so a call to setEnabled made before it still counts.
     */
    public static void init() {
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Whether general (info and warning) logging is on.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    /**
     * Whether request bodies and other bulky details are logged.
     */
    public static boolean isVerbose() {
        return enabled;
    }

    public static boolean isErrorLogging() {
        return enabled;
    }

    public static boolean isStackTraceLogging() {
        return enabled;
    }

    /**
     * The environment is always {@link Environment#PRODUCTION}; the base URLs can be pointed
     * at another host with the "ubee.base.url" system property (see ApiEndpoints).
     */
    public static Environment getEnvironment() {
        return Environment.PRODUCTION;
    }
}
