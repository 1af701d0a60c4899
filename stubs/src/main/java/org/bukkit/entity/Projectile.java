// Stand-in for Bukkit's Projectile (not Bukkit): something shot by a player.
package org.bukkit.entity;

public class Projectile implements Entity {
	private final Entity shooter;

	public Projectile(Entity shooter) {
		this.shooter = shooter;
	}

	/**
	 * Bukkit returns a ProjectileSource.
	 */
	public Entity getShooter() {
		return shooter;
	}
}
