package com.selnebex.alonsotags.utils;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.selnebex.alonsotags.AlonsoTags;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Sends a raw JSON chat component as a chat packet through ProtocolLib. Callers check that
 * ProtocolLib is enabled first.
 */
public class ProtocolLibUtils {

	public static void sendJSON(Player player, String json) {
		ProtocolManager manager = ProtocolLibrary.getProtocolManager();
		// 1.19 moved server messages to their own packet.
		PacketContainer packet = manager.createPacket(AlonsoTags.getInstance().getPluginUtils().getServerVersion()
				.isNewerEqualThan(AlonsoUtils.ServerVersion.v1_19) ? PacketType.Play.Server.SYSTEM_CHAT : PacketType.Play.Server.CHAT);
		// The JSON goes into the packet's first chat component field.
		packet.getChatComponents().write(0, WrappedChatComponent.fromJson(json));
		// Sent straight to the client, so no server chat event fires for it.
		manager.sendServerPacket(player, packet);
	}

	public static void sendJSON(String json) {
		// Goes to the players online at the moment of the call.
		sendJSON(Bukkit.getOnlinePlayers(), json);
	}

	public static void sendJSON(Collection<? extends Player> players, String json) {
		for(Player player : players) {
			sendJSON(player, json);
		}
	}
}
