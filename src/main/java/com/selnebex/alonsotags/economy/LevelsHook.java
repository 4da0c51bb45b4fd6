/*
 * Uses the player's experience level as currency, reading and setting it directly on online
 * players only; the UUID calls return false when Bukkit.getPlayer finds no online player.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.enums.CostType;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LevelsHook implements CurrencyManager{
    
    @Override
    public boolean hasEnough(Player player, double amount) {
        return player.getLevel() >= amount;
    }

    @Override
    public boolean hasEnough(Player player, int amount) {
        return player.getLevel() >= amount;
    }

    @Override
    public boolean hasEnough(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && hasEnough(player, amount);
    }

    @Override
    public boolean withdraw(Player player, int amount) {
        // The level is only lowered after the check passes, so a failed withdraw leaves it
        // unchanged.
        if (hasEnough(player, amount)) {
            player.setLevel(player.getLevel()-amount);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        // The cast truncates toward zero, so withdrawing 2.9 takes 2 levels and adding 2.9 gives
        // 2.
        return withdraw(player, (int) amount);
    }

    @Override
    public boolean withdraw(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && withdraw(player, amount);
    }

    @Override
    public boolean add(Player player, int amount) {
        // Adding always reports success for an online player.
        player.setLevel(player.getLevel()+amount);
        return true;
    }

    @Override
    public boolean add(Player player, double amount) {
        return add(player, (int) amount);
    }

    @Override
    public boolean add(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && add(player, amount);
    }

    @Override
    public CostType getType() {
        return CostType.LEVEL;
    }
}
