/*
 * Plays a sound named by a string key at the player's location with a fixed volume and pitch, and
 * with no SoundCategory.
 */
package com.selnebex.alonsotags.others.sounds;

import org.bukkit.entity.Player;

public class CustomSoundNoCategoryData implements SoundData {

	private String sound;
	private float volume, pitch;

	public CustomSoundNoCategoryData(String sound, float volume, float pitch) {
		this.sound = sound;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public void playSound(Player player) {
		player.playSound(player.getLocation(), sound, volume, pitch);
	}
}
