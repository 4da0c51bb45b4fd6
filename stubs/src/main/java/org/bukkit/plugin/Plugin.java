// Stand-in for the Bukkit API's Plugin.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    File getDataFolder();

    boolean isEnabled();

    Server getServer();
}
