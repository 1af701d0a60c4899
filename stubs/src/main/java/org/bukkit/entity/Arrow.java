// Stand-in for Bukkit's Arrow (not Bukkit).
package org.bukkit.entity;

public class Arrow extends Projectile {
	public Arrow(Entity shooter) {
		super(shooter);
	}
}
