/*
 * Checks the plugin's data folder. The first start writes the bundled files. Edits made while the
 * server is stopped survive the next start and show in the menus. colors.yml is filled from the
 * colour set that matches the server version. The version test builds the server by hand, so the
 * version is set before the plugin loads.
 */
package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

class FileManagerTest extends PluginTestBase {

	/** The first start copies the bundled files; a restart keeps and uses edits to config.yml, tags.yml and colors.yml. */
	@Test
	void filesAreCopiedOnceAndEditsKept() throws IOException {
		start();
		for(String file : new String[] {"config.yml", "tags.yml", "new_tags.yml", "timestamp.yml", "colors.yml", "books/rules.txt"}) {
			assertTrue(new File(dataFolder(), file).isFile(), file);
		}
		// Stopping first means the next start() reads the edited files rather than any state kept
		// in memory.
		server.stop();
		configure("config.yml", yaml -> yaml.set("Tags-menu.Title", "Edited {PAGE}"));
		configure("tags.yml", yaml -> yaml.set("member.Name", "Edited member"));
		configure("colors.yml", yaml -> yaml.set("red.Unlocked-item.Name", "Edited red"));
		start();
		Player steve = joinWithMenu("Steve");
		// {PAGE} in the edited title is filled with 1.
		assertEquals("Edited 1", steve.menus.get(0));
		assertEquals("Edited member", name(steve, 10));
		// Slot 12 (Rainbow) opens its colours menu, where slot 11 shows the red colour's edited
		// name.
		click(steve, 12);
		assertEquals("Edited red", name(steve, 11));
	}

	/** colors.yml gets the colours of the server version; the extracted versioned file is deleted. */
	@ParameterizedTest
	@CsvSource({"1.12.2, colors_legacy.yml", "1.14.4, colors_new_api.yml", "1.20.4, colors_hex.yml"})
	void colorsFollowServerVersion(String version, String bundled) throws Exception {
		server = new StandInServer(workDir);
		server.setEcho(false);
		// Set before loadPlugin, since the colour set is picked from this version.
		server.setBukkitVersion(version + "-R0.1-SNAPSHOT");
		plugin = (AlonsoTags) server.loadPlugin(getClass().getClassLoader());
		YamlConfiguration expected = new YamlConfiguration();
		try(java.util.Scanner in = new java.util.Scanner(getClass().getClassLoader().getResourceAsStream(bundled), "UTF-8")) {
			// The "\A" delimiter makes next() return the whole resource at once.
			expected.loadFromString(in.useDelimiter("\\A").next());
		}
		// Both sides go through saveToString, so only keys and values are compared, not layout.
		assertEquals(expected.saveToString(), YamlConfiguration.loadConfiguration(new File(dataFolder(), "colors.yml")).saveToString());
		assertFalse(new File(dataFolder(), bundled).exists());
		// Only the 1.20 hex colour set has a "sunset" colour.
		assertEquals(version.startsWith("1.20"), plugin.getColorsMap().containsKey("sunset"));
	}
}
