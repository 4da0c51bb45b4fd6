// Stand-in for the Bukkit API's FireworkEffect: one burst of a firework.
package org.bukkit;

import java.util.*;

public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    /**
     * The effect is kept only as this text, which equality and hash follow; unlike Bukkit's
     * FireworkEffect, there are no getters for type, colours, flicker or trail.
     */
    private final String text;

    private FireworkEffect(String text) {
        this.text = text;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect && o.toString().equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();
        private boolean flicker;
        private boolean trail;

        public Builder with(Type newType) {
            type = Objects.requireNonNull(newType, "Cannot have null type");
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(Objects.requireNonNull(color, "Cannot have null color"));
            return this;
        }

        public Builder withFade(Color color) {
            fades.add(Objects.requireNonNull(color, "Cannot have null color"));
            return this;
        }

        public Builder flicker(boolean on) {
            flicker = on;
            return this;
        }

        public Builder trail(boolean on) {
            trail = on;
            return this;
        }

        /** The effect, e.g. "BALL colors=[#FF0000] fade=[#FFFFFF] flicker=true trail=false". */
        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Must have at least one color");
            }
            return new FireworkEffect(type + " colors=" + colors + " fade=" + fades + " flicker=" + flicker + " trail=" + trail);
        }
    }
}
