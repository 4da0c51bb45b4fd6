// Stand-in for the Bukkit API's HumanEntity: who clicks in a menu (here always a Player).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.*;

public abstract class HumanEntity extends Entity implements InventoryHolder {
    protected HumanEntity(UUID id, Location location) {
        super(id, location);
    }

    public abstract String getName();

    @Override
    public abstract PlayerInventory getInventory();

    public abstract InventoryView getOpenInventory();

    public abstract InventoryView openInventory(Inventory inventory);

    public abstract void closeInventory();
}
