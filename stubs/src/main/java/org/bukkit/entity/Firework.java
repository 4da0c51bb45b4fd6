// Stand-in for the Bukkit API's Firework: a rocket; detonating it prints its effects.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) {
        super(UUID.randomUUID(), location);
    }

    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    public void setFireworkMeta(FireworkMeta newMeta) {
        meta = newMeta.clone();
    }

    public void detonate() {
        if (isDead()) {
            return;
        }
        // Only prints, and no explosion event is fired, unlike Bukkit, which fires
        // FireworkExplodeEvent.
        setDead();
        getWorld().print("firework detonates at " + getLocation() + ": power " + meta.getPower()
                + ", effects " + meta.getEffects());
    }
}
