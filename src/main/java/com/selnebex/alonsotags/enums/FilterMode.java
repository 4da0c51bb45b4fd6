/*
 * Two listing filters; getFilterMode resolves exact names, otherwise returns the default.
 */
package com.selnebex.alonsotags.enums;

public enum FilterMode {

	ALL,
	UNLOCKED,
	;

	public static FilterMode getFilterMode(String name, FilterMode defaultMode) {
		try {
			return valueOf(name);
		} catch (Throwable ignored) {
			return defaultMode;
		}
	}
}
