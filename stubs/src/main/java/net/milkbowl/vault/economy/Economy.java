// Stand-in for Vault's Economy (provided by standin.MemoryEconomy).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Only four of the real Vault Economy's many methods are declared.
 */
public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
