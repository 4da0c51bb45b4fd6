// The stand-in server's own: a plugin that is there by name only (PlaceholderAPI, NBTAPI).
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlugin extends JavaPlugin {
}
