// Stand-in for NBT-API's NBTItem: merging a compound appends its SNBT to the item's (ItemStack.getNbt).
package de.tr7zw.nbtapi;

import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public class NBTItem {
    private final ItemStack item;

    /** With directApply the item itself changes; otherwise a copy does. */
    public NBTItem(ItemStack item, boolean directApply) {
        StandInServer.requireStandIn("NBTAPI", "de/tr7zw/nbtapi/NBTItem");
        this.item = directApply ? item : item.clone();
    }

    public void mergeCompound(NBTContainer compound) {
        String add = compound.toString();
        String now = item.getNbt();
        if (now == null || now.equals("{}")) {
            item.setNbt(add);
        } else if (!add.equals("{}")) {
            // Appends text; NBT-API merges keys, replacing duplicates.
            item.setNbt(now.substring(0, now.length() - 1) + "," + add.substring(1));
        }
    }
}
