/*
 * Holds one player's enabled and current tag, recognition title, colours, filter mode and
 * purchased tags in memory. Setters only change fields; a caller must also call markModified for
 * onDisable's save loop to write the change, and markUpdated clears the flag.
 */
package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * One online player's choice as kept in memory; modified marks what still has to reach the
 * database.
 */
public class PlayerData {

	/**
	 * Passed to PlaceholderAPI when the parsed tag is built.
	 */
	private Player player;
	private String enabledTag, currentTag, currentRecognitionTitle, enabledColor, currentColor;
	private boolean allTagsMode;
	private List<String> purchasedTags;
	/**
	 * volatile, so a write on one thread is seen by reads on others; onDisable saves only entries
	 * with this set.
	 */
	private volatile boolean modified = false;

	public PlayerData(Player player, String enabledTag, String currentTag, String currentRecognitionTitle, String enabledColor,
			String currentColor, boolean allTagsMode, List<String> purchasedTags) {
		this.player = player;
		this.enabledTag = enabledTag;
		this.currentTag = currentTag;
		this.currentRecognitionTitle = currentRecognitionTitle;
		this.enabledColor = enabledColor;
		this.currentColor = currentColor;
		this.allTagsMode = allTagsMode;
		// Kept by reference, not copied, so later changes to the passed list show here.
		this.purchasedTags = purchasedTags;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean hasEnabledTag() {
		// A null enabled tag means none is selected; openTags then shows the No-tag text.
		return enabledTag != null;
	}

	public String getEnabledTag() {
		return enabledTag;
	}

	public void setEnabledTag(String enabledTag) {
		this.enabledTag = enabledTag;
	}

	public void setCurrentTag(String currentTag) {
		this.currentTag = currentTag;
	}

	public void setCurrentRecognitionTitle(String currentRecognitionTitle) {
		this.currentRecognitionTitle = currentRecognitionTitle;
	}

	public boolean hasEnabledColor() {
		return enabledColor != null;
	}

	public String getEnabledColor() {
		return enabledColor;
	}

	public void setEnabledColor(String enabledColor) {
		this.enabledColor = enabledColor;
	}

	public void setCurrentColor(String currentColor) {
		this.currentColor = currentColor;
	}

	public boolean hasAllTagsMode() {
		return allTagsMode;
	}

	public void setAllTagsMode(boolean allTagsMode) {
		this.allTagsMode = allTagsMode;
	}

	public List<String> getPurchasedTags() {
		// The live list: adding to it changes this player's purchases without setting modified.
		return purchasedTags;
	}

	public boolean isModified() {
		return modified;
	}

	public void markModified() {
		modified = true;
	}

	public void markUpdated() {
		modified = false;
	}

	/**
	 * The current tag as shown: PlaceholderAPI applied when output parsing is on, then colourised;
	 * "" without a tag.
	 */
	public String getParsedCurrentTag() {
		if(currentTag == null) return "";
		return LocalUtils.colorize(AlonsoTags.getInstance().parseOutput ? LocalUtils.setPlaceholders(player, currentTag) : currentTag);
	}
}
