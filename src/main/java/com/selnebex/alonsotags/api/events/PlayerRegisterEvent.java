package com.selnebex.alonsotags.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called on the main thread after a player without a row got one.
 */
public class PlayerRegisterEvent extends Event {

	/**
	 * Bukkit needs a static handler list reachable through getHandlerList.
	 */
	private static final HandlerList HANDLERS = new HandlerList();
	private Player player;

	public PlayerRegisterEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
