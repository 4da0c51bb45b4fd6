// Stand-in for PlayerPoints' PlayerPointsAPI: whole points per player id, in memory.
package org.black_ixx.playerpoints;

import java.util.*;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new HashMap<>();

    public int look(UUID id) {
        Integer n = points.get(id);
        return n == null ? 0 : n;
    }

    /** False (and nothing taken) for a negative amount or past the balance. */
    public boolean take(UUID id, int amount) {
        return amount >= 0 && look(id) >= amount && set(id, look(id) - amount);
    }

    public boolean give(UUID id, int amount) {
        return amount >= 0 && set(id, look(id) + amount);
    }

    public boolean set(UUID id, int amount) {
        if (amount < 0) {
            return false;
        }
        StandInServer server = (StandInServer) Bukkit.getServer();
        server.print("[PlayerPoints] " + server.nameOf(id) + ": " + look(id) + " -> " + amount);
        points.put(id, amount);
        return true;
    }
}
