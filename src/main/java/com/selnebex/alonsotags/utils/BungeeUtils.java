package com.selnebex.alonsotags.utils;

import com.selnebex.alonsotags.AlonsoTags;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Plugin messages to the proxy, over the outgoing "BungeeCord" channel that AlonsoTags registers on
 * enable.
 */
public class BungeeUtils {

	public static final String CHANNEL = "BungeeCord";

	public static boolean isAvailable() {
		// False until the plugin has registered the channel, so callers can skip sending.
		return Bukkit.getMessenger().isOutgoingChannelRegistered(AlonsoTags.getInstance(), CHANNEL);
	}

	public static void sendBungeeMessage(Player player, byte[] message) {
		// The message goes through this player's connection, so it needs a player who is online.
		player.sendPluginMessage(AlonsoTags.getInstance(), CHANNEL, message);
	}
}
