// Stand-in for the Bukkit API's Entity: an id and a location.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.*;

public abstract class Entity {
    private final UUID id;
    /**
     * Fixed for the entity's whole life, whereas a Bukkit entity's location follows its movement.
     */
    private final Location location;
    private boolean dead;

    protected Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    protected void setDead() {
        dead = true;
    }
}
