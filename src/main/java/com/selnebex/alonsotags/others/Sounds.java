package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.utils.LocalUtils;

import org.bukkit.Sound;

/**
 * Sounds whose name changed between server versions: the first name the server knows wins.
 */
public enum Sounds {

	LEVEL_UP("ENTITY_PLAYER_LEVELUP", "LEVEL_UP");

	/**
	 * Tried in order, newest name first. getSound returns null when the server knows none.
	 */
	private String[] names;

	Sounds(String... names) {
		this.names = names;
	}

	public Sound getSound() {
		for(String name : names) {
			Sound sound = LocalUtils.getSound(name);
			if(sound != null) return sound;
		}
		return null;
	}
}
