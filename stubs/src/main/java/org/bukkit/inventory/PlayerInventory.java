// Stand-in for the Bukkit API's PlayerInventory: 36 storage slots.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }
}
