// Stand-in for the Bukkit API's World: the server's one world; records what is spawned in it.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public class World {
    /** Every firework and dropped item, in spawn order. */
    public final List<Entity> entities = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    private final UUID uid;

    public World(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The id is derived from the name, whereas a Bukkit world keeps an id stored with its
        // saved data.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Only fireworks spawn here and any other class throws, whereas Bukkit's World.spawn
        // accepts most entity classes.
        if (type != Firework.class) {
            throw new IllegalArgumentException("The stand-in world cannot spawn " + type.getName());
        }
        Firework firework = new Firework(location.clone());
        entities.add(firework);
        print("firework spawned at " + location);
        return type.cast(firework);
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(location.clone());
        entities.add(item);
        print("item dropped at " + location + ": " + stack);
        return item;
    }

    public void print(String text) {
        server.print("[" + name + "] " + text);
    }
}
