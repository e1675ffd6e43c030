/*
 * Holds two ordered lists, config items and bundle entries, and converts them to and from
 * ConfigBundleProto. Each item converts itself through its own fromProto or toProto, so list order
 * is kept in both directions.
 */
package in.ubee.api.private_;

import java.util.ArrayList;
import java.util.List;

public class ConfigBundle
{
    private List<ConfigItem> configs;
    private List<BundleEntry> entries;

    public ConfigBundle()
    {
        configs = new ArrayList<ConfigItem>();
        entries = new ArrayList<BundleEntry>();
    }

    /**
     * Builds an empty bundle, then appends every proto config and every proto entry in the order
     * the proto returns them.
     */
    public static ConfigBundle fromProto(ConfigBundleProto proto)
    {
        ConfigBundle configBundle = new ConfigBundle();

        for (ConfigProtoItem configItem : proto.getConfigs())
        {
            configBundle.addConfig(ConfigItem.fromProto(configItem));
        }

        for (BundleProtoItem bundle : proto.getEntries())
        {
            configBundle.addEntry(BundleEntry.fromProto(bundle));
        }

        return configBundle;
    }

    public ConfigBundleProto toProto()
    {
        List<ConfigProtoItem> configItems = new ArrayList<ConfigProtoItem>();

        for (ConfigItem item : configs)
        {
            configItems.add(item.toProto());
        }

        List<BundleProtoItem> entryItems = new ArrayList<BundleProtoItem>();

        for (BundleEntry item : entries)
        {
            entryItems.add(item.toProto());
        }

        // A bundle with no items still yields a proto, with both lists empty.
        return ConfigBundleProto.newBuilder().setConfigs(configItems).setEntries(entryItems).build();
    }

    public void addConfig(ConfigItem configItem)
    {
        configs.add(configItem);
    }

    public void addEntry(BundleEntry bundle)
    {
        entries.add(bundle);
    }

    public List<BundleEntry> getEntries()
    {
        // Returns the live list, so changes made by the caller change this bundle.
        return entries;
    }
}
