/*
 * Gives a joining player with no "players.<uuid>" entry default team data: no team, and "false"
 * for the manager and team chat flags.
 */
package me.nate22233.mcteams;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

	FileManager fm = FileManager.getInstance();
	
	@EventHandler
	public void onPlayerFirstJoin(PlayerJoinEvent e){
		if(fm.getTeams().getString("players." + e.getPlayer().getUniqueId()) == null){
			// Leaving team unset makes ChatListener treat the player as teamless.
			fm.getTeams().set("players." + e.getPlayer().getUniqueId() + ".team", null);
			fm.getTeams().set("players." + e.getPlayer().getUniqueId() + ".teammanager", "false");
			fm.getTeams().set("players." + e.getPlayer().getUniqueId() + ".teamchat", "false");
		}
	}
}
