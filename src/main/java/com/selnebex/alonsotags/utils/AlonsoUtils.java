/*
 * Turns the server's Bukkit version string into a known minor version, so that code can compare
 * versions by enum order. PluginUtils also asks the plugin manager whether optional plugins are
 * enabled.
 */
package com.selnebex.alonsotags.utils;

import org.bukkit.Bukkit;

public class AlonsoUtils {

	/**
	 * Minor versions in release order, read from the Bukkit version ("1.20.4-R0.1-SNAPSHOT" gives
	 * v1_20). A version this list does not know yet is taken as the newest one.
	 */
	public enum ServerVersion {
		v1_8, v1_9, v1_10, v1_11, v1_12, v1_13, v1_14, v1_15, v1_16, v1_17, v1_18, v1_19, v1_20, v1_21;

		public boolean isNewerEqualThan(ServerVersion version) {
			// The comparison uses declaration order, so a new constant must be added at the end,
			// in release order.
			return ordinal() >= version.ordinal();
		}

		public boolean isOlderEqualThan(ServerVersion version) {
			return ordinal() <= version.ordinal();
		}

		public static ServerVersion fromBukkitVersion(String bukkitVersion) {
			String[] numbers = bukkitVersion.split("-")[0].split("\\.");
			// For example, "1.8.8-R0.1-SNAPSHOT" becomes "1.8.8", which splits into three parts
			// and gives v1_8. A string with no dot gives "", which matches no constant.
			String name = numbers.length >= 2 ? "v" + numbers[0] + "_" + numbers[1] : "";
			for(ServerVersion version : values()) {
				if(version.name().equals(name)) return version;
			}
			return values()[values().length - 1];
		}
	}

	public static class PluginUtils {

		/**
		 * Read once, when PluginUtils is built, so Bukkit's server must already be set by then.
		 */
		private final ServerVersion serverVersion = ServerVersion.fromBukkitVersion(Bukkit.getBukkitVersion());

		public ServerVersion getServerVersion() {
			return serverVersion;
		}

		public boolean isPlaceholderApiSupported() {
			return hasPlaceholderApiSupport();
		}

		/**
		 * Checked on every call and never cached, so the result follows plugins that are enabled
		 * or disabled later.
		 */
		public static boolean hasPlaceholderApiSupport() {
			return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
		}

		public static boolean hasProtocolLibSupport() {
			return Bukkit.getPluginManager().isPluginEnabled("ProtocolLib");
		}

		public static boolean hasNbtApiSupport() {
			return Bukkit.getPluginManager().isPluginEnabled("NBTAPI");
		}
	}
}
