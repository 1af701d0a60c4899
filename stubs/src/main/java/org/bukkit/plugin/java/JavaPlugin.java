// Stand-in for Bukkit's JavaPlugin (not Bukkit): a plug-in's main class, handed its server and data folder when loaded.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;

	public final void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Command getCommand(String name) {
		// No lowercasing or owner check, unlike Bukkit.
		return server.getPluginCommand(name);
	}

	public void onEnable() {
	}
}
