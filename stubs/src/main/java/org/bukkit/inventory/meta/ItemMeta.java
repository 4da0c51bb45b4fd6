// Stand-in for the Bukkit API's ItemMeta: display name and lore.
package org.bukkit.inventory.meta;

import java.util.*;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public void setLore(List<String> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    /** Stand-in only: nothing set (ItemStack.hasItemMeta is false then). */
    public boolean isEmpty() {
        return displayName == null && !hasLore();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** E.g. ' "&6VIP" [line 1 | line 2]'; "" when empty. */
    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (hasLore() ? " [" + String.join(" | ", lore) + "]" : "");
    }
}
