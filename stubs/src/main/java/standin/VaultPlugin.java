// The stand-in server's own: the plugin "Vault", itself the registered Economy: balances in memory, changes printed.
package standin;

import java.util.*;

import net.milkbowl.vault.economy.*;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultPlugin extends JavaPlugin implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return player != null && getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return player == null ? 0 : balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /** Fails for a null player, a negative amount, or past the balance. */
    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return change(player, amount, -1);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, amount, 1);
    }

    private EconomyResponse change(OfflinePlayer player, double amount, int sign) {
        String error = player == null ? "Player cannot be null" : amount < 0 ? "Cannot use negative funds"
                : sign < 0 && getBalance(player) < amount ? "Insufficient funds" : null;
        if (error != null) {
            return new EconomyResponse(amount, getBalance(player), ResponseType.FAILURE, error);
        }
        return new EconomyResponse(amount, setBalance(player, getBalance(player) + sign * amount), ResponseType.SUCCESS, null);
    }

    /** Sets the balance ("[Vault] NAME: OLD -> NEW") and returns it. */
    public double setBalance(OfflinePlayer player, double balance) {
        ((StandInServer) getServer()).print("[Vault] " + player.getName() + ": " + getBalance(player) + " -> " + balance);
        balances.put(player.getUniqueId(), balance);
        return balance;
    }
}
