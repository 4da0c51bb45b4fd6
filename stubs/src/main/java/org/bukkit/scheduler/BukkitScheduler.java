// Stand-in for the Bukkit API's BukkitScheduler, run by the server's ticks (async tasks: at once).
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Async tasks run on the calling thread before runTaskAsynchronously returns, not on a worker
 * thread as in Bukkit, so cancelling the returned task has no effect. Delayed async tasks wait in
 * the same tick queue as sync ones.
 */
public class BukkitScheduler {
    private final StandInServer server;
    private final List<BukkitTask> queue = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitScheduler(StandInServer server) {
        this.server = server;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask t = new BukkitTask(nextId++, check(plugin), task, currentTick + Math.max(1, delay));
        queue.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(nextId++, check(plugin), task, currentTick);
        run(t);
        return t;
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay);
    }

    private static Plugin check(Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        return plugin;
    }

    /** Stand-in only: one tick; runs the tasks due, by due tick, then in order. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : queue) {
            if (t.dueTick <= currentTick) {
                due.add(t);
            }
        }
        queue.removeAll(due);
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.dueTick).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (!t.isCancelled()) {
                run(t);
            }
        }
    }

    private void run(BukkitTask t) {
        try {
            t.work.run();
        } catch (Throwable e) {
            server.reportError("Task #" + t.id + " of " + t.owner.getName() + " generated an exception", e);
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : queue) {
            if (t.owner == plugin) {
                t.cancel();
            }
        }
    }
}
