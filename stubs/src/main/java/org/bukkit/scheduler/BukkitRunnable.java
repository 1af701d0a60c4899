// Stand-in for Bukkit's BukkitRunnable (not Bukkit): a task run on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private Server server;

	/** Runs this task after delay ticks, then every period ticks, until cancelled. */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		server = plugin.getServer();
		server.schedule(this, delay, period);
	}

	public void cancel() {
		server.cancel(this);
	}
}
