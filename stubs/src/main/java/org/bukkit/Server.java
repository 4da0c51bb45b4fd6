// Stand-in for the Bukkit API's Server: what a plugin asks of its host (standin.StandInServer).
package org.bukkit;

import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a few of Bukkit's Server methods, so calls to any others do not compile here.
 */
public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    Messenger getMessenger();

    BukkitScheduler getScheduler();

    String getBukkitVersion();

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
