/*
 * Holds the settings and entries lists of a bundle; the private constructor means instances come
 * only from Builder.build().
 */
package in.ubee.api.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer form of a ConfigBundle: its settings and entries. newBuilder() gives a Builder.
 */
public class ConfigBundleProto {
    private final List<ConfigProtoItem> configs;
    private final List<BundleProtoItem> entries;

    private ConfigBundleProto(List<ConfigProtoItem> configs, List<BundleProtoItem> entries) {
        this.configs = configs;
        this.entries = entries;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<ConfigProtoItem> getConfigs() {
        return configs;
    }

    public List<BundleProtoItem> getEntries() {
        return entries;
    }

    public static class Builder {
        /**
         * Both lists start empty, so build() without any setter gives two empty lists, never null.
         */
        private List<ConfigProtoItem> configs = new ArrayList<ConfigProtoItem>();
        private List<BundleProtoItem> entries = new ArrayList<BundleProtoItem>();

        public Builder setConfigs(List<ConfigProtoItem> configs) {
            // Copies the given list, so later changes to the caller's list do not reach the
            // builder; a null list throws NullPointerException from the ArrayList constructor.
            this.configs = new ArrayList<ConfigProtoItem>(configs);
            return this;
        }

        public Builder setEntries(List<BundleProtoItem> entries) {
            this.entries = new ArrayList<BundleProtoItem>(entries);
            return this;
        }

        /**
         * Hands over the builder's own lists, not copies, so two builds from one builder share the
         * same list objects until a setter replaces them.
         */
        public ConfigBundleProto build() {
            return new ConfigBundleProto(configs, entries);
        }
    }
}
