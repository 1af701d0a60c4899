/*
 * Cancels damage one player deals to another, by melee or by arrow, when both are on the same team
 * and that team's "ff" value is "false". Both team names come from "players.<uuid>.team" in the
 * shared teams file, and if either player has no team the hit goes through.
 */
package me.nate22233.mcteams;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class FriendlyFireListener implements Listener {
	
	FileManager fm = FileManager.getInstance();
	
	@EventHandler
	public void onPlayerHit(EntityDamageByEntityEvent e) {
		if(e.getEntity() instanceof Player) {
			Player p = (Player)e.getEntity();
			if(e.getDamager() instanceof Player) {
				Player d = (Player)e.getDamager();
				String team = fm.getTeams().getString("players." + p.getUniqueId() + ".team");
				if(team == null) return;
				String dteam = fm.getTeams().getString("players." + d.getUniqueId() + ".team");
				if(dteam == null) return;
				// Damage is cancelled only when the team's ff value equals "false", ignoring case;
				// any other value lets the hit land.
				if(team.equals(dteam)) {
					if(fm.getTeams().getString(team + ".ff").equalsIgnoreCase("false") == true) {
						e.setCancelled(true);
					}
				}
			}
			// Arrow hits are credited to whoever shot them, and arrows with a shooter that is not
			// a player are ignored.
			if(e.getDamager() instanceof Arrow) {
				Projectile pr = (Projectile)e.getDamager();
				if(!(pr.getShooter() instanceof Player)) return;
				Player d = (Player)pr.getShooter();
				String team = fm.getTeams().getString("players." + p.getUniqueId() + ".team");
				if(team == null) return;
				String dteam = fm.getTeams().getString("players." + d.getUniqueId() + ".team");
				if(dteam == null) return;
				if(team.equals(dteam)) {
					if(fm.getTeams().getString(team + ".ff").equalsIgnoreCase("false") == true) {
						e.setCancelled(true);
					}
				}
			}
		}
	}
}
