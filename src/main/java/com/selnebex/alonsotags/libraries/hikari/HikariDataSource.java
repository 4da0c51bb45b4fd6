package com.selnebex.alonsotags.libraries.hikari;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * HikariCP's pool, whose getConnection declares no checked exception: an SQLException is rethrown
 * unchanged without being declared, so callers can still catch it as an SQLException.
 */
public class HikariDataSource extends com.zaxxer.hikari.HikariDataSource {

	public HikariDataSource(HikariConfig config) {
		super(config);
	}

	@Override
	public Connection getConnection() {
		try {
			return super.getConnection();
		} catch (SQLException e) {
			throw HikariDataSource.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
