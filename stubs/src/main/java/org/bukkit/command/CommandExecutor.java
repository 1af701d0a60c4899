// Stand-in for Bukkit's CommandExecutor (not Bukkit): what runs a plug-in's command.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
