/*
 * Routes player chat using the team data held by the shared FileManager. When the sender's
 * teamchat flag is "true", the public message is cancelled and sent only to online team members
 * and to online players whose TeamPlayer reports spying. When the flag is off, the configured team
 * prefix is put in front of the chat format. Players with no team entry chat unchanged.
 */
package me.nate22233.mcteams;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {

/**
 * Singleton shared with Main and the other listeners; its teams file keeps per-player keys under
 * "players.<uuid>".
 */
FileManager fm = FileManager.getInstance();

	private Main plugin;
	public ChatListener(Main instance){
		plugin = instance;
	}
	
	Command cmd = new Command(plugin);
	
	@EventHandler
	public void onPlayerChat(PlayerChatEvent e){
		if(fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".team") != null){
			if(fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".teamchat").equalsIgnoreCase("true")){
				String teamname = "players." + e.getPlayer().getUniqueId() + ".team";
				String team = fm.getTeams().getString(teamname);
				// Cancelling stops the normal broadcast, so only the sends below deliver the
				// message.
				e.setCancelled(true);
				// The member list is read under the team name itself and holds UUID strings;
				// offline members are skipped.
				for(String s : fm.getTeams().getStringList(team + ".memberlist")){
					OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if(player.isOnline()){
						Player pl = (Player) player;
						// Manager status only changes the sender's name colour, §3 for managers
						// and §f otherwise.
						if(fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
						pl.sendMessage("§7[" + fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".team") + "] §3" + e.getPlayer().getName() + "§f: " + e.getMessage());
					}else {
						pl.sendMessage("§7[" + fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".team") + "] §f" + e.getPlayer().getName() + "§f: " + e.getMessage());
					}
			}
			}
				// This loop is separate from the member loop, so a team member who is also spying
				// receives both copies.
				for(Player viewer : Bukkit.getOnlinePlayers()){
					if(new TeamPlayer(viewer.getName()).isSpying()){
						if(fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
							viewer.sendMessage("§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + e.getPlayer().getName() + "§f: " + e.getMessage());
						}else {
							viewer.sendMessage("§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] §f" + e.getPlayer().getName() + ": " + e.getMessage());
						}
					}
				}
			}else {
				// With prefix "&9%team%" and team "Red", the format becomes "§9Red§f " followed by
				// the old format; with the prefix disabled, only "§f " is prepended.
				e.setFormat(getPrefix().replaceAll("%team%", fm.getTeams().getString("players." + e.getPlayer().getUniqueId() + ".team")) + "§f " + e.getFormat());
			}
		}
	}
	public String getPrefix(){
		// The flag is stored as a string and compared case-insensitively.
		if(fm.getConfig().getString("team-prefix-enabled").equalsIgnoreCase("true")){
			return fm.getConfig().getString("team-prefix").replaceAll("&", "§");
	}else {
		return "";
	}
	}
}
