/*
 * Immutable key and value exposed by getters; ConfigItem.fromProto and toProto convert between it
 * and ConfigItem.
 */
package in.ubee.api.private_;

/**
 * One named setting of a ConfigBundleProto.
 */
public class ConfigProtoItem {
    private final String key;
    private final String value;

    public ConfigProtoItem(String key, String value) {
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
