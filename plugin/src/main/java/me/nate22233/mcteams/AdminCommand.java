/*
 * Runs the mcteams admin subcommands, choosing a branch by argument count and then by the first
 * argument, and each branch checks its own permission node. Every branch edits the shared teams
 * data from the FileManager singleton. Player data sits under "players.<uuid>" (team, teammanager,
 * teamchat, chatspy), and each team keeps a "memberlist" of UUID strings under its own name. Edits
 * are written to disk with saveTeams, and an unmatched input falls through to return true.
 */
package me.nate22233.mcteams;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {
	
	/**
	 * This is a shared singleton, so edits made here are seen by the listeners that read the same
	 * teams data.
	 */
	FileManager fm = FileManager.getInstance();

	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no arguments only the help text is printed, and execution then reaches the final
		// return.
		if(args.length == 0) {
			sender.sendMessage(Main.getPrimaryColor() + "§l=== McTeams ===");
			sender.sendMessage(Main.getSecondaryColor() + "§l/mcteams fixplayers §7- Fix players if going from v1.3 to a newer version.");
			sender.sendMessage(Main.getSecondaryColor() + "§l/mcteams chatspy §7- Enable to see other team chats.");
			sender.sendMessage(Main.getSecondaryColor() + "§l/mcteams forceleave <player> §7- Force a player to leave their team.");
			sender.sendMessage(Main.getSecondaryColor() + "§l/mcteams forcejoin <team> §7- Force join a team without the password.");
		}
		if(args.length == 1) {
			
			if(args[0].equalsIgnoreCase("fixplayers")) {
				if(!sender.hasPermission("mcteams.fixplayers")) {
					sender.sendMessage("§cYou do not have permission for this command.");
					return true;
				}
				// Walks every top-level key of the teams file, because the older layout kept
				// player data at the root, keyed by UUID rather than under "players".
				for(String s : fm.getTeams().getConfigurationSection("").getKeys(false)) {
					// Keys that already exist under "players" are skipped, so a second run does
					// not overwrite data that was already moved.
					if(fm.getTeams().get("players." + s) != null) continue;
					// Only keys that carry a teamchat value count as old player entries, so team
					// sections are left alone. For example, a root "abc.teamchat" is copied to
					// "players.abc.teamchat" along with teammanager and team, and then "abc" is
					// deleted.
					if(fm.getTeams().getString(s + ".teamchat") != null) {
						fm.getTeams().set("players." + s + ".teamchat",
								fm.getTeams().getString(s + ".teamchat")
								);
						fm.getTeams().set("players." + s + ".teammanager",
								fm.getTeams().getString(s + ".teammanager")
								);
						if(fm.getTeams().getString(s + ".team") != null) {
							fm.getTeams().set("players." + s + ".team",
									fm.getTeams().getString(s + ".team")
									);
						}
						fm.getTeams().set(s,null);
						fm.saveTeams();
					}
				}
				sender.sendMessage(Main.getPrimaryColor() + "McTeams > §7Fixed all players.");
			}
			
			if(args[0].equalsIgnoreCase("chatspy")) {
				if(!sender.hasPermission("mcteams.chatspy")) {
					sender.sendMessage("§cYou do not have permission for this command.");
					return true;
				}

				if(!(sender instanceof Player)) {
					sender.sendMessage("§cOnly players can run this command!");
					return true;
				}
				Player p = (Player)sender;
				// A missing chatspy value is first written as "false", so the toggle below enables
				// it on first use.
				if(fm.getTeams().getString("players." + p.getUniqueId() + ".chatspy") == null) {
					fm.getTeams().set("players." + p.getUniqueId() + ".chatspy", "false");
					fm.saveTeams();
				}
				String isenabled = fm.getTeams().getString("players." + p.getUniqueId() + ".chatspy");
				if(isenabled.equalsIgnoreCase("false") || isenabled == null) {
					fm.getTeams().set("players." + p.getUniqueId() + ".chatspy", "true");
					fm.saveTeams();
					sender.sendMessage(Main.getPrimaryColor() + "McTeams > §7Chat Spy §aenabled§7.");
					return true;
				}
				if(isenabled.equalsIgnoreCase("true")) {
					fm.getTeams().set("players." + p.getUniqueId() + ".chatspy", "false");
					fm.saveTeams();
					sender.sendMessage(Main.getPrimaryColor() + "McTeams > §7Chat Spy §cdisabled§7.");
					return true;
				}
			}
		}
		if(args.length == 2) {
			if(args[0].equalsIgnoreCase("forceleave")) {
				if(!sender.hasPermission("mcteams.forceleave")) {
					sender.sendMessage("§cYou do not have permission for this command.");
					return true;
				}
				
				// Looks the target up by name, which works even when the player is not online.
				OfflinePlayer t = Bukkit.getOfflinePlayer(args[1]);

				String team = fm.getTeams().getString("players." + t.getUniqueId() + ".team");
				if(team == null) {
					sender.sendMessage("§cThat player is not on a team!");
					return true;
				}
				// The member list holds UUIDs as strings, so the UUID is turned into a string with
				// + "" to match the stored entry.
				List<String> memberlist = fm.getTeams().getStringList(team + ".memberlist");
				memberlist.remove(t.getUniqueId() + "");
				fm.getTeams().set(team + ".memberlist", memberlist);
				// Clearing the team and resetting manager and team chat puts the player back in
				// the no-team state, which forcejoin and the friendly-fire check detect through a
				// null team.
				fm.getTeams().set("players." + t.getUniqueId() + ".team", null);
				fm.getTeams().set("players." + t.getUniqueId() + ".teammanager", "false");
				
				fm.getTeams().set("players." + t.getUniqueId() + ".teamchat", "false");
				// A team left with no members is removed entirely, settings included.
				if(memberlist.size() == 0) {
					fm.getTeams().set(team, null);
				}
				fm.saveTeams();
				if(t.isOnline()) {
					Player p = (Player)t;
					p.sendMessage(Main.getPrimaryColor() + "You have left the team");
				}
				// The remaining members are read back from the stored list, and only those online
				// get the notice.
				for(String s : fm.getTeams().getStringList(team + ".memberlist")) {
					if(Bukkit.getServer().getPlayer(UUID.fromString(s)) == null) continue;
					OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(UUID.fromString(s));
					if(player.isOnline()) {
						Player pl = (Player)player;
						pl.sendMessage(Main.getPrimaryColor() + t.getName() + " has left the team");
					}
				}
			}
			if(args[0].equalsIgnoreCase("forcejoin")) {
				if(!sender.hasPermission("mcteams.forcejoin")) {
					sender.sendMessage("§cYou do not have permission for this command.");
					return true;
				}
				if(!(sender instanceof Player)) {
					sender.sendMessage("§cOnly players can run this command!");
					return true;
				}
				Player p = (Player)sender;
				// A player who is already in a team must leave first; this checks the stored team
				// name.
				if(fm.getTeams().getString("players." + p.getUniqueId() + ".team") != null) {
					p.sendMessage("§cYou are already on a team!");
					return true;
				}
				// Make sure the team exists
				if(fm.getTeams().getString(args[1]) == null) {
					p.sendMessage("§cThat team does not exist!");
					return true;
				}
				// player-max is read from the plugin config as a string, and zero or less means no
				// cap. For example, with max 5 and a memberlist of 5 entries, the join is refused.
				int max = Integer.parseInt(fm.getConfig().getString("player-max"));
				if(max > 0) {
					// check if the team has the max number of players
					int count = fm.getTeams().getStringList(args[1] + ".memberlist").size();
					if(count >= max) {
						p.sendMessage("§cThat team has the maximum amount of players allowed. You can not join.");
						return true;
					}
				}
				// The player's team entry is set, manager status is reset and their UUID is
				// appended to the memberlist, all before a single save.
				fm.getTeams().set("players." + p.getUniqueId() + ".team", args[1]);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "false");
				List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
				playerlist.add(p.getUniqueId() + "");
				fm.getTeams().set(args[1] + ".memberlist", playerlist);
				fm.saveTeams();
				
				String team = args[1];
				
				p.sendMessage(Main.getPrimaryColor() + "You have joined the team");
				for(String s : fm.getTeams().getStringList(team + ".memberlist")) {
					OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(UUID.fromString(s));
					if(player.isOnline()) {
						Player pl = (Player)player;
						// Names are compared so that the joining player, who is now in the list,
						// is not told about their own join.
						if(!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getPrimaryColor() + p.getName() + " has joined the team");
						}
					}
				}
				return true;
			}
		}
		return true;
	}

}
