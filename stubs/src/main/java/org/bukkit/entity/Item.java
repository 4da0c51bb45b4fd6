// Stand-in for the Bukkit API's Item: a dropped item stack (the world prints what it holds).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Item extends Entity {

    public Item(Location location) {
        super(UUID.randomUUID(), location);
    }
}
