// Stand-in for the Bukkit API's Inventory: slots of item stacks, a holder and a title.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.Material;

public class Inventory {
    /**
     * Every material stacks to 64 here; Bukkit uses each material's own maximum, such as 16 or 1.
     */
    private static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    /** The stack itself (changing it changes the inventory), or null. */
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /** Stores a copy; null or AIR empties the slot. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Slot to stack (the stacks themselves), in slot order. */
    public HashMap<Integer, ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> found = new LinkedHashMap<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == material) {
                found.put(i, slots[i]);
            }
        }
        return found;
    }

    public boolean contains(Material material, int amount) {
        int total = 0;
        for (ItemStack stack : all(material).values()) {
            total += stack.getAmount();
        }
        return total >= amount;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int rest = item.getAmount();
            for (int pass = 0; pass < 2 && rest > 0; pass++) {
                for (int s = 0; s < slots.length && rest > 0; s++) {
                    if (pass == 0 && slots[s] != null && slots[s].isSimilar(item) && slots[s].getAmount() < MAX_STACK) {
                        int move = Math.min(rest, MAX_STACK - slots[s].getAmount());
                        slots[s].setAmount(slots[s].getAmount() + move);
                        rest -= move;
                    } else if (pass == 1 && slots[s] == null) {
                        slots[s] = item.clone();
                        slots[s].setAmount(Math.min(rest, MAX_STACK));
                        rest -= slots[s].getAmount();
                    }
                }
            }
            if (rest > 0) {
                ItemStack over = item.clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }
}
