// Stand-in for the Bukkit API's FileConfiguration: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration extends Configuration {
    public abstract String saveToString();

    /** Replaces the contents; IllegalArgumentException when the text is not valid. */
    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }
}
