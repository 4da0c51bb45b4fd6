/*
 * Plays a sound named by a string key, so it need not be a Bukkit Sound constant, with a
 * SoundCategory, volume and pitch at the player's location.
 */
package com.selnebex.alonsotags.others.sounds;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class CustomSoundCategoryData implements SoundData {

	private String sound;
	private SoundCategory category;
	private float volume, pitch;

	public CustomSoundCategoryData(String sound, SoundCategory category, float volume, float pitch) {
		this.sound = sound;
		this.category = category;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public void playSound(Player player) {
		player.playSound(player.getLocation(), sound, category, volume, pitch);
	}
}
