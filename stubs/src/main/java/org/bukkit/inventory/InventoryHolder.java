// Stand-in for the Bukkit API's InventoryHolder (the plugin's menus implement it).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
