package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder and loads the plugin from the test class path's
 * plugin.yml, as a server would.
 */
public abstract class PluginTestBase {

	/**
	 * JUnit makes a fresh folder for each test, so data and config never carry over between tests.
	 */
	@TempDir
	protected File workDir;
	protected StandInServer server;
	protected AlonsoTags plugin;

	protected File dataFolder() {
		return new File(workDir, "plugins/AlonsoTags");
	}

	/** Writes a bundled YAML file into the data folder, changed by edit, before the plugin starts. */
	protected void configure(String file, Consumer<YamlConfiguration> edit) throws IOException {
		File target = new File(dataFolder(), file);
		YamlConfiguration yaml = target.exists() ? YamlConfiguration.loadConfiguration(target) : new YamlConfiguration();
		// A file written by an earlier call is loaded and edited further, so configure calls on
		// one file add up; only the first starts from the bundled copy.
		if(!target.exists()) {
			yaml.loadFromString(new String(readResource(file), StandardCharsets.UTF_8));
		}
		edit.accept(yaml);
		target.getParentFile().mkdirs();
		yaml.save(target);
	}

	private byte[] readResource(String name) throws IOException {
		try(java.io.InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int read; (read = in.read(buffer)) > 0;) out.write(buffer, 0, read);
			return out.toByteArray();
		}
	}

	/**
	 * Names in leaveOut are started without, e.g. start("TokenManager"). Each call replaces
	 * server, and stopServer stops only the last one, so a test that restarts must stop the
	 * earlier server itself.
	 */
	protected AlonsoTags start(String... leaveOut) {
		server = new StandInServer(workDir, leaveOut);
		server.setEcho(false);
		plugin = (AlonsoTags) server.loadPlugin(getClass().getClassLoader());
		return plugin;
	}

	/** Joins and ticks, so the player's data is loaded (or registered) and its event has run. */
	protected Player join(String name) {
		Player player = server.join(name);
		server.tick();
		return player;
	}

	protected Player joinWithMenu(String name) {
		Player player = join(name);
		player.chat("/tags");
		return player;
	}

	protected void click(Player player, int slot) {
		server.click(player, slot, ClickType.LEFT);
	}

	protected void rightClick(Player player, int slot) {
		server.click(player, slot, ClickType.RIGHT);
	}

	/** The item in a slot of the player's open menu, or null. */
	protected ItemStack item(Player player, int slot) {
		return player.getOpenInventory().getTopInventory().getItem(slot);
	}

	protected String name(Player player, int slot) {
		// Throws NullPointerException on an empty slot; use item to test for one.
		return ChatColor.stripColor(item(player, slot).getItemMeta().getDisplayName());
	}

	protected static String strip(String text) {
		return ChatColor.stripColor(text);
	}

	protected static String lastMessage(Player player) {
		List<String> messages = player.messages;
		// Null when the player has had no message yet.
		return messages.isEmpty() ? null : strip(messages.get(messages.size() - 1));
	}

	@AfterEach
	void stopServer() {
		// Null when the test failed before start.
		if(server != null) {
			server.stop();
			// Checked after stop, so errors raised while the plugin disables fail the test too.
			assertTrue(server.getErrors().isEmpty(), () -> "server errors: " + server.getErrors());
		}
	}
}
