// Stand-in for the Bukkit API's Material: the item types the plugin and its files name.
package org.bukkit;

import java.util.Locale;

/**
 * Only these constants exist, far fewer than in Bukkit's Material, so any other name matches
 * nothing and gives null.
 */
public enum Material {
    AIR, STONE, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK,
    NAME_TAG, ARROW, BARRIER, PLAYER_HEAD, HOPPER, CHEST, OAK_SIGN, FIREWORK_ROCKET, EXPERIENCE_BOTTLE,
    WHITE_BANNER, ORANGE_BANNER, MAGENTA_BANNER, LIGHT_BLUE_BANNER, YELLOW_BANNER, LIME_BANNER,
    PINK_BANNER, GRAY_BANNER, LIGHT_GRAY_BANNER, CYAN_BANNER, PURPLE_BANNER, BLUE_BANNER,
    BROWN_BANNER, GREEN_BANNER, RED_BANNER, BLACK_BANNER,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL,
    GRAY_WOOL, LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL,
    RED_WOOL, BLACK_WOOL,
    WHITE_DYE, ORANGE_DYE, MAGENTA_DYE, LIGHT_BLUE_DYE, YELLOW_DYE, LIME_DYE, PINK_DYE, GRAY_DYE,
    LIGHT_GRAY_DYE, CYAN_DYE, PURPLE_DYE, BLUE_DYE, BROWN_DYE, GREEN_DYE, RED_DYE, BLACK_DYE,
    WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE;

    /** The material of that name in any case ("minecraft:" prefix and spaces allowed), or null. */
    public static Material matchMaterial(String name) {
        // A null name gives null here, whereas Bukkit's matchMaterial rejects it with an
        // exception.
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
