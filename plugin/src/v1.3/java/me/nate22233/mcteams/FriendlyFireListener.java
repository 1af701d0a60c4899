/*
 * Cancels player-on-player damage when both players' stored teams match and that team's "ff" value
 * is "false"; all other damage goes through.
 */
package me.nate22233.mcteams;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class FriendlyFireListener implements Listener {

	FileManager fm = FileManager.getInstance();

	@EventHandler
	public void onPlayerHit(EntityDamageByEntityEvent e){
		if(e.getEntity() instanceof Player){
			Player p = (Player) e.getEntity();
			if(e.getDamager() instanceof Player){
				Player d = (Player) e.getDamager();
				String team = fm.getTeams().getString(p.getUniqueId() + ".team");
				String dteam = fm.getTeams().getString(d.getUniqueId() + ".team");
				// The null check means two teamless players never count as teammates.
				if(team != null && team.equals(dteam)){
					// The comparison ignores case, so "FALSE" also blocks damage.
					if(fm.getTeams().getString(team + ".ff").equalsIgnoreCase("false")){
						e.setCancelled(true);
					}
				}
			}
		}
	}
}
