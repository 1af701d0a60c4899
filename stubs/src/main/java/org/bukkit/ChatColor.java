// Stand-in for Bukkit's ChatColor (not Bukkit): the colours McTeams names, as § codes.
package org.bukkit;

public enum ChatColor {
	RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
