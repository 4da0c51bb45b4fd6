// The stand-in server behind org.bukkit.Bukkit (its use: the class javadoc).
package standin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.Callable;

import me.realized.tokenmanager.TokenManagerPlugin;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * A stand-in Bukkit server, in memory and single-threaded. It installs itself as {@code Bukkit}'s server
 * (replacing any earlier one) and enables the stand-in plugins Vault, PlayerPoints, TokenManager,
 * PlaceholderAPI and NBTAPI, less those left out. Each line it
 * prints goes to stdout (see {@link #setEcho}) and {@link #getConsoleLines()}; what a player receives is also
 * kept in the player's public lists (messages, titles/subtitles, actionBars, sounds, books, pluginMessages,
 * menus, commands); fireworks and dropped items in {@code getWorld().entities}.
 * <pre>{@code
 * StandInServer server = new StandInServer(tempDir, "TokenManager");  // without TokenManager
 * server.setBukkitVersion("1.16.5-R0.1-SNAPSHOT");
 * JavaPlugin plugin = server.loadPlugin(getClass().getClassLoader()); // plugin.yml of the class path
 * Player steve = server.join("Steve");           // PlayerJoinEvent
 * server.tick(5);                                // runs the tasks due
 * steve.givePermission("tags.vip"); steve.setOp(true); steve.setLevel(30);
 * server.setMoney(steve, 100); server.setPoints(steve, 10); server.setTokens(steve, 10);
 * steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 5));
 * steve.chat("/tags");                           // the player types a command
 * server.click(steve, 10, ClickType.RIGHT);      // InventoryClickEvent (items never move)
 * Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "say hi");
 * assertEquals("...", steve.messages.get(0)); assertTrue(server.getErrors().isEmpty());
 * server.quit(steve);                            // PlayerQuitEvent
 * server.stop();                                 // disables the plugin, then the stand-ins
 * }</pre>
 */
public class StandInServer implements Server {
    private final File workDir;
    private final Set<String> leftOut;
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final World world = new World(this, "world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final Map<String, PluginCommand> commandMap = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> consoleLines = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private String bukkitVersion = "1.20.4-R0.1-SNAPSHOT";
    private boolean echo = true;

    /** A server working in workDir (data folders: plugins/NAME/), without the stand-in plugins named. */
    public StandInServer(File workDir, String... leaveOut) {
        this.workDir = workDir;
        this.leftOut = new HashSet<>(Arrays.asList(leaveOut));
        workDir.mkdirs();
        Bukkit.setServer(this);
        print("[Server] Starting the stand-in server" + (leftOut.isEmpty() ? "" : " without " + leftOut));
        startStandIn("Vault", VaultPlugin::new);
        startStandIn("PlayerPoints", PlayerPoints::new);
        startStandIn("TokenManager", TokenManagerPlugin::new);
        startStandIn("PlaceholderAPI", StandInPlugin::new);
        startStandIn("NBTAPI", StandInPlugin::new);
    }

    private void startStandIn(String name, Callable<JavaPlugin> create) {
        if (!leftOut.contains(name)) {
            PluginInfo info = new PluginInfo(this, name, "1.0-standin", new File(workDir, "plugins/" + name),
                    StandInServer.class.getClassLoader());
            enable(construct(info, create), info);
        }
    }

    /** Throws NoClassDefFoundError, as a missing plugin's class would, when the running server left it out. */
    public static void requireStandIn(String plugin, String className) {
        if (Bukkit.getServer() instanceof StandInServer && ((StandInServer) Bukkit.getServer()).leftOut.contains(plugin)) {
            throw new NoClassDefFoundError(className);
        }
    }

    /** Loads and enables the plugin of the loader's plugin.yml (for tests: the class path's). */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        URL description = loader.getResource("plugin.yml");
        if (description == null) {
            throw new IllegalArgumentException("No plugin.yml on the class path");
        }
        return load(description, loader);
    }

    /** Loads and enables a plugin jar, in a class loader of its own below the server's. */
    public JavaPlugin loadPlugin(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            if (!jar.isFile() || loader.findResource("plugin.yml") == null) {
                throw new IllegalArgumentException("No plugin jar with a plugin.yml at " + jar);
            }
            return load(loader.findResource("plugin.yml"), loader);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JavaPlugin load(URL descriptionUrl, ClassLoader loader) {
        Map<?, ?> yml;
        try (InputStream in = descriptionUrl.openStream()) {
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml", e);
        }
        if (yml == null || yml.get("name") == null || yml.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml must give 'name' and 'main'");
        }
        String name = yml.get("name").toString();
        PluginInfo info = new PluginInfo(this, name, String.valueOf(yml.get("version")),
                new File(workDir, "plugins/" + name), loader);
        info.dataFolder.mkdirs();
        JavaPlugin plugin = construct(info, () -> Class.forName(yml.get("main").toString(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance());
        for (Map.Entry<String, Map<?, ?>> entry : entries(yml.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Object usage = entry.getValue().get("usage");
            command.setUsage(usage == null ? "" : usage.toString());
            Object aliases = entry.getValue().get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases
                    : aliases == null ? Collections.emptyList() : Collections.singletonList(aliases)) {
                command.getAliases().add(alias.toString().toLowerCase(Locale.ROOT));
            }
            info.commands.add(command);
        }
        for (Map.Entry<String, Map<?, ?>> entry : entries(yml.get("permissions")).entrySet()) {
            Object def = entry.getValue().get("default");
            if (def != null) {
                permissionDefaults.put(entry.getKey().toLowerCase(Locale.ROOT), def.toString().toLowerCase(Locale.ROOT));
            }
        }
        enable(plugin, info);
        return plugin;
    }

    private static Map<String, Map<?, ?>> entries(Object section) {
        Map<String, Map<?, ?>> map = new LinkedHashMap<>();
        if (section instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) section).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : new HashMap<>());
            }
        }
        return map;
    }

    private static JavaPlugin construct(PluginInfo info, Callable<JavaPlugin> create) {
        PluginInfo.setPending(info);
        try {
            return create.call();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create the main class of " + info.name + ": " + e, e);
        } finally {
            PluginInfo.setPending(null);
        }
    }

    private void enable(JavaPlugin plugin, PluginInfo info) {
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        for (PluginCommand command : info.commands) {
            String label = command.getName().toLowerCase(Locale.ROOT);
            commandMap.putIfAbsent(label, command);
            commandMap.putIfAbsent(info.name.toLowerCase(Locale.ROOT) + ":" + label, command);
            for (String alias : command.getAliases()) {
                commandMap.putIfAbsent(alias, command);
            }
        }
        print("[Server] Enabling " + plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            reportError("Error occurred while enabling " + plugin, e);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then drops the plugin's listeners, tasks, channels, services and commands. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin && plugin.isEnabled()) {
            print("[Server] Disabling " + plugin);
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable e) {
                reportError("Error occurred while disabling " + plugin, e);
            }
            pluginManager.unregisterAll(plugin);
            scheduler.cancelTasks(plugin);
            messenger.unregisterOutgoingPluginChannel(plugin);
            servicesManager.unregisterAll(plugin);
            commandMap.values().removeIf(command -> command.getPlugin() == plugin);
        }
    }

    /** Disables the plugins, the last loaded first; then every player is offline (no events). */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
        for (Player player : online) {
            player.setOnline(false);
        }
        online.clear();
        print("[Server] Stopped");
    }

    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node.toLowerCase(Locale.ROOT));
    }

    public Player getPlayer(String name) {
        // Matches the exact name in any case and also finds offline players known here, while
        // Bukkit's getPlayer(String) gives online players only and also matches the start of a
        // name.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The known player of that name, else a new one (offline, never joined). */
    public Player getOrCreatePlayer(String name) {
        if (!name.matches("\\w{1,16}")) {
            throw new IllegalArgumentException("Invalid player name: " + name);
        }
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
    }

    /** The player (the same object on every join) comes online; then PlayerJoinEvent fires. */
    public Player join(String name) {
        Player player = getOrCreatePlayer(name);
        if (player.isOnline()) {
            throw new IllegalStateException(player.getName() + " is already online");
        }
        player.setOnline(true);
        online.add(player);
        print("[Server] " + player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** PlayerQuitEvent fires while the player is online; then they are offline. */
    public void quit(Player player) {
        if (player == null || !player.isOnline()) {
            throw new IllegalStateException("That player is not online");
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.setOnline(false);
        print("[Server] " + player.getName() + " left the game");
    }

    public void quit(String name) {
        quit(getPlayer(name));
    }

    /** The player clicks a raw slot of their open menu: fires InventoryClickEvent and returns it. */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenMenu();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no menu open");
        }
        int size = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        if (rawSlot < 0 || rawSlot >= size) {
            throw new IllegalArgumentException("slot " + rawSlot + " is outside the view (0-" + (size - 1) + ")");
        }
        print("[" + player.getName() + "] clicks slot " + rawSlot + " (" + type + ")");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(event);
        return event;
    }

    public String nameOf(UUID id) {
        String name = getOfflinePlayer(id).getName();
        return name == null ? id.toString() : name;
    }

    /** The stand-in Vault (its Economy), or null when it is not running. */
    public VaultPlugin getEconomy() {
        return pluginManager.isPluginEnabled("Vault") ? (VaultPlugin) pluginManager.getPlugin("Vault") : null;
    }

    public void setMoney(OfflinePlayer player, double amount) {
        ((VaultPlugin) running("Vault")).setBalance(player, amount);
    }

    public void setPoints(OfflinePlayer player, int points) {
        if (!((PlayerPoints) running("PlayerPoints")).getAPI().set(player.getUniqueId(), points)) {
            throw new IllegalArgumentException("negative points");
        }
    }

    public void setTokens(Player player, long tokens) {
        ((TokenManagerPlugin) running("TokenManager")).setTokens(player, tokens);
    }

    private Plugin running(String name) {
        if (!pluginManager.isPluginEnabled(name)) {
            throw new IllegalStateException(name + " is not running");
        }
        return pluginManager.getPlugin(name);
    }

    public void tick() {
        scheduler.tick();
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            scheduler.tick();
        }
    }

    /** Prints one line (the colour character shown as '&') and records it. */
    public void print(String line) {
        String shown = String.valueOf(line).replace('\u00a7', '&');
        consoleLines.add(shown);
        if (echo) {
            System.out.println(shown);
        }
    }

    public void reportError(String what, Throwable error) {
        errors.add(error);
        print("[Server] " + what + ": " + error);
        error.printStackTrace();
    }

    public List<String> getConsoleLines() {
        return consoleLines;
    }

    public List<Throwable> getErrors() {
        return errors;
    }

    /** Whether printed lines also go to stdout (default true). */
    public void setEcho(boolean on) {
        echo = on;
    }

    public File getWorkDir() {
        return workDir;
    }

    public World getWorld() {
        return world;
    }

    public void setBukkitVersion(String version) {
        bukkitVersion = version;
    }

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : online) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The known player of that id, online or not; else one never seen, known by the id alone. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This is a copy, so it does not follow later joins and quits, unlike Bukkit's collection,
        // which is a live view of the online players.
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    /**
     * A plugin command (name, alias or plugin:name) runs its executor, with no permission check; "say TEXT"
     * broadcasts "[NAME] TEXT" if the sender may (console: "[Server] TEXT"); any other command tells a
     * player "Unknown command...", and from the console is printed as "[Console] command: ...".
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (sender instanceof Player) {
            ((Player) sender).commands.add(commandLine);
            print("[" + sender.getName() + "] issued server command: /" + commandLine + (sender.isOp() ? " (as op)" : ""));
        }
        PluginCommand command = commandMap.get(label);
        if (command != null) {
            try {
                command.execute(sender, label, args);
            } catch (Throwable e) {
                reportError("Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), e);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        } else if (label.equals("say") && args.length > 0 && sender.hasPermission("minecraft.command.say")) {
            broadcastMessage("[" + (sender instanceof Player ? sender.getName() : "Server") + "] " + String.join(" ", args));
            return true;
        } else if (sender instanceof Player) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // An unknown command from the console is only printed and returns true, while Bukkit
        // returns false and tells the sender the command is unknown.
        print("[Console] command: " + commandLine);
        return true;
    }

    @Override
    public int broadcastMessage(String message) {
        List<Player> now = new ArrayList<>(online);
        for (Player player : now) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return now.size() + 1;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 up to 54, not " + size);
        }
        return new Inventory(owner, size, title == null ? "Chest" : title);
    }
}
