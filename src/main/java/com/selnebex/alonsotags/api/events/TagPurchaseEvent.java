/*
 * Bukkit event carrying the buyer, the tag identifier, the price and the reason of a tag purchase,
 * with a cancelled flag that listeners may set. HANDLERS is one static list shared by every
 * instance and returned by both getHandlers and getHandlerList, as Bukkit's event registration
 * expects.
 */
package com.selnebex.alonsotags.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called once the player is known to afford a tag and before the price is taken; cancelling it
 * takes nothing and buys nothing.
 */
public class TagPurchaseEvent extends Event implements Cancellable {

	private static final HandlerList HANDLERS = new HandlerList();
	private Player player;
	private String tagIdentifier;
	private double price;
	private Reason reason;
	/**
	 * Starts false; only setCancelled changes it.
	 */
	private boolean cancelled = false;

	public TagPurchaseEvent(Player player, String tagIdentifier, double price, Reason reason) {
		this.player = player;
		this.tagIdentifier = tagIdentifier;
		this.price = price;
		this.reason = reason;
	}

	public Player getPlayer() {
		return player;
	}

	public String getTagIdentifier() {
		return tagIdentifier;
	}

	public double getPrice() {
		return price;
	}

	public Reason getReason() {
		return reason;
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
