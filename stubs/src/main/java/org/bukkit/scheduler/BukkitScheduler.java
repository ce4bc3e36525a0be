// Stand-in for the server API's BukkitScheduler: repeating tasks run by the server's tick on its main thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        // Delay counts from a simulated tick that advances only when tick() is called, not from a
        // server clock.
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.nextRun += task.period;
                task.runnable.run();
            }
        }
    }

    private static final class Task implements BukkitTask {

        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
