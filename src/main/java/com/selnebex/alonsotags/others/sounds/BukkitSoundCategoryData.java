/*
 * Holds a Bukkit Sound with its SoundCategory, volume and pitch. playSound plays them for that one
 * player at the player's own location, through the Player.playSound overload that takes a
 * category.
 */
package com.selnebex.alonsotags.others.sounds;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class BukkitSoundCategoryData implements SoundData {

	private Sound sound;
	private SoundCategory category;
	private float volume, pitch;

	public BukkitSoundCategoryData(Sound sound, SoundCategory category, float volume, float pitch) {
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
