/*
 * Holds the player table's column list and three connection providers behind the Data interface: a
 * single lazily reopened SQLite connection, a single lazily reopened MySQL connection, and a
 * HikariCP pool that can target either MySQL or a SQLite file. Each provider reads its settings
 * from the plugin config in its constructor and then runs firstConnection, which creates the
 * configured table if it is missing. The static block runs once when the class loads and records
 * which MySQL data source class can be loaded, which HikariCP.firstConnection then reads. The
 * providers are inner, non-static classes, so each is built from a Database instance.
 */
package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.libraries.hikari.HikariConfig;
import com.selnebex.alonsotags.libraries.hikari.HikariDataSource;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;

public class Database {
	
	/**
	 * Column list spliced into the CREATE TABLE statement; the SQLite and MySQL strings are
	 * identical, and each row is keyed by a 36-character uuid string.
	 */
	public static String SQLITE_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,playername VARCHAR(36) DEFAULT 'Unknown',selected_tag VARCHAR(36) DEFAULT 'none',purchased_tags VARCHAR(3000) DEFAULT '',selected_color VARCHAR(50) DEFAULT 'default',selected_filter INTEGER DEFAULT 0";
	public static String MYSQL_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,playername VARCHAR(36) DEFAULT 'Unknown',selected_tag VARCHAR(36) DEFAULT 'none',purchased_tags VARCHAR(3000) DEFAULT '',selected_color VARCHAR(50) DEFAULT 'default',selected_filter INTEGER DEFAULT 0";
	
	/**
	 * In SQLite and MySQL, getConnection throws an SQLException when the driver class is missing
	 * or connecting fails.
	 */
	public interface Data {
		/**
		 * The boolean only controls progress logging; the SQLite and MySQL versions return one
		 * cached connection, while HikariCP hands out pooled ones.
		 */
		Connection getConnection(boolean firstTime) throws SQLException;
		String getTable();
		void closeConnection(boolean log);
		/**
		 * Each implementation calls this from its constructor to read its settings and create the
		 * table.
		 */
		void firstConnection();
	}
	
	public class SQLite implements Data {
		
		private AlonsoTags plugin;
		/**
		 * One shared connection, created lazily and reopened by getConnection once it has been
		 * closed.
		 */
		private Connection connection;
		private String database;
		private String table;
		private String url;
		private String query;
		private String additionalQuery;
		
		public SQLite(AlonsoTags plugin){
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = Database.SQLITE_PLAYERS_QUERY;
			this.additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url","");
			// Must run after table, query and additionalQuery are set, because it builds the URL
			// and the CREATE TABLE text from them.
			firstConnection();
		}

		@Override
		public Connection getConnection(boolean firstTime) throws SQLException {
			try {
				// An open connection is returned as it is, so every caller shares the same
				// Connection object; closing it only makes the next call reconnect.
				if(connection==null||connection.isClosed()) {
					// Loading the driver class by name turns a missing SQLite driver into a
					// ClassNotFoundException, which is rethrown below as an SQLException.
					Class.forName("org.sqlite.JDBC");
					if(firstTime)LocalUtils.log(String.format("[SQLite] Connecting to database '%s'!", database));
					connection = DriverManager.getConnection(url);
					try {
						DatabaseMetaData metaData = connection.getMetaData();
						if(firstTime)LocalUtils.log(String.format("[SQLite] Driver available: %s | %s", metaData.getDriverName(),metaData.getDatabaseProductVersion()));
					}catch (Throwable throwable){
						if(firstTime)LocalUtils.log(String.format("[SQLite] Error getting drive name and version: %s", throwable.getMessage()));
					}
					if(firstTime)LocalUtils.log("[SQLite] Successfully connected to database!");
				}
			} catch (ClassNotFoundException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Drivers for SQLite couldn't be found!","[AlonsoTags] "));
				throw new SQLException(e);
			} catch (SQLException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Error connecting to database!","[AlonsoTags] "));
				// Connection failures are logged and rethrown unchanged, so the caller decides how
				// to recover.
				throw e;
			}
			return connection;
		}

		@Override
		public String getTable() {
			return table;
		}

		@Override
		public void closeConnection(boolean log) {
			try {
				// With log set, the message is printed even when no connection was open; an
				// SQLException on close is swallowed.
				if(connection!=null&&!connection.isClosed()) connection.close();
				if(log)LocalUtils.log("[SQLite] Forcing connection close..");
			} catch ( SQLException ignored) {}
		}
		
		@Override
		public void firstConnection() {
			String configFile = plugin.getFiles().getConfig().get().getString("Database.File");
			// Ensures a .db suffix: "players" becomes "players.db", while "players.db" is kept as
			// it is.
			database = configFile.endsWith(".db") ? configFile : configFile + ".db";
			// The extra URL text is appended unless it is exactly "?useSSL=false", which is
			// dropped; with File "data" and that value, the URL is jdbc:sqlite:<data
			// folder>/data.db.
			url = "jdbc:sqlite:"+plugin.getDataFolder()+File.separator+database+(additionalQuery.equals("?useSSL=false")?"":additionalQuery);
			try {
				LocalUtils.logp(String.format("[SQLite] Attempting to create '%s' table..", table));
				// Try-with-resources closes only the statement; the connection stays cached for
				// later calls.
				try(PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table,query))) {
					statement.executeUpdate();
				}
				LocalUtils.logp(String.format("[SQLite] Table '%s' has been created if didn't exist.",table));
			} catch (SQLException e) {
				LocalUtils.log(String.format("&c%s[SQLite] Error creating '%s' table.","[AlonsoTags] ",table));
				e.printStackTrace();
			}
		}
	}
	
	public class MySQL implements Data {
		
		private Connection connection;
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private String additionalQuery;
		private AlonsoTags plugin;
		
		public MySQL(AlonsoTags plugin){
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = Database.MYSQL_PLAYERS_QUERY;
			this.additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url","");
			// Reads host, port and credentials, which getConnection needs, before the first
			// connection is made.
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			try {
				if(connection==null||connection.isClosed()) {
					Class.forName("com.mysql.jdbc.Driver");
					if(log)LocalUtils.logp("[MySQL] Attempting to connect to database..");
					connection = DriverManager.getConnection(String.format("jdbc:mysql://%s:%s/%s%s",host,port,database,additionalQuery), username, password);
					try {
						DatabaseMetaData metaData = connection.getMetaData();
						if(log)LocalUtils.log(String.format("[MySQL] Driver available: %s | %s", metaData.getDriverName(),metaData.getDatabaseProductVersion()));
					}catch (Throwable throwable){
						if(log)LocalUtils.log(String.format("[MySQL] Error getting drive name and version: %s", throwable.getMessage()));
					}
					if(log)LocalUtils.logp("[MySQL] Successfully connected to database!");
				}
			} catch (ClassNotFoundException e) {
				// As in SQLite, a missing driver reaches callers as an SQLException.
				LocalUtils.logp(String.format("&c%s[MySQL] Drivers for MySQL couldn't be found!","[AlonsoTags] "));
				throw new SQLException(e);
			} catch (SQLException e) {
				LocalUtils.log(String.format("&c%s[MySQL] Error connecting to database!","[AlonsoTags] "));
				throw e;
			}
			return connection;
		}

		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean log) {
			try {
				if(connection!=null&&!connection.isClosed()) connection.close();
				if(log)LocalUtils.logp("[MySQL] Forcing connection close..");
			} catch ( SQLException ignored) {}
		}
		
		@Override
		public void firstConnection() {
			host = plugin.getFiles().getConfig().get().getString("Database.Host");
			// Bukkit's getInt returns 0 when the key is absent.
			port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			database = plugin.getFiles().getConfig().get().getString("Database.Database");
			username = plugin.getFiles().getConfig().get().getString("Database.Username");
			password = plugin.getFiles().getConfig().get().getString("Database.Password");
			try {
				LocalUtils.logp(String.format("[MySQL] Attempting to create '%s' table..",table));
				try(PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table,query))) {
					statement.executeUpdate();
				}
				LocalUtils.logp(String.format("[MySQL] Table '%s' has been created if didn't exist.",table));
			} catch (SQLException e) {
				LocalUtils.log(String.format("&c%s[MySQL] Error creating '%s' table.","[AlonsoTags] ",table));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pool-backed provider; unlike the other two, it serves either MySQL or a SQLite file,
	 * depending on Database.Type.
	 */
	public class HikariCP implements Data {
		
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private AlonsoTags plugin;
		private HikariDataSource dataSource = null;
		
		public HikariCP(AlonsoTags plugin){
			this.plugin = plugin;
			this.table = plugin.getFiles().getConfig().get().getString("Database.Table");
			this.query = Database.MYSQL_PLAYERS_QUERY;
			firstConnection();
		}

		@Override
		public Connection getConnection(boolean log) {
			// Each call borrows a pooled connection and ignores the log flag; dataSource is set
			// only by firstConnection, and callers close what they receive to hand it back.
			return dataSource.getConnection();
		}

		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean log) {
			if(log)LocalUtils.logp("[MySQL] Forcing connection close..");
			if(dataSource!=null&&(!dataSource.isClosed())) dataSource.close();
		}
		
		@Override
		public void firstConnection() {
			host = plugin.getFiles().getConfig().get().getString("Database.Host");
			port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			database = plugin.getFiles().getConfig().get().getString("Database.Database");
			username = plugin.getFiles().getConfig().get().getString("Database.Username");
			// "ignore" acts as a marker: when the configured password equals it, or the key is
			// absent, no password property is passed.
			password = plugin.getFiles().getConfig().get().getString("Database.Password","ignore");
			HikariConfig config = new HikariConfig();
			config.setConnectionTestQuery("SELECT 1");
			// Pool size comes from config, with 3 as the fallback, and is raised to at least 1, so
			// 0 or -2 both give 1.
			config.setMaximumPoolSize(Math.max(1,plugin.getFiles().getConfig().get().getInt("Database.HikariCP.Max-pool-size",3)));
			String type = plugin.getFiles().getConfig().get().getString("Database.Type","sqlite");
			// Only "mysql" or "hikaricp", in any case, select MySQL; any other value, including
			// the "sqlite" fallback, selects the SQLite file.
			if(type.equalsIgnoreCase("mysql") || type.equalsIgnoreCase("hikaricp")) {
				String customPath = plugin.getFiles().getConfig().get().getString("Database.HikariCP.Custom-source-class-name","default");
				if(customPath.equals("default")) {
					// With "default", the class found by the static block is used; if none was
					// found, no data source class name is set at all.
					if(defaultDriver!=null)config.setDataSourceClassName(defaultDriver);
				}else{
					config.setDataSourceClassName(customPath);
				}
				config.addDataSourceProperty("serverName", host);
				config.addDataSourceProperty("port", port+"");
				config.addDataSourceProperty("databaseName", database);
				config.addDataSourceProperty("user", username);
				if(!password.equals("ignore")) {
					config.addDataSourceProperty("password", password);
				}
			}else{ //sqlite
				String configFile = plugin.getFiles().getConfig().get().getString("Database.File");
				// Same .db rule as in SQLite, but no additional URL text is appended here.
				database = configFile.endsWith(".db") ? configFile : configFile + ".db";
				String jdbcUrl = "jdbc:sqlite:"+plugin.getDataFolder()+File.separator+database;
				config.setDriverClassName("org.sqlite.JDBC");
				config.setJdbcUrl(jdbcUrl);
			}

			// Every top-level key under Source-properties is passed to the data source, in either
			// branch.
			ConfigurationSection section = plugin.getFiles().getConfig().get().getConfigurationSection("Database.HikariCP.Source-properties");
			if(section!=null) {
				for(String key : section.getKeys(false)) {
					config.addDataSourceProperty(key, section.get(key));
				}
			}

			dataSource = new HikariDataSource(config);
			
			try {
				LocalUtils.logp(String.format("[HikariCP] Attempting to create '%s' table..",table));
				// Closing the borrowed connection returns it to the pool.
				try(Connection connection = getConnection(true); PreparedStatement statement = connection.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", table,query))) {
					statement.executeUpdate();
				}
				LocalUtils.logp(String.format("[HikariCP] Table '%s' has been created if didn't exist.",table));
			} catch (SQLException e) {
				LocalUtils.log(String.format("&c%s[HikariCP] Error creating '%s' table.","[AlonsoTags] ",table));
				e.printStackTrace();
			}
			// A second borrowed connection is used only to log driver details; any failure here is
			// only logged.
			try(Connection connection = dataSource.getConnection()){
				DatabaseMetaData metaData = connection.getMetaData();
				LocalUtils.log(String.format("[HikariCP] Driver available: %s | %s", metaData.getDriverName(),metaData.getDatabaseProductVersion()));
			} catch (Throwable throwable){
				LocalUtils.log(String.format("[HikariCP] Error getting drive name and version: %s", throwable.getMessage()));
			}
		}
	}
	
	/**
	 * Set once when the class loads; stays null when neither MySQL data source class can be
	 * loaded.
	 */
	public static String defaultDriver = null;
	static {
		//MysqlDataSource - driver path.
		try {
			// The older class name is tried first, then the cj one; the first that loads is kept.
			Class.forName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
			defaultDriver = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
			LocalUtils.logp("[HikariCP] Using " + defaultDriver + " for source class name..");
		} catch (Throwable ignored1) {
			try {//MysqlDataSource (cj) - driver path.
				Class.forName("com.mysql.cj.jdbc.MysqlDataSource");
				defaultDriver = "com.mysql.cj.jdbc.MysqlDataSource";
				LocalUtils.logp("[HikariCP] Using " + defaultDriver + " for source class name..");
			} catch (Throwable ignored2) {
				LocalUtils.logp("[HikariCP] Couldn't find exact path for 'MysqlDataSource'. HikariCP (if enabled) won't specify source class name..");
				LocalUtils.logp("[HikariCP] MySQL might NOT work if selected. Please modify 'Database.HikariCP.Custom-source-class-name' to the available one.");
				LocalUtils.logp("[HikariCP] For more information about Source class names go to https://tags-plugin.example/HikariCP-cn");
				LocalUtils.logp("[HikariCP] If you have issues with MySQL please join our server on https://tags-plugin.example/discord");
			}
		}
	}
}
