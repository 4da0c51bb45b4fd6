/*
 * Plays a Bukkit Sound at the player's location with a fixed volume and pitch, through the
 * Player.playSound overload that takes no SoundCategory.
 */
package com.selnebex.alonsotags.others.sounds;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class BukkitSoundNoCategoryData implements SoundData {

	private Sound sound;
	private float volume, pitch;

	public BukkitSoundNoCategoryData(Sound sound, float volume, float pitch) {
		this.sound = sound;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public void playSound(Player player) {
		player.playSound(player.getLocation(), sound, volume, pitch);
	}
}
