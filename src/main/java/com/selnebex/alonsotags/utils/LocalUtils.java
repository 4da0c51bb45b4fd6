/*
 * Shared helpers for text and feedback. Colour-code translation, with hex colours on 1.16 and
 * newer, is the base for console logging, titles and action bars. Sound and colour names from
 * configuration are looked up with null as the answer for a bad name. Placeholders from a map are
 * filled first and PlaceholderAPI runs after. A book open attempt and a permission test round it
 * off. colorize depends on AlonsoTags.getInstance() and its plugin utilities for the version
 * check.
 */
package com.selnebex.alonsotags.utils;

import com.selnebex.alonsotags.AlonsoTags;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LocalUtils {

	/**
	 * The "&" codes in the prefix become colours when log sends the line through colorize.
	 */
	private static final String PREFIX = "&8[&bAlonsoTags&8] &7";
	/**
	 * Group 1 holds the six hex digits that follow "&#".
	 */
	private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

	public static void log(String message) {
		Bukkit.getConsoleSender().sendMessage(colorize(message));
	}

	public static void logp(String message) {
		log(PREFIX + message);
	}

	public static void loge(String message) {
		log(PREFIX + "&c" + message);
	}

	/**
	 * Turns "&" colour codes into chat colours, and "&#RRGGBB" into hex colours on 1.16 and newer.
	 */
	public static String colorize(String text) {
		// Null passes through, so title and subtitle calls can leave either one out.
		if(text == null) return null;
		AlonsoTags plugin = AlonsoTags.getInstance();
		// Hex colours are converted only when the plugin instance exists and the server is 1.16 or
		// newer. Otherwise "&#RRGGBB" is left for the "&" pass below, which does not treat '#' as
		// a code.
		if(plugin != null && plugin.getPluginUtils().getServerVersion().isNewerEqualThan(AlonsoUtils.ServerVersion.v1_16)) {
			Matcher matcher = HEX_PATTERN.matcher(text);
			StringBuffer buffer = new StringBuffer();
			while(matcher.find()) {
				// ChatColor.of builds the hex colour whose text replaces the whole "&#RRGGBB".
				// That text holds no '$' or '\', so appendReplacement inserts it as it is.
				matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
			}
			text = matcher.appendTail(buffer).toString();
		}
		// Runs after the hex pass, so codes such as "&a" become section-sign codes and the hex
		// colour text from above is kept.
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	/**
	 * Returns null when the server has no sound of that name.
	 */
	public static Sound getSound(String name) {
		try {
			// Locale.ROOT makes the upper-casing the same under every default locale, so
			// "block_note_block_pling" matches its constant. An unknown name or a null name
			// throws, and the catch turns that into null.
			return Sound.valueOf(name.toUpperCase(Locale.ROOT));
		}catch(Throwable ignored) {
			return null;
		}
	}

	public static Sound getSound(String name, Sound defaultSound) {
		Sound sound = getSound(name);
		return sound == null ? defaultSound : sound;
	}

	public static boolean isSoundCategoryAvailable() {
		try {
			// The class is loaded by name, so the answer is true only when this server's API has
			// SoundCategory.
			Class.forName("org.bukkit.SoundCategory");
			return true;
		}catch(Throwable ignored) {
			return false;
		}
	}

	/**
	 * A firework colour by its Bukkit name ("RED") or as "#RRGGBB"; null when neither matches.
	 */
	public static Color getColor(String name) {
		try {
			if(name.startsWith("#")) {
				// "#00FF00" parses base 16 to 65280 and gives pure green. Bad digits, or a value
				// fromRGB rejects, fall to the catch and give null.
				return Color.fromRGB(Integer.parseInt(name.substring(1), 16));
			}
			// Otherwise the name, upper-cased, is read as a public static field of Color, so "red"
			// gives Color.RED.
			return (Color) Color.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
		}catch(Throwable ignored) {
			return null;
		}
	}

	public static String setPlaceholders(Player player, String text) {
		// PlaceholderAPI is only called when that plugin is enabled. Without it the text comes
		// back unchanged.
		return AlonsoUtils.PluginUtils.hasPlaceholderApiSupport() ? PlaceholderAPI.setPlaceholders(player, text) : text;
	}

	public static String setPlaceholders(Player player, String text, HashMap<String, String> placeholders) {
		// Map keys are replaced before PlaceholderAPI runs, so a %...% inside a map value is
		// expanded too.
		return setPlaceholders(player, replace(text, placeholders));
	}

	/**
	 * Replaces each key of the map in the text by its value.
	 */
	public static String replace(String text, Map<String, String> placeholders) {
		// Keys are replaced one after another in the map's iteration order. Whether a value that
		// contains another key gets replaced again depends on that order.
		for(Map.Entry<String, String> entry : placeholders.entrySet()) {
			text = text.replace(entry.getKey(), entry.getValue());
		}
		return text;
	}

	public static void sendTitle(Player player, String title, String subtitle) {
		// The default timings are in ticks: 10 to fade in, 70 to stay and 20 to fade out.
		sendTitle(player, title, subtitle, 10, 70, 20);
	}

	public static void sendTitle(Collection<? extends Player> players, String title, String subtitle) {
		for(Player player : players) {
			sendTitle(player, title, subtitle);
		}
	}

	public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		player.sendTitle(colorize(title), colorize(subtitle), fadeIn, stay, fadeOut);
	}

	public static void sendActionBar(AlonsoTags plugin, Player player, String message) {
		// The colorized legacy text is turned into chat components and shown in the action bar
		// slot.
		player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(colorize(message)));
	}

	public static void sendActionBar(AlonsoTags plugin, Collection<? extends Player> players, String message) {
		for(Player player : players) {
			sendActionBar(plugin, player, message);
		}
	}

	/**
	 * Returns false when the server could not open the book.
	 */
	public static boolean openBook(Player player, ItemStack book) {
		try {
			player.openBook(book);
			return true;
		}catch(Throwable ignored) {
			return false;
		}
	}

	/**
	 * A null or empty permission is held by everyone.
	 */
	public static boolean hasPermission(Player player, String permission) {
		// Short-circuits, so the player's permissions are only checked for a non-empty node.
		return permission == null || permission.isEmpty() || player.hasPermission(permission);
	}
}
