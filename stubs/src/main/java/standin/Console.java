// The stand-in server's console: loads the plugin jar, then performs one action per input line.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * {@code java [-Dstandin.bukkitVersion=1.16.5-R0.1-SNAPSHOT] -jar bukkit-standin-1.0-server.jar PLUGIN.jar [WORKDIR]}
 * (WORKDIR: by default the current folder). One action per input line: join NAME, quit NAME, NAME /COMMAND ARGS,
 * NAME TEXT (chat), click NAME SLOT [left|right|shift_left|shift_right|middle], perm NAME NODE, op NAME,
 * money NAME N, level NAME N, give NAME MATERIAL [N], points NAME N, tokens NAME N, console COMMAND, tick N,
 * stop. After each action but tick N the server ticks once, so tasks scheduled for the next tick run. Empty
 * and '#' lines are skipped; when input is not a terminal, each action is echoed as "&gt; LINE". stop or the
 * end of input disables the plugin (which saves its data) and the stand-ins, and exits.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("Usage: java -jar bukkit-standin-1.0-server.jar PLUGIN.jar [WORKDIR]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "."));
        server.setBukkitVersion(System.getProperty("standin.bukkitVersion", server.getBukkitVersion()));
        try {
            server.loadPlugin(new File(args[0]));
        } catch (RuntimeException e) {
            server.reportError("Could not load " + args[0], e);
            server.stop();
            System.exit(1);
        }
        server.tick();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (System.console() == null) {
                server.print("> " + line);
            }
            try {
                server.tick(perform(server, line, line.split("\\s+")));
            } catch (IllegalStateException e) {
                server.print("[Console] cannot do that: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                server.print("[Console] not understood: " + line + " (" + e.getMessage() + ")");
            } catch (RuntimeException e) {
                server.reportError("Action '" + line + "' failed", e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Performs one action; returns how many ticks to run after it. */
    static int perform(StandInServer server, String line, String[] w) {
        String who = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "join":
                server.join(words(w, 2, who));
                return 1;
            case "quit":
                server.quit(words(w, 2, who));
                return 1;
            case "click":
                ClickType type = w.length == 4 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                server.click(online(server, words(w, w.length == 4 ? 4 : 3, who)), Integer.parseInt(w[2]), type);
                return 1;
            case "perm":
                server.getOrCreatePlayer(words(w, 3, who)).givePermission(w[2]);
                server.print("[Server] " + who + " has permission " + w[2]);
                return 1;
            case "op":
                server.getOrCreatePlayer(words(w, 2, who)).setOp(true);
                server.print("[Server] Made " + who + " a server operator");
                return 1;
            case "money":
                server.setMoney(server.getOrCreatePlayer(words(w, 3, who)), Double.parseDouble(w[2]));
                return 1;
            case "level":
                server.getOrCreatePlayer(words(w, 3, who)).setLevel(Integer.parseInt(w[2]));
                server.print("[Server] " + who + " is now level " + w[2]);
                return 1;
            case "give":
                Player player = server.getOrCreatePlayer(words(w, w.length == 4 ? 4 : 3, who));
                Material material = Material.matchMaterial(w[2]);
                if (material == null || material == Material.AIR) {
                    throw new IllegalArgumentException("unknown material " + w[2]);
                }
                int amount = w.length == 4 ? Integer.parseInt(w[3]) : 1;
                int left = 0;
                for (ItemStack rest : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
                    left += rest.getAmount();
                }
                server.print("[Server] Gave " + (amount - left) + " " + material + " to " + who
                        + (left > 0 ? " (" + left + " did not fit)" : ""));
                return 1;
            case "points":
                server.setPoints(server.getOrCreatePlayer(words(w, 3, who)), Integer.parseInt(w[2]));
                return 1;
            case "tokens":
                server.setTokens(server.getOrCreatePlayer(words(w, 3, who)), Long.parseLong(w[2]));
                return 1;
            case "console":
                server.dispatchCommand(server.getConsoleSender(), line.substring(7).trim());
                return 1;
            case "tick":
                return Math.max(0, Integer.parseInt(words(w, 2, who)));
            default:
                if (w.length < 2 || server.getPlayer(w[0]) == null) {
                    throw new IllegalArgumentException("no such action or player: " + w[0]);
                }
                online(server, w[0]).chat(line.substring(w[0].length()).trim());
                return 1;
        }
    }

    /** Checks the number of words; returns the second. */
    private static String words(String[] w, int count, String second) {
        if (w.length != count) {
            throw new IllegalArgumentException(w[0] + " takes " + (count - 1) + " argument(s)");
        }
        return second;
    }

    private static Player online(StandInServer server, String name) {
        Player player = server.getPlayer(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalStateException(name + " is not online");
        }
        return player;
    }
}
