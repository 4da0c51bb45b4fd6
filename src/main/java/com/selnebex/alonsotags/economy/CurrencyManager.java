/*
 * Defines one contract for checking, taking and giving a player's currency, plus a static factory
 * that turns the configured cost type into a matching hook. The factory parses the config string
 * and falls back to a default when parsing fails or the chosen backend cannot be reached. It logs
 * the choice and builds one implementation: Vault money, experience levels, PlayerPoints,
 * TokenManager tokens or an inventory material. A null result means economy support is off, so
 * callers must check for null before charging anyone. Each hook answers with a boolean, where
 * false means the check or transaction did not go through.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.enums.CostType;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.util.UUID;

import me.realized.tokenmanager.TokenManagerPlugin;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The int, double and UUID overloads let callers charge online players or refer to them by id.
 * Each implementation decides whether a UUID must belong to an online player and whether
 * fractional amounts are truncated.
 */
public interface CurrencyManager {
    boolean hasEnough(Player player, int amount);
    boolean hasEnough(Player player, double amount);
    boolean hasEnough(UUID playerId, double amount);
    boolean withdraw(Player player, int amount);
    boolean withdraw(Player player, double amount);
    boolean withdraw(UUID playerId, double amount);
    boolean add(Player player, int amount);
    boolean add(Player player, double amount);
    boolean add(UUID playerId, double amount);
    CostType getType();
    
    /**
     * Returns a hook for the resolved cost type, or null when economy support is disabled. For
     * example, config "VAULT" with Vault missing and default LEVEL logs the switch and returns a
     * LevelsHook, while the same case with default DISABLED returns null.
     */
    static CurrencyManager initializeManager(String configCostType, CostType defaultCostType, Material costMaterial) {
        CostType costType;
        try {
            costType = CostType.valueOf(configCostType);
        }catch (Throwable ex) {
            costType = defaultCostType;
        }
        
        // Only VAULT, TOKEN_MANAGER, PLAYER_POINTS and MATERIAL get an availability check here;
        // LEVEL goes straight to the switch.
        if (costType != null && costType != CostType.DISABLED) {
            if (costType == CostType.VAULT) {
                // The switch below passes AlonsoTags' economy field to VaultHook, so this setup
                // step runs before that field is read.
                boolean setup = AlonsoTags.getInstance().setupEconomy();
                if (setup) {
                    LocalUtils.logp("Cost type 'VAULT' has been enabled!");
                }else{
                    costType = defaultCostType;
                    if (costType == null || costType == CostType.DISABLED) {
                        LocalUtils.logp("Vault is not available! Disabling economy support..");
                        return null;
                    }
                    
                    LocalUtils.logp("Vault is not available! Changing cost type to " + costType.name() + "' type!");
                }
            }else if (costType == CostType.TOKEN_MANAGER) {
                // Being enabled is not enough; the call below must also work, and any Throwable
                // from it, including a missing class, sends the type to the default.
                if (Bukkit.getPluginManager().isPluginEnabled("TokenManager")) {
                    try {
                        TokenManagerPlugin.getInstance().getConfig();
                        LocalUtils.logp("TokenManager available! THIS IS IN BETA, report issues in our discord! Hooking..");
                    } catch (Throwable ex) {
                        costType = defaultCostType;
                        if (costType == null || costType == CostType.DISABLED) {
                            LocalUtils.logp("TokenManager is not available! Disabling economy support..");
                            return null;
                        }

                        LocalUtils.logp("TokenManager is not available! Changing cost type to " + costType.name() + "' type!");
                    }
                }else{
                    costType = defaultCostType;
                    if (costType == null || costType == CostType.DISABLED) {
                        LocalUtils.logp("TokenManager is not available! Disabling economy support..");
                        return null;
                    }

                    LocalUtils.logp("TokenManager is not available! Changing cost type to " + costType.name() + "' type!");
                }
            }else if (costType == CostType.PLAYER_POINTS) {
                if (Bukkit.getPluginManager().isPluginEnabled("PlayerPoints")) {
                    try {
                        // Same probe as for TokenManager: the API call must succeed or the default
                        // is used.
                        PlayerPoints.getInstance().getAPI();
                        LocalUtils.logp("PlayerPoints available! THIS IS IN BETA, report issues in our discord! Hooking..");
                    } catch (Throwable ex) {
                        costType = defaultCostType;
                        if (costType == null || costType == CostType.DISABLED) {
                            LocalUtils.logp("PlayerPoints is not available! Disabling economy support..");
                            return null;
                        }

                        LocalUtils.logp("PlayerPoints is not available! Changing cost type to " + costType.name() + "' type!");
                    }
                }else{
                    costType = defaultCostType;
                    if (costType == null || costType == CostType.DISABLED) {
                        LocalUtils.logp("PlayerPoints is not available! Disabling economy support..");
                        return null;
                    }

                    LocalUtils.logp("PlayerPoints is not available! Changing cost type to " + costType.name() + "' type!");
                }
            }else if (costType == CostType.MATERIAL) {
                // A null material cannot build a usable MaterialHook, so the default is used
                // instead.
                if (costMaterial == null) {
                    costType = defaultCostType;
                    if (costType == null || costType == CostType.DISABLED) {
                        LocalUtils.logp("Material por payment is not available! Disabling economy support..");
                        return null;
                    }

                    LocalUtils.logp("Material for payment is not valid. Switched to '" + costType.name() + "' type!");
                }else {
                    LocalUtils.logp("Material for payment is '" + costMaterial.name() + "'!");
                }
            }
            
            // costType may now be the default rather than the configured value; DISABLED and any
            // unlisted constant return null.
            switch (costType) {
                case VAULT: return new VaultHook(AlonsoTags.getInstance().economy);
                case LEVEL: return new LevelsHook();
                case PLAYER_POINTS: return new PlayerPointsHook(PlayerPoints.getInstance().getAPI());
                case TOKEN_MANAGER: return new TokenManagerHook((TokenManagerPlugin) Bukkit.getPluginManager().getPlugin("TokenManager"));
                case MATERIAL: return new MaterialHook(costMaterial);
                case DISABLED: default: return null;
            }
        }else {
            LocalUtils.logp("Cost type is not valid or is 'DISABLED'. Disabling economy support..");
            return null;
        }
    }
}
