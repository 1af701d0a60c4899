// Stand-in for Bukkit's Command and PluginCommand (not Bukkit): a command that plugin.yml declares.
package org.bukkit.command;

public class Command {
	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// Skips PluginCommand's permission check and usage message.
		return executor.onCommand(sender, this, label, args);
	}
}
