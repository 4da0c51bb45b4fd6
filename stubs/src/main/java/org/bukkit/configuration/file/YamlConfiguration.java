// Stand-in for the Bukkit API's YamlConfiguration: YAML read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setWidth(4096);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        Map<String, Object> map = toMap();
        return map.isEmpty() ? "" : yaml().dump(map);
    }

    @Override
    public void loadFromString(String contents) {
        Object data;
        try {
            data = yaml().load(contents);
        } catch (RuntimeException e) {
            // Bukkit reports bad text, including a top level that is not a map, with the checked
            // InvalidConfigurationException, whereas this stub throws IllegalArgumentException in
            // both cases.
            throw new IllegalArgumentException("Invalid YAML: " + e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new IllegalArgumentException("Top level is not a map");
        }
        for (String key : getKeys(false)) {
            set(key, null);
        }
        if (data != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** Empty when the file is missing or unreadable (said on stderr). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Bukkit logs this failure through its logger at severe level rather than printing
                // to stderr.
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }
}
