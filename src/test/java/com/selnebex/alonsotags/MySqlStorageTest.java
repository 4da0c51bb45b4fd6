/*
 * Runs register, save and load of one player against plain MySQL, HikariCP over MySQL and HikariCP
 * over SQLite. Each run uses its own table. The test reads the table straight through JDBC after
 * join and after quit. It checks that the pool has no connections left active after startup. MySQL
 * tables are dropped after each run. The MySQL server comes from system properties.
 */
package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnebex.alonsotags.libraries.hikari.HikariDataSource;
import com.selnebex.alonsotags.utils.ReflectionUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MySqlStorageTest extends PluginTestBase {

	/**
	 * Each value can be overridden with a -D system property. The defaults point at a local
	 * server.
	 */
	private static final String HOST = System.getProperty("test.mysql.host", "127.0.0.1"),
			PORT = System.getProperty("test.mysql.port", "3306"),
			DATABASE = System.getProperty("test.mysql.database", "alonsotags_test"),
			USER = System.getProperty("test.mysql.user", "alonsotags"),
			PASSWORD = System.getProperty("test.mysql.password", "alonsotags");
	/**
	 * A table name unique to this instance keeps runs from seeing rows left by each other.
	 */
	private final String table = "alonsotags_test_" + Long.toHexString(System.nanoTime());
	private String url;

	/** Register, save on quit and load on join over MySQL, HikariCP over MySQL and HikariCP over SQLite; the pool gets back the connection that made the table. */
	@ParameterizedTest
	@CsvSource({"mysql, false", "hikaricp, false", "sqlite, true"})
	void playerIsRegisteredSavedAndLoaded(String type, boolean hikari) throws Exception {
		configure("config.yml", config -> {
			config.set("Database.Type", type);
			config.set("Database.HikariCP.Enabled", hikari);
			config.set("Database.Host", HOST);
			config.set("Database.Port", Integer.parseInt(PORT));
			config.set("Database.Database", DATABASE);
			config.set("Database.Username", USER);
			config.set("Database.Password", PASSWORD);
			config.set("Database.Additional-url", "?useSSL=false");
			config.set("Database.Table", table);
		});
		// The hikari flag is true only for the SQLite row, so it also picks which database sql()
		// reads.
		url = hikari ? "jdbc:sqlite:" + new File(dataFolder(), "players.db")
				: "jdbc:mysql://" + HOST + ":" + PORT + "/" + DATABASE + "?useSSL=false";
		start();
		// Only the pooled types, hikaricp and sqlite, log the HikariCP table line.
		assertEquals(!type.equals("mysql"), server.getConsoleLines().stream().anyMatch(line -> line.contains("[HikariCP] Table '" + table)));
		// The private dataSource field is read by reflection. Zero active connections means the
		// connection that created the table was given back.
		if(!type.equals("mysql")) assertEquals(0, ((HikariDataSource) ReflectionUtils.getValue(plugin.getDatabase(), "dataSource")).getHikariPoolMXBean().getActiveConnections());
		Player steve = joinWithMenu("Steve");
		// Joining registers a row with "none" as the selected tag.
		assertEquals("Steve|none", sql("SELECT playername, selected_tag FROM " + table));
		click(steve, 10);
		server.quit(steve);
		// The selection reaches the table only when the player quits.
		assertEquals("Steve|member", sql("SELECT playername, selected_tag FROM " + table));
		joinWithMenu("Steve");
		assertEquals("Your tag: [Member] ", name(steve, 21));
	}

	@AfterEach
	void dropTable() throws SQLException {
		// url stays null if the test failed before it was set. Only MySQL tables are dropped here.
		if(url != null && url.startsWith("jdbc:mysql")) sql("DROP TABLE IF EXISTS " + table);
	}

	private String sql(String query) throws SQLException {
		try(Connection connection = DriverManager.getConnection(url, USER, PASSWORD)) {
			Statement statement = connection.createStatement();
			if(!statement.execute(query)) return null;
			ResultSet r = statement.getResultSet();
			// Returns the first row's first two columns joined by "|", and null for an empty
			// result or a statement with no result set.
			return r.next() ? r.getString(1) + "|" + r.getString(2) : null;
		}
	}
}
