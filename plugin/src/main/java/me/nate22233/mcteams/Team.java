package me.nate22233.mcteams;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Read-only view of one team's section in teams.yml, which sits at the top level under the team's
 * name.
 */
public class Team {
	
	private FileManager fm = FileManager.getInstance();
	private String name;
	
	/**
	 * Represents a Team
	 * @param name The name of the team
	 */
	public Team(String name) {
		// A name with no ff key is not treated as a team. name then stays null, and every getter
		// reads paths starting with "null.".
		if(fm.getTeams().get(name + ".ff") == null) {
			return;
		}
		this.name = name;
	}
	
	/**
	 * Gets the name of this team
	 * @return The name of this team
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Gets the UUID's of all the members of this team
	 * @return A list of UUIDs
	 */
	public List<String> getMemberList() {
		return fm.getTeams().getStringList(this.name + ".memberlist");
	}
	
	/**
	 * Get how many members this team has
	 * @return an int that represents how many members a team has
	 */
	public int getCapacity() {
		return this.getMemberList().size();
	}
	
	/**
	 * Check if the team has friendly fire enabled
	 * @return a boolean
	 */
	public boolean friendlyFire() {
		// Needs an ff value. A Team built for an unknown name throws here instead of returning
		// false.
		if(fm.getTeams().getString(this.name + ".ff").equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the location of the headquarters of the team.
	 * @return a Location
	 */
	public Location getHeadQuarters() {
		double x = fm.getTeams().getDouble(this.name + ".hq.x");
		double y = fm.getTeams().getDouble(this.name + ".hq.y");
		double z = fm.getTeams().getDouble(this.name + ".hq.z");
		// Yaw and pitch are read as ints, so a saved yaw of 12.7 comes back as 12.
		float yaw = fm.getTeams().getInt(this.name + ".hq.yaw");
		float pitch = fm.getTeams().getInt(this.name + ".hq.pitch");
		String world = fm.getTeams().getString(this.name + ".hq.world");
		return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
	}
	
	/**
	 * Same layout as getHeadQuarters, but read from the rally section.
	 */
	public Location getRallyPoint() {
		double x = fm.getTeams().getDouble(this.name + ".rally.x");
		double y = fm.getTeams().getDouble(this.name + ".rally.y");
		double z = fm.getTeams().getDouble(this.name + ".rally.z");
		float yaw = fm.getTeams().getInt(this.name + ".rally.yaw");
		float pitch = fm.getTeams().getInt(this.name + ".rally.pitch");
		String world = fm.getTeams().getString(this.name + ".rally.world");
		return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
	}
	
	/**
	 * Get the team password.
	 * @return The team password
	 */
	public String getPassword() {
		return fm.getTeams().getString(this.name + ".password");
	}
}
