package in.ubee.api.private_;

/**
 * How closely a location listener wants to be followed, from the least to the most demanding.
 * Sent to the location service as a Serializable intent extra.
 */
public enum AccuracyMode {
    COARSE,
    CROWD_SOURCING,
    SMART_TRACKING,
    FINE;

    /**
     * The more demanding of two modes; either may be null, and two nulls give null.
     */
    public static AccuracyMode max(AccuracyMode a, AccuracyMode b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.ordinal() >= b.ordinal() ? a : b;
    }
}
