// Stand-in for PlayerPoints' main class: the plugin "PlayerPoints" holding the points API.
package org.black_ixx.playerpoints;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class PlayerPoints extends JavaPlugin {
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    /** NoClassDefFoundError when the server runs without it, as a missing class. */
    public static PlayerPoints getInstance() {
        StandInServer.requireStandIn("PlayerPoints", "org/black_ixx/playerpoints/PlayerPoints");
        return (PlayerPoints) Bukkit.getPluginManager().getPlugin("PlayerPoints");
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
