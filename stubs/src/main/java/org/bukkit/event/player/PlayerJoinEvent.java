// Stand-in for Bukkit's PlayerJoinEvent (not Bukkit): fired when a player logs in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
