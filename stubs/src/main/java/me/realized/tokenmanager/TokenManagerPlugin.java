// Stand-in for TokenManager's main class: tokens per player in memory, only for players seen joining (from 0).
package me.realized.tokenmanager;

import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class TokenManagerPlugin extends JavaPlugin implements Listener {
    /**
     * Balances live only in this map and are lost when the plugin stops, while the real
     * TokenManager keeps them in its storage.
     */
    private final Map<UUID, Long> tokens = new HashMap<>();

    /** NoClassDefFoundError when the server runs without it, as a missing class. */
    public static TokenManagerPlugin getInstance() {
        StandInServer.requireStandIn("TokenManager", "me/realized/tokenmanager/TokenManagerPlugin");
        return (TokenManagerPlugin) Bukkit.getPluginManager().getPlugin("TokenManager");
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        tokens.putIfAbsent(event.getPlayer().getUniqueId(), 0L);
    }

    public OptionalLong getTokens(Player player) {
        Long n = tokens.get(player.getUniqueId());
        return n == null ? OptionalLong.empty() : OptionalLong.of(n);
    }

    public boolean addTokens(Player player, long amount) {
        return amount >= 0 && getTokens(player).isPresent() && setTokens(player, tokens.get(player.getUniqueId()) + amount);
    }

    /** False (nothing removed) past the balance. */
    public boolean removeTokens(Player player, long amount) {
        long now = getTokens(player).orElse(-1);
        return amount >= 0 && now >= amount && setTokens(player, now - amount);
    }

    public boolean setTokens(Player player, long amount) {
        ((StandInServer) getServer()).print("[TokenManager] " + player.getName() + ": " + tokens.get(player.getUniqueId()) + " -> " + amount);
        tokens.put(player.getUniqueId(), amount);
        return true;
    }
}
