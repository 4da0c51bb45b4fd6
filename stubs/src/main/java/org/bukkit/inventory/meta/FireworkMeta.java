// Stand-in for the Bukkit API's FireworkMeta: effects and power.
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.FireworkEffect;

/**
 * FireworkMeta is a class extending ItemMeta here, while in Bukkit it is an interface that the
 * server implements.
 */
public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffects(Iterable<FireworkEffect> more) {
        for (FireworkEffect effect : more) {
            effects.add(Objects.requireNonNull(effect, "Effect cannot be null"));
        }
    }

    public List<FireworkEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    public int getPower() {
        return power;
    }

    public void setPower(int newPower) {
        if (newPower < 0 || newPower > 127) {
            throw new IllegalArgumentException("Power must be in the range 0-127, not " + newPower);
        }
        power = newPower;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
