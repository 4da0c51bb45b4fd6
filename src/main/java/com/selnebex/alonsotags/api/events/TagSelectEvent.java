/*
 * Bukkit event carrying a player's tag change: the previous and new tag identifiers, whether the
 * new tag is dyed and with which colour identifier, plus a cancelled flag listeners may set.
 * HANDLERS is one static list shared by every instance and returned by both getHandlers and
 * getHandlerList, as Bukkit's event registration expects.
 */
package com.selnebex.alonsotags.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a player's tag is selected or cleared (newTag null); cancelling it keeps the
 * previous tag.
 */
public class TagSelectEvent extends Event implements Cancellable {

	private static final HandlerList HANDLERS = new HandlerList();
	private Player player;
	private String previousTag, newTag, colorIdentifier;
	private Reason reason;
	/**
	 * dyed comes from the constructor; cancelled starts false.
	 */
	private boolean dyed, cancelled = false;

	public TagSelectEvent(Player player, String previousTag, String newTag, Reason reason, boolean dyed, String colorIdentifier) {
		this.player = player;
		this.previousTag = previousTag;
		this.newTag = newTag;
		this.reason = reason;
		this.dyed = dyed;
		this.colorIdentifier = colorIdentifier;
	}

	public Player getPlayer() {
		return player;
	}

	public String getPreviousTag() {
		return previousTag;
	}

	public String getNewTag() {
		return newTag;
	}

	public Reason getReason() {
		return reason;
	}

	public boolean isDyed() {
		return dyed;
	}

	public String getColorIdentifier() {
		return colorIdentifier;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

	/**
	 * PLAYER is the only reason.
	 */
	public enum Reason {
		PLAYER
	}
}
