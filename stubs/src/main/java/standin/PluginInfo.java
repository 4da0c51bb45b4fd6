// The stand-in server's own: a plugin's description, handed to the JavaPlugin constructor per thread.
package standin;

import java.io.File;
import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;

public final class PluginInfo {
    private static final ThreadLocal<PluginInfo> PENDING = new ThreadLocal<>();

    public final StandInServer server;
    public final String name;
    public final String version;
    public final File dataFolder;
    public final ClassLoader loader;
    public final List<PluginCommand> commands = new ArrayList<>();

    public PluginInfo(StandInServer server, String name, String version, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.name = name;
        this.version = version;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    static void setPending(PluginInfo info) {
        PENDING.set(info);
    }

    /** The info the server set for this creation; without one, the plugin is named after its class. */
    public static PluginInfo take(Class<?> pluginClass) {
        PluginInfo info = PENDING.get();
        PENDING.remove();
        StandInServer server = (StandInServer) Bukkit.getServer();
        String name = pluginClass.getSimpleName();
        return info != null ? info : new PluginInfo(server, name, "1.0",
                new File(server == null ? new File(".") : server.getWorkDir(), "plugins/" + name), pluginClass.getClassLoader());
    }
}
