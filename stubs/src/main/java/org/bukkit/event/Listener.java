// Stand-in for Bukkit's Listener (not Bukkit): an object whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
