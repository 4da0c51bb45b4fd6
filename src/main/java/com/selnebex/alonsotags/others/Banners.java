/*
 * Builds one banner ItemStack per constant when the enum loads, trying first a material named
 * exactly like the constant.
 */
package com.selnebex.alonsotags.others;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum Banners {
	
	BLACK_BANNER(0),
	RED_BANNER(1),
	GREEN_BANNER(2),
	BROWN_BANNER(3),
	BLUE_BANNER(4),
	PURPLE_BANNER(5),
	CYAN_BANNER(6),
	LIGHT_GRAY_BANNER(7),
	GRAY_BANNER(8),
	PINK_BANNER(9),
	LIME_BANNER(10),
	YELLOW_BANNER(11),
	LIGHT_BLUE_BANNER(12),
	MAGENTA_BANNER(13),
	ORANGE_BANNER(14),
	WHITE_BANNER(15);
	
	private ItemStack banner;
	
	Banners(int data) {
		try {
			banner = new ItemStack(Material.valueOf(name()));
		}catch(Throwable e){
			// If that material lookup fails, a generic banner is used with the constant's number
			// as durability, e.g. RED_BANNER gets 1.
			banner = new ItemStack(Material.valueOf("BANNER"),1,(short)data);
		}
	}
	
	public ItemStack getBanner() {
		return this.banner;
	}

}
