// Stand-in for the Bukkit API's Messenger: outgoing plugin channels.
package org.bukkit.plugin.messaging;

import java.util.*;

import org.bukkit.plugin.Plugin;

/**
 * Channel names are not validated here, unlike Bukkit's messenger.
 */
public class Messenger {
    private final Map<Plugin, Set<String>> outgoing = new HashMap<>();

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, p -> new HashSet<>()).add(channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.containsKey(plugin) && outgoing.get(plugin).contains(channel);
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }
}
