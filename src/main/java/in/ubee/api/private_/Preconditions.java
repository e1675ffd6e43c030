package in.ubee.api.private_;

import android.os.Looper;

/**
 * Argument and thread checks. PermissionChecker and AdViewValidator extend it so their callers
 * reach these checks through them.
 */
public class Preconditions {

    protected Preconditions() {
    }

    /**
     * @return the reference, when it is not null
     * @throws NullPointerException naming the missing value
     */
    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return reference;
    }

    /**
     * Same check as {@link #checkNotNull(Object, String)}.
     */
    public static <T> T requireNonNull(T reference, String name) {
        return checkNotNull(reference, name);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @throws IllegalStateException when called off the main (UI) thread
     */
    public static void checkMainThread(String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(tag + ": must be called from the main thread");
        }
    }
}
