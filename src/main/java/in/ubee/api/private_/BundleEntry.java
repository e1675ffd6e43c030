/*
 * Immutable key-value pair that converts to and from BundleProtoItem field by field, so a round
 * trip keeps the key and value unchanged.
 */
package in.ubee.api.private_;

/**
 * An entry of a ConfigBundle.
 */
public class BundleEntry {
    private final String key;
    private final String value;

    public BundleEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static BundleEntry fromProto(BundleProtoItem item) {
        return new BundleEntry(item.getKey(), item.getValue());
    }

    public BundleProtoItem toProto() {
        return new BundleProtoItem(key, value);
    }
}
