/*
 * Maps the currency calls onto the PlayerPoints API, which is keyed by player UUID, so the UUID
 * overloads need no online-player lookup. Points are whole numbers: double amounts are cast to
 * int, truncating toward zero, before take or give, and the API's boolean result is returned as
 * is.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.enums.CostType;

import java.util.UUID;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

public class PlayerPointsHook implements CurrencyManager{
    private PlayerPointsAPI api;
    
    public PlayerPointsHook(PlayerPointsAPI api) {
        this.api = api;
    }

    @Override
    public boolean hasEnough(Player player, int amount) {
        return api.look(player.getUniqueId()) >= amount;
    }
    
    @Override
    public boolean hasEnough(Player player, double amount) {
        // This double check compares against the untruncated amount, so 10 points pass for 9.5
        // even though withdraw(9.5) would take only 9.
        return api.look(player.getUniqueId()) >= amount;
    }

    @Override
    public boolean hasEnough(UUID uniqueId, double amount) {
        return api.look(uniqueId) >= amount;
    }

    @Override
    public boolean withdraw(Player player, int amount) {
        return api.take(player.getUniqueId(), amount);
    }
    
    @Override
    public boolean withdraw(Player player, double amount) {
        return api.take(player.getUniqueId(), (int) amount);
    }

    @Override
    public boolean withdraw(UUID uniqueId, double amount) {
        return api.take(uniqueId, (int) amount);
    }

    @Override
    public boolean add(Player player, int amount) {
        return api.give(player.getUniqueId(), amount);
    }
    
    @Override
    public boolean add(Player player, double amount) {
        return api.give(player.getUniqueId(), (int) amount);
    }

    @Override
    public boolean add(UUID uniqueId, double amount) {
        return api.give(uniqueId, (int) amount);
    }

    @Override
    public CostType getType() {
        return CostType.PLAYER_POINTS;
    }
}
