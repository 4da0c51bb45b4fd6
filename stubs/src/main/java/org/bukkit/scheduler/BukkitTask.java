// Stand-in for the Bukkit API's BukkitTask.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's BukkitTask, this one has no getTaskId, getOwner or isSync.
 */
public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable work;
    final long dueTick;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable work, long dueTick) {
        this.id = id;
        this.owner = owner;
        this.work = work;
        this.dueTick = dueTick;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
