// Stand-in for the Bukkit API's ItemStack: type, amount, meta, and the NBT-API stand-in's SNBT text.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Without meta set, getItemMeta gives a plain ItemMeta here, where Bukkit gives the type's own
 * meta, such as FireworkMeta. setItemMeta always returns true. isSimilar compares meta only by
 * display name and lore text, so firework effects and power never make two stacks differ.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private final short durability;
    private ItemMeta meta;
    private String nbt;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int newAmount) {
        amount = newAmount;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the meta (changes need setItemMeta); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta newMeta) {
        meta = newMeta == null ? null : newMeta.clone();
        return true;
    }

    /** Stand-in only: the SNBT text NBT-API merged into the item, or null. */
    public String getNbt() {
        return nbt;
    }

    public void setNbt(String text) {
        nbt = text;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability
                && other.metaText().equals(metaText())
                && Objects.equals(other.nbt, nbt);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, nbt);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.meta = meta == null ? null : meta.clone();
        copy.nbt = nbt;
        return copy;
    }

    /** E.g. NAME_TAG x2 "&6VIP" [line 1 | line 2]. */
    @Override
    public String toString() {
        return type + (amount != 1 ? " x" + amount : "") + metaText();
    }

    private String metaText() {
        return meta == null ? "" : meta.toString();
    }
}
