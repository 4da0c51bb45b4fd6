/*
 * Immutable holder for one configured colour choice: its identifiers, display text, an optional
 * permission with its refusal message, and the items shown when the colour is locked or unlocked.
 */
package com.selnebex.alonsotags.others;

import org.bukkit.inventory.ItemStack;

public class ColorData {
	
	private String colorIdentifier;
	private String originalColorIdentifier;
	private String color;
	private String colorName;
	private String permission;
	private String noPermissionMessage;
	private ItemStack lockedItem;
	private ItemStack unlockedItem;
	private boolean isDefaultColor;

	public ColorData(String colorIdentifier,String originalColorIdentifier,String color,String colorName,String permission,String noPermissionMessage,ItemStack lockedItem,ItemStack unlockedItem) {
		this.colorIdentifier = colorIdentifier;
		this.originalColorIdentifier = originalColorIdentifier;
		this.color = color;
		this.colorName = colorName;
		this.permission = permission;
		this.noPermissionMessage = noPermissionMessage;
		this.lockedItem = lockedItem;
		this.unlockedItem = unlockedItem;
		// Computed once from the identifier, ignoring case, so "Default" and "DEFAULT" both mark
		// the default colour; a null identifier throws NullPointerException here.
		isDefaultColor = colorIdentifier.equalsIgnoreCase("default");
	}
	
	public String getColorIdentifier() {
		return colorIdentifier;
	}

	public String getOriginalColorIdentifier() {
		return originalColorIdentifier;
	}

	public String getColor() {
		return color;
	}
	
	public String getColorName() {
		return colorName;
	}
	
	/**
	 * True whenever a permission string was supplied, even an empty one; null means no permission
	 * was configured.
	 */
	public boolean hasPermission() {
		return permission!=null;
	}
	
	public String getPermission() {
		return permission;
	}
	
	public String getNoPermissionMessage() {
		return noPermissionMessage;
	}
	
	public ItemStack getLockedItem() {
		return lockedItem;
	}
	
	public ItemStack getUnlockedItem() {
		return unlockedItem;
	}
	
	public boolean isDefaultColor() {
		return isDefaultColor;
	}
}
