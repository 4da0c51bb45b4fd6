// Stand-in for the Bukkit API's Configuration: a root section with defaults.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
    private Configuration defaults;

    /** Adds its values to the defaults, read when a value is missing. */
    public void addDefaults(Configuration more) {
        if (defaults == null) {
            defaults = new Configuration();
        }
        for (String path : more.getKeys(true)) {
            Object value = more.get(path);
            if (!(value instanceof ConfigurationSection)) {
                defaults.set(path, value);
            }
        }
    }

    public Configuration getDefaults() {
        return defaults;
    }
}
