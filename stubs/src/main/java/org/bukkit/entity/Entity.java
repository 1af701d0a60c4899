// Stand-in for Bukkit's Entity (not Bukkit): a player or an arrow.
package org.bukkit.entity;

public interface Entity {
}
