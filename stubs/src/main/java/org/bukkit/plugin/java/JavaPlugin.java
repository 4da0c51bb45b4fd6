// Stand-in for the Bukkit API's JavaPlugin: a plugin's main class; the stand-in server describes it (PluginInfo).
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

import standin.PluginInfo;

/**
 * getConfig reads only the data folder's config.yml and takes no defaults from the jar's own
 * config.yml as Bukkit does, so a key missing from the file yields the getter's fallback rather
 * than the bundled value. getCommand searches only this plugin's commands by name or alias, and
 * unlike Bukkit it does not accept a name prefixed with the plugin name and a colon.
 */
public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private final PluginInfo info = PluginInfo.take(getClass());
    private boolean enabled;
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public final Server getServer() {
        return info.server;
    }

    @Override
    public final File getDataFolder() {
        return info.dataFolder;
    }

    @Override
    public final String getName() {
        return info.name;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Stand-in only: sets the flag, then calls onEnable or onDisable. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginCommand getCommand(String name) {
        for (PluginCommand command : info.commands) {
            if (command.getName().equalsIgnoreCase(name) || command.getAliases().contains(name.toLowerCase())) {
                return command;
            }
        }
        return null;
    }

    public InputStream getResource(String filename) {
        URL url = info.loader instanceof URLClassLoader ? ((URLClassLoader) info.loader).findResource(filename) : null;
        try {
            url = url != null ? url : info.loader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the resource into the data folder; an existing file stays unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath == null ? "" : resourcePath.replace('\\', '/');
        File out = new File(getDataFolder(), path);
        try (InputStream in = getResource(path)) {
            if (path.isEmpty() || in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            } else if (out.exists() && !replace) {
                System.err.println("[" + getName() + "] Could not save " + out + " because it already exists.");
            } else {
                out.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.err.println("[" + getName() + "] Could not save " + out + ": " + e);
        }
    }

    /** config.yml of the data folder (empty when missing), read once. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        }
        return config;
    }

    @Override
    public String toString() {
        return info.name + " v" + info.version;
    }
}
