/*
 * Lists payment methods, each with a configuration key; getType resolves a constant by name,
 * ignoring case.
 */
package com.selnebex.alonsotags.enums;

import java.util.Locale;

public enum CostType {


	VAULT("money"),
	LEVEL("levels"),
	MATERIAL("material"),
	PLAYER_POINTS("player-points"),
	TOKEN_MANAGER("token-manager"),
	DISABLED("disabled"),
	;

	private String configKey;

	CostType(String configKey) {
		this.configKey = configKey;
	}

	public String getConfigKey() {
		return configKey;
	}

	public static CostType getType(String name, CostType defaultType) {
		try {
			// Matches constant names, not keys: "vault" resolves but "money" gives the default, as
			// does null.
			return valueOf(name.toUpperCase(Locale.ROOT));
		} catch (Throwable ignored) {
			return defaultType;
		}
	}
}
