// Stand-in for the Bukkit API's ConfigurationSection: ordered keys to values and sections, by dotted paths.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;

    protected ConfigurationSection() {
        root = this;
        fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        root = parent.root;
        fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    /** The keys; with deep, also those below, as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** The value at the path ("" is this section), else the defaults' value there, else null. */
    public Object get(String path) {
        ConfigurationSection section = this;
        String rest = path;
        // The separator is always '.', whereas Bukkit reads it from the root's options, which can
        // change it.
        for (int dot; section != null && (dot = rest.indexOf('.')) >= 0; rest = rest.substring(dot + 1)) {
            Object next = section.values.get(rest.substring(0, dot));
            section = next instanceof ConfigurationSection ? (ConfigurationSection) next : null;
        }
        Object own = path.isEmpty() ? this : section == null ? null : section.values.get(rest);
        Configuration defaults = own == null && root instanceof Configuration ? ((Configuration) root).getDefaults() : null;
        return defaults == null ? own : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    /** Sets the value (a Map or a section becomes a section); null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object next = values.get(path.substring(0, dot));
            if (!(next instanceof ConfigurationSection) && value != null) {
                values.put(path.substring(0, dot), next = new ConfigurationSection(this, path.substring(0, dot)));
            }
            if (next instanceof ConfigurationSection) {
                ((ConfigurationSection) next).set(path.substring(dot + 1), value);
            }
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map || value instanceof ConfigurationSection) {
            ConfigurationSection child = new ConfigurationSection(this, path);
            Map<?, ?> map = value instanceof Map ? (Map<?, ?>) value : ((ConfigurationSection) value).toMap();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                child.set(String.valueOf(entry.getKey()), entry.getValue());
            }
            values.put(path, child);
        } else {
            values.put(path, value);
        }
    }

    /** Stand-in only: the section as nested LinkedHashMaps (what is written as YAML). */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
        }
        return map;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // A section found only in the defaults is returned as the defaults' own object, whereas
        // Bukkit creates a new section at this path.
        return isConfigurationSection(path) ? (ConfigurationSection) get(path) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number ? ((Number) get(path)).intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number ? ((Number) get(path)).doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean ? (Boolean) get(path) : def;
    }

    /** The list's scalar items as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List) {
            for (Object item : (List<?>) get(path)) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    list.add(String.valueOf(item));
                }
            }
        }
        return list;
    }

    /** The list's numbers (as int), and its strings that are integers; empty when there is no list. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        for (Object item : get(path) instanceof List ? (List<?>) get(path) : Collections.emptyList()) {
            try {
                // A Character is parsed as digit text here, so 'A' is dropped, whereas Bukkit adds
                // its char code; strings are also trimmed first, which Bukkit does not do.
                list.add(item instanceof Number ? ((Number) item).intValue() : Integer.valueOf(String.valueOf(item).trim()));
            } catch (NumberFormatException ignored) {
                // left out, as the real one leaves out what it cannot read
            }
        }
        return list;
    }
}
