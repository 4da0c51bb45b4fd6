/*
 * Forwards every currency call to a Vault Economy provider. Int amounts are widened to double so
 * fractions are kept, and withdraw and deposit report EconomyResponse.transactionSuccess(). The
 * UUID overloads go through Bukkit.getOfflinePlayer instead of needing an online player.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.enums.CostType;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class VaultHook implements CurrencyManager{
    private Economy economy;
    
    public VaultHook(Economy economy) {
        this.economy = economy;
    }
    
    @Override
    public boolean hasEnough(Player player, int amount) {
        // The int amount widens to double, so this behaves exactly like the double overload.
        return economy.has(player, amount);
    }
    
    @Override
    public boolean hasEnough(Player player, double amount) {
        return economy.has(player, amount);
    }
    
    @Override
    public boolean hasEnough(UUID uniqueId, double amount) {
        // getOfflinePlayer also finds players who are offline, so their stored balance is read.
        return economy.has(Bukkit.getOfflinePlayer(uniqueId), amount);
    }
    
    @Override
    public boolean withdraw(Player player, int amount) {
        // The provider's response alone decides the result, with no hasEnough call beforehand.
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }
    
    @Override
    public boolean withdraw(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }
    
    @Override
    public boolean withdraw(UUID uniqueId, double amount) {
        // As with the UUID deposit below, the offline lookup means no online player is needed for
        // the call.
        return economy.withdrawPlayer(Bukkit.getOfflinePlayer(uniqueId), amount).transactionSuccess();
    }
    
    @Override
    public boolean add(Player player, int amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }
    
    @Override
    public boolean add(Player player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    @Override
    public boolean add(UUID uniqueId, double amount) {
        return economy.depositPlayer(Bukkit.getOfflinePlayer(uniqueId), amount).transactionSuccess();
    }

    @Override
    public CostType getType() {
        return CostType.VAULT;
    }
}
