package me.nate22233.mcteams;

import org.bukkit.Bukkit;

/**
 * Reads one player's flags from players.<uuid> in teams.yml.
 */
public class TeamPlayer {
	
	private FileManager fm = FileManager.getInstance();
	private String path;
	
	/**
	 * Represents a player's record under players.uuid
	 * @param name The name of the player
	 */
	public TeamPlayer(String name) {
		// The name is resolved to a UUID once, when the object is built.
		this.path = "players." + Bukkit.getOfflinePlayer(name).getUniqueId();
	}
	
	/**
	 * Gets the team this player is on
	 * @return The player's Team
	 */
	public Team getTeam() {
		return new Team(fm.getTeams().getString(this.path + ".team"));
	}
	
	/**
	 * Check if the player is in team chat only mode
	 * @return a boolean
	 */
	public boolean isTeamChatting() {
		// The comparison starts from the literal, so a missing key reads as false rather than
		// throwing.
		return "true".equalsIgnoreCase(fm.getTeams().getString(this.path + ".teamchat"));
	}
	
	/**
	 * Check if the player has chat spy on
	 * @return a boolean
	 */
	public boolean isSpying() {
		return "true".equalsIgnoreCase(fm.getTeams().getString(this.path + ".chatspy"));
	}
}
