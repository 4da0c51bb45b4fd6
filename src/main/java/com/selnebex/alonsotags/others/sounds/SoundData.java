package com.selnebex.alonsotags.others.sounds;

import org.bukkit.entity.Player;

/**
 * A configured menu sound, played at the player's location.
 */
public interface SoundData {
	/**
	 * Plays to this player only, at the player's location when the call is made.
	 */
	void playSound(Player player);
}
