// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on server ticks (20 a second); the host calls tick() once a tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the work after delay ticks (at least one), then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable work, long delay, long period) {
        BukkitTask task = new BukkitTask(work, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable work, long delay) {
        return runTaskTimer(plugin, work, delay, 0);
    }

    public List<BukkitTask> getPendingTasks() {
        tasks.removeIf(BukkitTask::isCancelled);
        return List.copyOf(tasks);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : getPendingTasks()) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;   // cancelled earlier this tick
            task.work.run();
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancel();
        }
    }
}
