/*
 * Immutable key-value setting that converts to and from ConfigProtoItem field by field; it has no
 * getters, so its values are read only through toProto().
 */
package in.ubee.api.private_;

/**
 * A setting of a ConfigBundle.
 */
public class ConfigItem {
    private final String key;
    private final String value;

    public ConfigItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static ConfigItem fromProto(ConfigProtoItem item) {
        return new ConfigItem(item.getKey(), item.getValue());
    }

    public ConfigProtoItem toProto() {
        return new ConfigProtoItem(key, value);
    }
}
