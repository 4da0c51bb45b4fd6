package com.selnebex.alonsotags.others;

import java.util.HashMap;
import java.util.TreeMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an open menu as one of ours. Type 0 is the tags menu (page, mode and the player's unlocked
 * tags by page and slot), type 1 the colours menu of one tag.
 */
public class TagHolder implements InventoryHolder {

	/**
	 * 0 is the tags menu, 1 the colours menu.
	 */
	private int type;
	private int page;
	private boolean allTagsMode;
	/**
	 * Null in the colours menu. Kept in the tags menu even in all-tags mode, so paging can reuse
	 * it.
	 */
	private HashMap<Integer, TreeMap<Integer, TagData>> unlockedTags;
	/**
	 * Null in the tags menu.
	 */
	private TagData tagData;
	private Inventory inventory;

	public TagHolder(int type, int page, boolean allTagsMode, HashMap<Integer, TreeMap<Integer, TagData>> unlockedTags, TagData tagData) {
		this.type = type;
		this.page = page;
		this.allTagsMode = allTagsMode;
		this.unlockedTags = unlockedTags;
		this.tagData = tagData;
	}

	public int getType() {
		return type;
	}

	public int getPage() {
		return page;
	}

	public boolean hasAllTagsMode() {
		return allTagsMode;
	}

	public HashMap<Integer, TreeMap<Integer, TagData>> getUnlockedTags() {
		return unlockedTags;
	}

	public TagData getTagData() {
		return tagData;
	}

	/**
	 * Set after creation, because Bukkit.createInventory takes the holder before the inventory
	 * exists.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}
}
