// Stand-in for Bukkit's Player (not Bukkit): an online player with a place, health, an op flag and the messages it was sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements Entity, CommandSender {
	private final Server server;
	private final List<String> messages = new ArrayList<>();
	private Location location;
	private double health = 20;

	public Player(Server server, String name, Location location) {
		super(name, Server.uuidOf(name));
		this.server = server;
		this.location = location;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + getName() + "] " + message);
	}

	/** Every message this player was sent, oldest first. */
	public List<String> getMessages() {
		return messages;
	}

	public boolean hasPermission(String permission) {
		return server.isOp(getName());
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to;
		System.out.println("* " + getName() + " stands at " + to);
		return true;
	}

	public double getHealth() {
		return health;
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
		System.out.println("* " + getName() + " has " + health + " health");
	}

	/** The other online players of this world within the box. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<>();
		for (Player other : server.getOnlinePlayers()) {
			Location at = other.getLocation();
			if (other != this && at.getWorld() == getWorld() && Math.abs(at.getX() - location.getX()) <= x
					&& Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
				near.add(other);
			}
		}
		return near;
	}
}
