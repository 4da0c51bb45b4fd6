package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.selnebex.alonsotags.api.events.PlayerRegisterEvent;

class StorageTest extends PluginTestBase {

	/** A new player is registered (event on the next tick), their choices are saved on quit and loaded on the next join, leaving the file free for others to write. */
	@Test
	void newPlayerIsRegisteredSavedAndLoaded() throws Exception {
		start();
		List<Player> registered = new ArrayList<>();
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(PlayerRegisterEvent event) {
				registered.add(event.getPlayer());
			}
		}, plugin);
		Player steve = server.join("Steve");
		// The row is written at join, before the tick that fires the register event.
		assertEquals("Steve|none||default|0", row(steve));
		assertEquals(List.of(), registered);
		server.tick();
		assertEquals(List.of(steve), registered);
		steve.givePermission("alonsotags.filter");
		server.setMoney(steve, 100);
		steve.chat("/tags");
		click(steve, 13);
		steve.chat("/tags");
		click(steve, 12);
		click(steve, 11);
		steve.chat("/tags");
		click(steve, 23);
		server.quit(steve);
		// Columns 2 to 6 of the row, joined by "|" (see sql).
		assertEquals("Steve|rainbow|rich|red|1", row(steve));
		joinWithMenu("Steve");
		assertEquals("Your tag: [Rainbow] ", name(steve, 21));
		assertEquals("Showing: unlocked tags", name(steve, 23));
		assertEquals("Rich", name(steve, 12));
		// Rejoining loads the saved row and fires no second register event.
		assertEquals(List.of(steve), registered);
		// Fails with a locked-database error if the plugin still holds the file after the quit.
		sql("UPDATE alonsotags_players SET purchased_tags='rich,vip'");
	}

	/** Options.Join-delay: nothing loads before the delay, and a quit before it cancels the load. */
	@Test
	void joinDelayPostponesTheLoadAndQuitCancelsIt() throws Exception {
		configure("config.yml", config -> config.set("Options.Join-delay", 3));
		start();
		Player steve = server.join("Steve"), alex = server.join("Alex");
		// Two of the three delay ticks: nothing is loaded yet.
		server.tick(2);
		server.quit(alex);
		steve.chat("/tags");
		assertEquals("Your data is still loading, try again in a moment.", lastMessage(steve));
		assertNull(row(steve));
		server.tick();
		assertEquals("Steve|none||default|0", row(steve));
		// Well past Alex's delay, so a missing row shows the quit cancelled the load.
		server.tick(5);
		assertNull(row(alex));
		assertNull(plugin.getDataMap().get(alex.getUniqueId()));
	}

	/** Disable saves a modified player still online; an unmodified player's quit writes nothing. */
	@Test
	void disableSavesModifiedPlayersAndUnmodifiedQuitWritesNothing() throws Exception {
		start();
		Player steve = joinWithMenu("Steve"), alex = join("Alex");
		click(steve, 10);
		// Changed behind the plugin; Alex is unmodified, so the quit must not write the old choice
		// back.
		sql("UPDATE alonsotags_players SET selected_tag='vip' WHERE playername='Alex'");
		server.quit(alex);
		assertEquals("Alex|vip||default|0", row(alex));
		server.disablePlugin(plugin);
		// Slot 10 selected member; only the disable wrote it.
		assertEquals("Steve|member||default|0", row(steve));
	}

	/** Loading repairs stored data (unknown tag, lost permission, colour without permission, colour of a non-dyeable tag, new name) and writes it on quit. */
	@Test
	void loadRepairsStoredDataAndSavesItOnQuit() throws Exception {
		start();
		// Each case: name, stored tag, stored colour, expected parsed tag, tag saved on quit.
		String[][] cases = {{"Ghost", "nosuchtag", "default", "", "none"}, {"Lost", "vip", "default", "", "none"},
				{"Dyer", "rainbow", "purple", "§d[Rainbow] ", "rainbow"}, {"Plain", "member", "red", "§7[Member] ", "member"},
				{"Renamed", "none", "default", "", "none"}};
		for(String[] c : cases) {
			// Renamed is stored as OldName, so the saved row must show the new name.
			sql("INSERT INTO alonsotags_players VALUES ('" + server.getOrCreatePlayer(c[0]).getUniqueId() + "','"
					+ c[0].replace("Renamed", "OldName") + "','" + c[1] + "','','" + c[2] + "',0)");
		}
		for(String[] c : cases) {
			Player player = join(c[0]);
			assertEquals(c[3], plugin.getDataMap().get(player.getUniqueId()).getParsedCurrentTag(), c[0]);
			server.quit(player);
			assertEquals(c[0] + "|" + c[4] + "||default|0", row(player));
		}
	}

	/** A database that can't be opened is reported, at the start and at each load, and the plugin still starts. */
	@ParameterizedTest
	@ValueSource(strings = {"sqlite", "mysql"})
	void databaseThatCannotBeOpenedIsReported(String type) throws Exception {
		configure("config.yml", config -> {
			config.set("Database.Type", type);
			// One setting fails each type: a file in a folder that doesn't exist for sqlite, port
			// 1 for mysql.
			config.set("Database.File", "missing/players");
			config.set("Database.Port", 1);
		});
		start();
		assertTrue(plugin.isEnabled());
		join("Steve");
		assertTrue(plugin.getDataMap().isEmpty());
		// One error at the start and one at Steve's load.
		assertEquals(2, server.getConsoleLines().stream().filter(line -> line.contains("Error connecting to database!")).count());
	}

	private String row(Player player) throws SQLException {
		return sql("SELECT * FROM alonsotags_players WHERE uuid='" + player.getUniqueId() + "'");
	}

	private String sql(String query) throws SQLException {
		// A new connection per call, closed at once, so the test holds no lock between calls.
		try(Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "players.db"))) {
			Statement statement = connection.createStatement();
			// Statements that return no result set, such as UPDATE and INSERT, give null.
			if(!statement.execute(query)) return null;
			ResultSet r = statement.getResultSet();
			// First row only; column 1, the uuid, is left out.
			return r.next() ? r.getString(2) + "|" + r.getString(3) + "|" + r.getString(4) + "|" + r.getString(5) + "|" + r.getInt(6) : null;
		}
	}
}
