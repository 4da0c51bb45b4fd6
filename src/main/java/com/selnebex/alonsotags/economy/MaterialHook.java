/*
 * Uses stacks of one item type in a player's inventory as currency. hasEnough counts matching
 * stacks, and withdraw plans which slots to empty and which stack to shrink before changing
 * anything. add hands out new stacks and can drop what does not fit at the player's feet. With
 * cleanItems on, stacks carrying item meta, such as renamed or enchanted ones, are neither counted
 * nor taken. Fractional amounts are truncated toward zero, and the UUID calls need an online
 * player.
 */
package com.selnebex.alonsotags.economy;

import com.selnebex.alonsotags.enums.CostType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MaterialHook implements CurrencyManager {
    private Material material;
    /**
     * dropOnFull decides whether add drops overflow on the ground; cleanItems limits counting and
     * taking to stacks without item meta.
     */
    private boolean dropOnFull, cleanItems;
    
    public MaterialHook(Material material, boolean dropOnFull, boolean cleanItems) {
        this.material = material;
        this.dropOnFull = dropOnFull;
        this.cleanItems = cleanItems;
    }
    
    public MaterialHook(Material material, boolean dropOnFull) {
        this.material = material;
        this.dropOnFull = dropOnFull;
        this.cleanItems = true;
    }
    
    /**
     * This is the constructor the factory in CurrencyManager uses, so both flags are true there.
     */
    public MaterialHook(Material material) {
        this.material = material;
        this.dropOnFull = true;
        this.cleanItems = true;
    }
    
    @Override
    public boolean hasEnough(Player player, int amount) {
        if (cleanItems) {
            HashMap<Integer, ItemStack> items = player.getInventory().all(material);
            int count = 0;
            for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                ItemStack item = entry.getValue();
                // Counting stops at the first stack that brings the total up to amount, so five
                // plain stacks of 64 with amount 70 return true on the second stack.
                if (!item.hasItemMeta()) count += item.getAmount();
                if (count >= amount) return true;
            }
        }else {
            // Without cleanItems, the inventory's own contains check is used, and it counts every
            // matching stack regardless of meta.
            return player.getInventory().contains(material, amount);
        }
        return false;
    }
    
    @Override
    public boolean hasEnough(Player player, double amount) {
        return hasEnough(player, (int) amount);
    }
    
    @Override
    public boolean hasEnough(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && hasEnough(player, (int) amount);
    }
    
    @Override
    public boolean withdraw(Player player, int amount) {
        // missing counts down from amount, toClear holds the slots to empty fully, and lastItem
        // with finalLastItemAmount holds the one stack to shrink.
        int missing;
        ItemStack lastItem = null;
        int finalLastItemAmount = 0;
        List<Integer> toClear = new ArrayList<>();
        if (cleanItems) {
            HashMap<Integer, ItemStack> items = player.getInventory().all(material);
            missing = amount;
            for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                ItemStack item = entry.getValue();
                // Items with meta (renamed, enchanted, ...) are never taken
                if (!item.hasItemMeta()) {
                    // Example with amount 20 and two plain stacks of 16: the first is queued for
                    // clearing and missing drops to 4, then the second is kept as lastItem with 16
                    // - 4 = 12 left.
                    if (missing >= item.getAmount()) {
                        toClear.add(entry.getKey());
                        missing -= item.getAmount();
                    }else {
                        lastItem = item;
                        finalLastItemAmount = lastItem.getAmount() - missing;
                        missing = 0;
                    }
                    if (missing <= 0) break;
                }
            }
            // The inventory changes only once the whole amount is covered, so a failed withdraw
            // removes nothing; updateInventory then resends the contents to the client.
            if (missing <= 0) {
                for (int s : toClear) player.getInventory().setItem(s, null);
                if (lastItem != null) lastItem.setAmount(finalLastItemAmount);
                player.updateInventory();
                return true;
            }
            return false;
        }else {
            // Same plan as above, but every stack of the material is taken, with or without meta.
            HashMap<Integer, ItemStack> items = player.getInventory().all(material);
            missing = amount;
            for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
                ItemStack item = entry.getValue();
                if (missing >= item.getAmount()) {
                    toClear.add(entry.getKey());
                    missing -= item.getAmount();
                }else {
                    lastItem = item;
                    finalLastItemAmount = lastItem.getAmount() - missing;
                    missing = 0;
                }
                if (missing <= 0) break;
            }
            if (missing <= 0) {
                for (int s : toClear) player.getInventory().setItem(s, null);
                if (lastItem != null) lastItem.setAmount(finalLastItemAmount);
                player.updateInventory();
                return true;
            }
            return false;
        }
    }
    
    @Override
    public boolean withdraw(Player player, double amount) {
        return withdraw(player, (int) amount);
    }
    
    @Override
    public boolean withdraw(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && withdraw(player, (int) amount);
    }
    
    @Override
    public boolean add(Player player, int amount) {
        // addItem returns the amounts that did not fit, keyed by index. With dropOnFull false they
        // are not given anywhere, and the method still returns true.
        HashMap<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack(material, amount));
        if (dropOnFull && !left.isEmpty()) left.values().forEach(items -> player.getWorld().dropItemNaturally(player.getLocation(), items));
        return true;
    }
    
    @Override
    public boolean add(Player player, double amount) {
        return add(player, (int) amount);
    }
    
    @Override
    public boolean add(UUID uniqueId, double amount) {
        Player player = Bukkit.getPlayer(uniqueId);
        return player != null && add(player, amount);
    }
    
    @Override
    public CostType getType() {
        return CostType.MATERIAL;
    }
}
