// Stand-in for Bukkit's World (not Bukkit): a world is its name.
package org.bukkit;

/**
 * Bukkit's World is an interface.
 */
public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
