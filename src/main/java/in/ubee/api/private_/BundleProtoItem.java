/*
 * Immutable key and value with getters only; BundleEntry converts to and from it.
 */
package in.ubee.api.private_;

/**
 * One named entry of a ConfigBundleProto.
 */
public class BundleProtoItem {
    private final String key;
    private final String value;

    public BundleProtoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
