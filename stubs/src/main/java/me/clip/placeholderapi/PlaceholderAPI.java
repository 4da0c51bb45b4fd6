// Stand-in for PlaceholderAPI: fills in %player_name%, leaves other text.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

import standin.StandInServer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        StandInServer.requireStandIn("PlaceholderAPI", "me/clip/placeholderapi/PlaceholderAPI");
        if (text == null || player == null) {
            return text;
        }
        // Only %player_name% is replaced here; the real PlaceholderAPI expands the placeholders of
        // every installed expansion.
        return text.replace("%player_name%", player.getName());
    }
}
