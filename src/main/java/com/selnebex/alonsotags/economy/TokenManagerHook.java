/*
 * Charges and pays TokenManager tokens through the plugin instance handed in by the factory.
 * Balances come back as an OptionalLong, and an empty one counts as not enough. The UUID overloads
 * resolve an online Player first and return false when none is found. Double amounts are cast to
 * int, truncating toward zero, before removeTokens or addTokens.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.enums.CostType;

import java.util.OptionalLong;
import java.util.UUID;

import me.realized.tokenmanager.TokenManagerPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TokenManagerHook implements CurrencyManager{
    private TokenManagerPlugin tokenManager;
    
    public TokenManagerHook(TokenManagerPlugin tokenManager) {
        this.tokenManager = tokenManager;
    }
    
    @Override
    public boolean hasEnough(Player player, int amount) {
        OptionalLong balance = tokenManager.getTokens(player);
        // Checking isPresent first keeps getAsLong from throwing NoSuchElementException on an
        // empty balance.
        return balance.isPresent() && balance.getAsLong() >= amount;
    }
    
    @Override
    public boolean hasEnough(Player player, double amount) {
        OptionalLong balance = tokenManager.getTokens(player);
        // The long balance is compared with the double amount directly, so 7 tokens fail a check
        // for 7.5.
        return balance.isPresent() && balance.getAsLong() >= amount;
    }
    
    @Override
    public boolean hasEnough(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        if (player == null) return false;
        OptionalLong balance = tokenManager.getTokens(player);
        return balance.isPresent() && balance.getAsLong() >= amount;
    }
    
    @Override
    public boolean withdraw(Player player, int amount) {
        // Whatever removeTokens reports is returned unchanged; this hook does its own balance
        // check only in hasEnough.
        return tokenManager.removeTokens(player, amount);
    }
    
    @Override
    public boolean withdraw(Player player, double amount) {
        return tokenManager.removeTokens(player, (int) amount);
    }
    
    @Override
    public boolean withdraw(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        if (player == null) return false;
        return tokenManager.removeTokens(player, (int) amount);
    }
    
    @Override
    public boolean add(Player player, int amount) {
        return tokenManager.addTokens(player, amount);
    }
    
    @Override
    public boolean add(Player player, double amount) {
        return tokenManager.addTokens(player, (int) amount);
    }

    @Override
    public boolean add(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        if (player == null) return false;
        return tokenManager.addTokens(player, (int) amount);
    }

    @Override
    public CostType getType() {
        return CostType.TOKEN_MANAGER;
    }
}
