/*
 * Runs the team command for players and cancels pending warps when a player walks away. onCommand
 * branches first on how many arguments were given and then on the subcommand word, reading and
 * writing team data through FileManager's teams configuration. Each player's entries live under
 * "players.<uuid>" (team, teammanager, teamchat), and each team lives at a top-level key named
 * after it (hq, rally, ff, password, memberlist); most changes end with saveTeams. The hq and
 * rally warps share the countdown maps and Main.waiting with onPlayerMove: a warp started near a
 * player from another team puts the sender in waiting, and stepping into another block column
 * takes them out, so the timer still runs out but no teleport happens.
 */
package me.nate22233.mcteams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as both the command executor and an event listener, so the move handler and the warp
 * timers started by commands share the same per-player countdown state held in this object and in
 * Main.waiting.
 */
public class Command implements CommandExecutor, Listener {
	/**
	 * Used to schedule the warp countdown tasks and to look up players through its server.
	 */
	private Main plugin;

	public Command(Main instance) {
		this.plugin = instance;
	}

	/**
	 * Team names become top-level keys in the teams file, where a dot separates path sections, so
	 * a dotted name would nest under another key and "players" would collide with the section
	 * holding per-player entries; the empty name is refused as well. For example "Red" passes,
	 * while "red.blue" and "players" are rejected.
	 */
	private static boolean isValidTeamName(String name) {
		return !name.isEmpty() && name.indexOf('.') < 0 && !name.equals("players");
	}

	/**
	 * Only block X and Z are compared, so turning the head, jumping or falling inside the same
	 * block column keeps the warp pending. Moving from x 10.2 to 10.9 stays in block 10 and does
	 * not cancel; moving from 10.9 to 11.1 does. Removing the player from waiting does not stop
	 * their timer task; it keeps counting to zero and then skips the teleport because the player
	 * is no longer waiting.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		if (Main.waiting.contains(e.getPlayer())) {
			Location from = e.getFrom();
			Location to = e.getTo();
			if ((from.getBlockX() != to.getBlockX()) || (from.getBlockZ() != to.getBlockZ())) {
				Main.waiting.remove(e.getPlayer());
				e.getPlayer().sendMessage("§7Warp Cancelled!");
			}
		}
	}

	/**
	 * Seconds left on each player's pending warp; set to 10 when a countdown starts and lowered by
	 * one on each run of the timer task.
	 */
	HashMap<Player, Integer> countdown = new HashMap<>();
	/**
	 * The running timer task for each player's warp, kept so a new hq or rally request can cancel
	 * the previous one before starting again.
	 */
	HashMap<Player, BukkitRunnable> countdownt = new HashMap<>();
	ArrayList<Player> teamchat = new ArrayList<>();

	/**
	 * Fetched once when this object is built; every read and write of team data and the config in
	 * this class goes through this instance.
	 */
	FileManager fm = FileManager.getInstance();

	/**
	 * Every path returns true, so Bukkit never falls back to printing the command's usage text.
	 * Zero arguments shows help, one argument covers the no-parameter subcommands, two and three
	 * arguments cover the subcommands that take a name or password, and four or more arguments are
	 * accepted only for msg.
	 */
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String commandLabel, String[] args) {
		// Every subcommand needs the sender's UUID, location or chat, so only a Player may run it.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can perform the Team command!");
			return true;
		}
		final Player p = (Player) sender;
		// Config path of the sender's team entry, such as "players.<uuid>.team"; its value is the
		// team name, which then serves as the prefix for that team's own keys.
		String teamname = "players." + p.getUniqueId() + ".team";
		// Built from the sender's name; the warp paths use it to resolve the headquarters or rally
		// location, and the chat toggle uses it to read the current mode.
		final TeamPlayer tp = new TeamPlayer(p.getName());

		// With no arguments, list every subcommand; manager-only commands are grouped under their
		// own heading.
		if (args.length == 0) {
			p.sendMessage(Main.getPrimaryColor() + "***Anyone***");
			p.sendMessage(Main.getSecondaryColor() + "/t create [teamName] [password] - Create a team");
			p.sendMessage(Main.getSecondaryColor() + "/t join [teamName] [password] - Join a team");
			p.sendMessage(Main.getSecondaryColor() + "/t leave - Leave your current team");
			p.sendMessage(Main.getSecondaryColor() + "/t info - Get details about your team");
			p.sendMessage(Main.getSecondaryColor() + "/t info [playerName] - Get details about a team");
			p.sendMessage(Main.getSecondaryColor() + "/t msg [message] - Send only teammates a message");
			p.sendMessage(Main.getSecondaryColor() + "/t chat - Toggle team chat only mode on or off.");
			p.sendMessage(Main.getSecondaryColor() + "/t hq - Teleport to the team headquarters.");
			p.sendMessage(Main.getSecondaryColor() + "/t rally - Teleport to the team rally point.");
			p.sendMessage(Main.getManagerColor() + "***Team Managers Only***");
			p.sendMessage(Main.getSecondaryColor() + "/t pass [password] - Require a passsword. 'none' removes.");
			p.sendMessage(Main.getSecondaryColor() + "/t kick [player] - Boot a player from the team");
			p.sendMessage(Main.getSecondaryColor() + "/t promote [player] - Promote another player to manager status");
			p.sendMessage(Main.getSecondaryColor() + "/t sethq - Set the team headquarters warp location.");
			p.sendMessage(Main.getSecondaryColor() + "/t setrally - Set the team rally point warp location.");
			p.sendMessage(Main.getSecondaryColor() + "/t disband - Disband the team. You must be the only manager.");

			return true;
		}

		if (args.length == 1) {

			// The warp needs the sender to be on a team that has a headquarters. Entities within
			// 30 blocks horizontally and 10 vertically are scanned, and the first player whose
			// team value differs from the sender's starts the countdown instead of an instant
			// teleport.
			if ((args[0].equalsIgnoreCase("hq")) || (args[0].equalsIgnoreCase("headquarters"))) {
				String team = fm.getTeams().getString(teamname);

				// Checked before team is used as a key prefix; team is null exactly when this is.
				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				// Non-null once anything is stored under the team's hq key, such as the values
				// sethq writes.
				if (fm.getTeams().getString(team + ".hq") == null) {
					p.sendMessage("§cYour team does not have a headquarters set!");
					return true;
				}
				// A nearby player from another team delays the warp by a 10 second countdown
				List<Entity> ent = p.getNearbyEntities(30.0D, 10.0D, 30.0D);
				for (Entity en : ent) {
					if ((en == null) || (!(en instanceof Player))) {
						continue;
					}
					// The sender's team value is known non-null here, so equals is called on it; a
					// nearby player with no team yields null, which counts as a different team and
					// starts the countdown.
					if (!fm.getTeams().getString(teamname)
							.equals(fm.getTeams().getString("players." + ((Player) en).getUniqueId() + ".team"))) {
						p.sendMessage(
								Main.getSecondaryColor() + "Someone is nearby! You must stand still for 10 seconds to warp!");

						// Removing before adding leaves one entry for the sender even when /t hq
						// is repeated, so a single move cancels the warp.
						Main.waiting.remove(p);
						Main.waiting.add(p);
						// Any earlier countdown for this player is dropped and its task cancelled
						// before a fresh one starts, so two overlapping requests never both
						// teleport.
						this.countdown.remove(p);
						if (this.countdownt.containsKey(p)) {
							this.countdownt.get(p).cancel();
						}
						this.countdownt.remove(p);
						this.countdown.put(p, 10);

						// Each run lowers the count by one. At zero it teleports only if the
						// player is still waiting, then clears the player from both maps and from
						// waiting and cancels itself. Starting at 10, the tenth run reaches 0.
						this.countdownt.put(p, new BukkitRunnable() {
							public void run() {
								countdown.put(p, countdown.get(p) - 1);

								if (countdown.get(p) == 0) {
									if (Main.waiting.contains(p)) {
										p.teleport(tp.getTeam().getHeadQuarters());
									}

									countdownt.remove(p);
									countdown.remove(p);
									Main.waiting.remove(p);
									cancel();
								}
							}
						});
						// A 20-tick delay and 20-tick period make the first run one second after
						// the command and each later run one second apart at the normal rate of 20
						// ticks per second, so the teleport comes about 10 seconds in.
						this.countdownt.get(p).runTaskTimer(this.plugin, 20L, 20L);
						return true;
					}
				}
				// Only teammates or no players were nearby, so the warp happens at once.
				p.teleport(tp.getTeam().getHeadQuarters());
				return true;
			}
			// Mirrors the hq warp but uses the team's rally key and the rally point location; it
			// clears the same three pieces of per-player state.
			if (args[0].equalsIgnoreCase("rally")) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				if (fm.getTeams().getString(team + ".rally") == null) {
					p.sendMessage("§cYour team does not have a rally point set!");
					return true;
				}
				List<Entity> ent = p.getNearbyEntities(30.0D, 10.0D, 30.0D);
				for (Entity en : ent) {
					if ((en == null) || (!(en instanceof Player))) {
						continue;
					}
					if (!fm.getTeams().getString(teamname)
							.equals(fm.getTeams().getString("players." + ((Player) en).getUniqueId() + ".team"))) {
						p.sendMessage(
								Main.getSecondaryColor() + "Someone is nearby! You must stand still for 10 seconds to warp!");

						// Same reset as the hq warp: the old countdown and task are dropped and
						// the sender is re-added to waiting once before a new 10-second count
						// begins.
						this.countdown.remove(p);
						if (this.countdownt.containsKey(p)) {
							this.countdownt.get(p).cancel();
						}
						this.countdownt.remove(p);
						Main.waiting.remove(p);
						Main.waiting.add(p);
						this.countdown.put(p, 10);

						this.countdownt.put(p, new BukkitRunnable() {
							public void run() {
								countdown.put(p, countdown.get(p) - 1);

								if (countdown.get(p) == 0) {
									if (Main.waiting.contains(p)) {
										p.teleport(tp.getTeam().getRallyPoint());
									}
									countdownt.remove(p);
									Main.waiting.remove(p);
									countdown.remove(p);
									cancel();
								}
							}
						});
						this.countdownt.get(p).runTaskTimer(this.plugin, 20L, 20L);
						return true;
					}
				}
				p.teleport(tp.getTeam().getRallyPoint());
				return true;
			}
			// Toggles team-chat-only mode by storing the strings "true" or "false" under the
			// sender's teamchat entry; the current mode is read through tp.
			if ((args[0].equalsIgnoreCase("chat")) || (args[0].equalsIgnoreCase("c"))) {
				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				if (!tp.isTeamChatting()) {
					p.sendMessage(Main.getPrimaryColor() + "You have begun team chat only mode.");
					fm.getTeams().set("players." + p.getUniqueId() + ".teamchat", "true");
					fm.saveTeams();
					return true;
				}
				// The complementary case of the check above, turning team chat off.
				if (tp.isTeamChatting()) {
					p.sendMessage(Main.getPrimaryColor() + "You are now back to public chat mode.");
					fm.getTeams().set("players." + p.getUniqueId() + ".teamchat", "false");
					fm.saveTeams();
					return true;
				}
				return true;
			}

			// Shows the sender's own team: its name, password, whether headquarters and rally
			// point are set, friendly fire state, and each member with health or offline status.
			if ((args[0].equalsIgnoreCase("info")) || (args[0].equalsIgnoreCase("i"))) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				p.sendMessage(Main.getPrimaryColor() + team);
				if (fm.getTeams().getString(team + ".password") == null) {
					p.sendMessage(Main.getSecondaryColor() + "Password: null");
				} else {
					p.sendMessage(Main.getSecondaryColor() + "Password: " + fm.getTeams().getString(team + ".password"));
				}
				if (fm.getTeams().getString(team + ".hq") == null) {
					p.sendMessage(Main.getSecondaryColor() + "Headquarters: Not Set");
				} else {
					p.sendMessage(Main.getSecondaryColor() + "Headquarters: Set");
				}
				if (fm.getTeams().getString(team + ".rally") == null) {
					p.sendMessage(Main.getSecondaryColor() + "Rally Point: Not Set");
				} else {
					p.sendMessage(Main.getSecondaryColor() + "Rally Point: Set");
				}
				// Friendly fire is reported off only when ff is exactly "false"; a missing or any
				// other value is reported on.
				if ("false".equals(fm.getTeams().getString(team + ".ff"))) {
					p.sendMessage(Main.getSecondaryColor() + "Friendly fire is off");
				} else {
					p.sendMessage(Main.getSecondaryColor() + "Friendly fire is on");
				}
				p.sendMessage(Main.getSecondaryColor() + "Members:");

				// memberlist stores UUIDs as strings, and each one is parsed back to look the
				// player up.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {

					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					// Online members are cast to Player so their current health can be shown.
					if (player.isOnline()) {
						Player pl = (Player) player;

						// Managers are listed in the manager colour. Health is shown as health /
						// 20 * 100, so 15.0 health prints as 75.0%.
						if (fm.getTeams().getString("players." + pl.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
							p.sendMessage(Main.getManagerColor() + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName()
									+ Main.getSecondaryColor() + " - Health: " + pl.getHealth() / 20.0D * 100.0D + "%");
						} else {
							p.sendMessage(Main.getSecondaryColor() + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName()
									+ " - Health: " + pl.getHealth() / 20.0D * 100.0D + "%");
						}
					} else if (fm.getTeams().getString("players." + player.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						p.sendMessage(Main.getManagerColor() + Bukkit.getOfflinePlayer(player.getUniqueId()).getName()
								+ Main.getSecondaryColor() + " - Offline");
					} else {
						p.sendMessage(Main.getSecondaryColor() + Bukkit.getOfflinePlayer(player.getUniqueId()).getName()
								+ " - Offline");
					}
				}

				return true;
			}

			// Lets a manager store the sender's current position as the team headquarters, then
			// tells online teammates.
			if ((args[0].equalsIgnoreCase("sethq")) || (args[0].equalsIgnoreCase("setheadquarters"))) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				// Only a stored "false" blocks the command here; create and join always write this
				// entry as "true" or "false".
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do this!");
					return true;
				}

				// Position, facing and world name are saved as separate keys under the team's hq
				// section.
				fm.getTeams().set(team + ".hq.x", p.getLocation().getX());
				fm.getTeams().set(team + ".hq.y", p.getLocation().getY());
				fm.getTeams().set(team + ".hq.z", p.getLocation().getZ());
				fm.getTeams().set(team + ".hq.yaw", p.getLocation().getYaw());
				fm.getTeams().set(team + ".hq.pitch", p.getLocation().getPitch());
				fm.getTeams().set(team + ".hq.world", p.getWorld().getName());
				fm.saveTeams();

				p.sendMessage(Main.getPrimaryColor() + "Headquarters Set");

				// Notifies every online teammate except the sender; offline members are skipped by
				// the getPlayer null check.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {

					if (this.plugin.getServer().getPlayer(UUID.fromString(s)) == null) {
						continue;
					}
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getSecondaryColor() + "Team Headquarters has been updated by " + p.getName()
									+ ".");
						}
					}
				}
				return true;
			}

			// Same as sethq but writes under the team's rally section and announces a rally point
			// change.
			if (args[0].equalsIgnoreCase("setrally")) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do this!");
					return true;
				}

				fm.getTeams().set(team + ".rally.x", p.getLocation().getX());
				fm.getTeams().set(team + ".rally.y", p.getLocation().getY());
				fm.getTeams().set(team + ".rally.z", p.getLocation().getZ());
				fm.getTeams().set(team + ".rally.yaw", p.getLocation().getYaw());
				fm.getTeams().set(team + ".rally.pitch", p.getLocation().getPitch());
				fm.getTeams().set(team + ".rally.world", p.getWorld().getName());
				fm.saveTeams();

				p.sendMessage(Main.getPrimaryColor() + "Rally Point Set");

				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {

					if (this.plugin.getServer().getPlayer(UUID.fromString(s)) == null) {
						continue;
					}
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getSecondaryColor() + "Team Rally point has been updated by " + p.getName()
									+ ".");
						}
					}
				}
				return true;
			}

			// Disbanding is allowed only for a manager who is the team's sole manager. Afterwards
			// every member's team entry is cleared, their manager and chat flags are reset, and
			// the team's whole section is removed.
			if (args[0].equalsIgnoreCase("disband")) {
				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do this!");
					return true;
				}
				String team = fm.getTeams().getString(teamname);
				// First pass: any other member marked as manager stops the disband before anything
				// is changed.
				for (String m : fm.getTeams().getStringList(team + ".memberlist")) {
					if (m.equals(p.getUniqueId() + "")) {
						continue;
					}
					if (fm.getTeams().getString("players." + m + ".teammanager").equalsIgnoreCase("true")) {
						p.sendMessage("§cYou are not the only manager!");
						return true;
					}
				}
				// Second pass: each online member is told before their entries are cleared below.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {

					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						pl.sendMessage(Main.getPrimaryColor() + new TeamPlayer(pl.getName()).getTeam().getName()
								+ " team has been disbanded.");
					}

					// Setting a path to null removes it from the configuration, so this member no
					// longer counts as being on a team.
					fm.getTeams().set("players." + s + ".team", null);
					fm.getTeams().set("players." + s + ".teammanager", "false");
					fm.getTeams().set("players." + s + ".teamchat", "false");
					fm.saveTeams();
				}
				// Removes the team's entire section, including hq, rally, password and memberlist.
				fm.getTeams().set(team, null);
				fm.saveTeams();
				return true;
			}
			// Takes the sender off their team, clears their team entry and flags, and deletes the
			// team when it becomes empty. There is no manager check, so managers can leave as
			// well.
			if ((args[0].equalsIgnoreCase("leave")) || (args[0].equalsIgnoreCase("l"))) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				// The sender's UUID string is taken out of the member list, and the shorter list
				// is written back.
				List<String> memberlist = fm.getTeams().getStringList(team + ".memberlist");
				memberlist.remove(p.getUniqueId() + "");
				fm.getTeams().set(team + ".memberlist", memberlist);
				fm.getTeams().set("players." + p.getUniqueId() + ".team", null);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "false");
				fm.getTeams().set("players." + p.getUniqueId() + ".teamchat", "false");

				// When the last member leaves, the team section is deleted. For example, a
				// one-member team ends with an empty list and is removed.
				if (memberlist.size() == 0) {
					fm.getTeams().set(team, null);
				}
				fm.saveTeams();

				p.sendMessage(Main.getPrimaryColor() + "You have left the team");

				// The list is read back after saving, so the leaver is already gone from it; for a
				// deleted team the list is empty and no one is notified.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {

					if (this.plugin.getServer().getPlayer(UUID.fromString(s)) == null) {
						continue;
					}
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getPrimaryColor() + p.getName() + " has left the team");
						}
					}
				}
				return true;
			}

			// Manager-only toggle that flips the team's ff value between "true" and "false",
			// compared case-insensitively.
			if ((args[0].equalsIgnoreCase("ff")) || (args[0].equalsIgnoreCase("friendlyfire"))) {
				String team = fm.getTeams().getString("players." + p.getUniqueId() + ".team");

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do that!");
					return true;
				}

				if (fm.getTeams().getString(team + ".ff").equalsIgnoreCase("false")) {
					fm.getTeams().set(team + ".ff", "true");
					p.sendMessage(Main.getPrimaryColor() + "Friendly fire is now on");
					fm.saveTeams();
					return true;
				}
				if (fm.getTeams().getString(team + ".ff").equalsIgnoreCase("true")) {
					fm.getTeams().set(team + ".ff", "false");
					p.sendMessage(Main.getPrimaryColor() + "Friendly fire is now off");
					fm.saveTeams();
					return true;
				}
				// Reached when ff holds any value other than "true" or "false".
				p.sendMessage("§cUnrecognized team command.");
				p.sendMessage("§7/t for details.");
				return true;

			} else {
				// Any other single-word argument is not a known subcommand.
				p.sendMessage("§cUnrecognized team commmand.");
				p.sendMessage("§7/t for details.");
				return true;
			}

		} else if (args.length == 2) {

			// Creating a team without a password requires a valid name not already used as a
			// top-level key and a sender who is not on a team. The sender becomes the only member
			// and a manager, and friendly fire starts off.
			if (args[0].equalsIgnoreCase("create")) {
				if (!isValidTeamName(args[1])) {
					p.sendMessage("§cThat team name is not allowed.");
					return true;
				}
				// Any non-null value at that top-level key means a team, or the players section,
				// already uses the name.
				if (fm.getTeams().getString(args[1]) != null) {
					p.sendMessage("§cThat team name is already in use");
					return true;
				}
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") != null) {
					p.sendMessage("§cYou are already on a team!");
					return true;
				}

				p.sendMessage(Main.getPrimaryColor() + "Team Created!");
				p.sendMessage(Main.getSecondaryColor() + "To learn more about teams, do /team");

				// Writing null leaves the new team with no hq, rally point or password.
				fm.getTeams().set(args[1] + ".hq", null);
				fm.getTeams().set(args[1] + ".rally", null);
				fm.getTeams().set(args[1] + ".ff", "false");
				fm.getTeams().set(args[1] + ".password", null);

				List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memeberlist");
				if (!playerlist.contains(p.getName())) {
					playerlist.add(p.getUniqueId() + "");
				}
				// The stored member list holds the creator's UUID as a string.
				fm.getTeams().set(args[1] + ".memberlist", playerlist);

				fm.getTeams().set("players." + p.getUniqueId() + ".team", args[1]);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "true");
				fm.saveTeams();
				return true;
			}
			// The two-argument join only works for teams without a password; a password-protected
			// team must be joined with the three-argument form.
			if ((args[0].equals("join")) || (args[0].equalsIgnoreCase("j"))) {
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") != null) {
					p.sendMessage("§cYou are already on a team!");
					return true;
				}
				if (!isValidTeamName(args[1])) {
					p.sendMessage("§cThat team does not exist!");
					return true;
				}
				// Any password stored on the team makes this passwordless join fail.
				if (fm.getTeams().getString(args[1] + ".password") != null) {
					p.sendMessage("§cIncorrect password.");
					return true;
				}
				if (fm.getTeams().getString(args[1]) == null) {
					p.sendMessage("§cThat team does not exist!");
					return true;
				}
				// player-max must hold an integer string; a value of 0 or less means no limit.
				// With a max of 5, a team that already has 5 members rejects the join.
				int max = Integer.parseInt(fm.getConfig().getString("player-max"));

				if (max > 0) {
					int count = fm.getTeams().getStringList(args[1] + ".memberlist").size();
					if (count >= max) {
						p.sendMessage("§cThat team has the maximum amount of players allowed. You can not join.");
						return true;
					}
				}
				// The sender is added as a regular member: their team entry is set and their UUID
				// is appended to the team's member list.
				fm.getTeams().set("players." + p.getUniqueId() + ".team", args[1]);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "false");
				List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
				playerlist.add(p.getUniqueId() + "");
				fm.getTeams().set(args[1] + ".memberlist", playerlist);

				fm.saveTeams();

				String team = args[1];
				p.sendMessage(Main.getPrimaryColor() + "You have joined the team");

				// Online members other than the new player are told about the join.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getPrimaryColor() + p.getName() + " has joined the team");
						}
					}
				}
				return true;
			}

			// Looks up another player's team; the target must be online because the name is
			// resolved with getPlayer. Only the team name and members are shown, not its password
			// or warps.
			if ((args[0].equalsIgnoreCase("info")) || (args[0].equalsIgnoreCase("i"))) {
				Player t = this.plugin.getServer().getPlayer(args[1]);
				if (t == null) {
					p.sendMessage("§cThat player is not online!");
					return true;
				}

				String team = fm.getTeams().getString("players." + t.getUniqueId() + ".team");
				if (team == null) {
					p.sendMessage("§cThat player is not on a team!");
					return true;
				}

				p.sendMessage(Main.getPrimaryColor() + team);

				p.sendMessage(Main.getSecondaryColor() + "Members:");

				// Same member listing as the own-team info: managers in manager colour, health as
				// health / 20 * 100 percent, offline members marked as such.
				for (String s : fm.getTeams().getStringList(team + ".memberlist")) {
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (fm.getTeams().getString("players." + pl.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
							p.sendMessage(Main.getManagerColor() + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName()
									+ Main.getSecondaryColor() + " - Health: " + pl.getHealth() / 20.0D * 100.0D + "%");
						} else {
							p.sendMessage(Main.getSecondaryColor() + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName()
									+ " - Health: " + pl.getHealth() / 20.0D * 100.0D + "%");
						}
					} else if (fm.getTeams().getString("players." + player.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						p.sendMessage(Main.getManagerColor() + Bukkit.getOfflinePlayer(player.getUniqueId()).getName()
								+ Main.getSecondaryColor() + " - Offline");
					} else {
						p.sendMessage(Main.getSecondaryColor() + Bukkit.getOfflinePlayer(player.getUniqueId()).getName()
								+ " - Offline");
					}
				}

				return true;
			}

			// Manager-only: sets the team password to the given word, or removes it when the word
			// is "none" in any case, so "none" itself can never be set as a password.
			if ((args[0].equalsIgnoreCase("pass")) || (args[0].equalsIgnoreCase("password"))) {
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do that!");
					return true;
				}

				if (args[1].equalsIgnoreCase("none")) {
					fm.getTeams().set(team + ".password", null);

					p.sendMessage(Main.getSecondaryColor() + "Password removed.");
					fm.saveTeams();

					return true;
				}

				fm.getTeams().set(team + ".password", args[1]);
				p.sendMessage(Main.getSecondaryColor() + "Password set to '" + args[1] + "'.");
				fm.saveTeams();

				return true;
			}

			// Manager-only: resolves the target by name as an offline player and marks them
			// manager if their UUID string is in the sender's member list.
			if (args[0].equalsIgnoreCase("promote")) {
				OfflinePlayer t = this.plugin.getServer().getOfflinePlayer(args[1]);
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do that!");
					return true;
				}

				List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
				if (!playerlist.contains(t.getUniqueId() + "")) {
					p.sendMessage(Main.getPrimaryColor() + "There is no player by that name on the team");
					return true;
				}

				fm.getTeams().set("players." + t.getUniqueId() + ".teammanager", "true");
				// Only an online target receives the notice; the change is saved either way.
				if (t.isOnline()) {
					((Player) t).sendMessage(Main.getPrimaryColor() + "You have been promoted");
				}
				p.sendMessage(Main.getPrimaryColor() + "Player promoted");

				fm.saveTeams();
				return true;
			}

			// Mirror of promote: sets the target's manager flag to "false" if they are on the
			// sender's team.
			if (args[0].equalsIgnoreCase("demote")) {
				OfflinePlayer t = this.plugin.getServer().getOfflinePlayer(args[1]);
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do that!");
					return true;
				}

				List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
				if (!playerlist.contains(t.getUniqueId() + "")) {
					p.sendMessage(Main.getPrimaryColor() + "There is no player by that name on the team");
					return true;
				}

				fm.getTeams().set("players." + t.getUniqueId() + ".teammanager", "false");
				if (t.isOnline()) {
					((Player) t).sendMessage(Main.getPrimaryColor() + "You have been demoted");
				}
				p.sendMessage(Main.getPrimaryColor() + "Player demoted");

				fm.saveTeams();
				return true;
			}

			// Manager-only: takes the named player out of the member list and clears their team
			// entry and manager flag.
			if ((args[0].equalsIgnoreCase("kick")) || (args[0].equalsIgnoreCase("k"))) {
				OfflinePlayer t = this.plugin.getServer().getOfflinePlayer(args[1]);
				String team = fm.getTeams().getString(teamname);

				if (fm.getTeams().getString(teamname) == null) {
					p.sendMessage("§cYou are not on a team!");
					return true;
				}

				if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")) {
					p.sendMessage("§cOnly team managers can do that!");
					return true;
				}

				List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
				if (!playerlist.contains(t.getUniqueId() + "")) {
					p.sendMessage(Main.getPrimaryColor() + "There is no player by that name on the team");
					return true;
				}

				playerlist.remove(t.getUniqueId() + "");
				fm.getTeams().set(team + ".memberlist", playerlist);

				fm.getTeams().set("players." + t.getUniqueId() + ".team", null);
				fm.getTeams().set("players." + t.getUniqueId() + ".teammanager", "false");

				p.sendMessage(Main.getPrimaryColor() + "Kicked " + args[1] + " from the team.");
				if (t.isOnline()) {
					((Player) t).sendMessage(Main.getPrimaryColor() + "You have been kicked from the team.");
				}

				fm.saveTeams();
				return true;
			}

			// Any other two-argument word than msg or message is unrecognized; msg falls through
			// to the team broadcast below.
			if ((!args[0].equalsIgnoreCase("msg")) && (!args[0].equalsIgnoreCase("message"))) {
				p.sendMessage("§cUnrecognized team commmand.");
				p.sendMessage("§7/t for details.");
				return true;
			}

			String team = fm.getTeams().getString(teamname);

			if (fm.getTeams().getString(teamname) == null) {
				p.sendMessage("§cYou are not on a team!");
				return true;
			}

			// Joins every word after the subcommand, each followed by a space, so "/t msg hi"
			// sends "hi " with a trailing space.
			String message = "";
			for (int i = 1; i < args.length; i++) {

				message = message + args[i] + " ";
			}

			// Online team members receive the message, prefixed with the team name; the sender's
			// name is in the manager colour if the sender is a manager.
			for (String s : fm.getTeams().getStringList(team + ".memberlist")) {
				OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
				if (player.isOnline()) {
					Player pl = (Player) player;

					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						pl.sendMessage(
								Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						pl.sendMessage(Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}

			// A copy tagged [Spy] goes to every online player whose TeamPlayer reports spying,
			// whether or not they are on this team, so a spying teammate receives both copies.
			for (Player viewer : Bukkit.getOnlinePlayers()) {
				TeamPlayer tpSpy = new TeamPlayer(viewer.getName());
				if (tpSpy.isSpying()) {
					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						viewer.sendMessage(
								"§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						viewer.sendMessage("§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}
		} else if (args.length == 3) {
			// Same as the two-argument create, except the third argument is stored as the team
			// password.
			if (args[0].equalsIgnoreCase("create")) {
				if (!isValidTeamName(args[1])) {
					p.sendMessage("§cThat team name is not allowed.");
					return true;
				}
				if (fm.getTeams().getString(args[1]) != null) {
					p.sendMessage("§cThat team name is already in use");
					return true;
				}
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") != null) {
					p.sendMessage("§cYou are already on a team!");
					return true;
				}

				p.sendMessage(Main.getPrimaryColor() + "Team Created!");
				p.sendMessage(Main.getSecondaryColor() + "To learn more about teams, do /team");

				fm.getTeams().set(args[1] + ".hq", null);
				fm.getTeams().set(args[1] + ".rally", null);
				fm.getTeams().set(args[1] + ".ff", "false");
				fm.getTeams().set(args[1] + ".password", args[2]);

				List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
				// The new member list gets the creator's UUID only once.
				if (!playerlist.contains(p.getUniqueId() + "")) {
					playerlist.add(p.getUniqueId() + "");
				}
				fm.getTeams().set(args[1] + ".memberlist", playerlist);

				fm.getTeams().set("players." + p.getUniqueId() + ".team", args[1]);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "true");
				fm.saveTeams();

				return true;
			}
			// Joining with a password needs an exact, case-sensitive match with the stored
			// password. A team with no password fails this check, because equals against null is
			// false.
			if ((args[0].equals("join")) || (args[0].equalsIgnoreCase("j"))) {
				if (fm.getTeams().getString("players." + p.getUniqueId() + ".team") != null) {
					p.sendMessage("§cYou are already on a team!");
					return true;
				}
				if (!isValidTeamName(args[1])) {
					p.sendMessage("§cThat team does not exist!");
					return true;
				}
				if (!args[2].equals(fm.getTeams().getString(args[1] + ".password"))) {
					p.sendMessage("§cIncorrect password.");
					return true;
				}
				if (fm.getTeams().getString(args[1]) == null) {
					p.sendMessage("§cThat team does not exist!");
					return true;
				}
				// Same player-max rule as the passwordless join: 0 or less disables the limit.
				int max = Integer.parseInt(fm.getConfig().getString("player-max"));

				if (max > 0) {
					int count = fm.getTeams().getStringList(args[1] + ".memberlist").size();
					if (count >= max) {
						p.sendMessage("§cThat team has the maximum amount of players allowed. You can not join.");
						return true;
					}
				}

				fm.getTeams().set("players." + p.getUniqueId() + ".team", args[1]);
				fm.getTeams().set("players." + p.getUniqueId() + ".teammanager", "false");

				List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
				playerlist.add(p.getUniqueId() + "");
				fm.getTeams().set(args[1] + ".memberlist", playerlist);
				fm.saveTeams();

				p.sendMessage(Main.getPrimaryColor() + "You have joined the team");

				for (String s : fm.getTeams().getStringList(args[1] + ".memberlist")) {
					OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
					if (player.isOnline()) {
						Player pl = (Player) player;

						if (!pl.getName().equals(p.getName())) {
							pl.sendMessage(Main.getPrimaryColor() + p.getName() + " has joined the team");
						}
					}
				}
				return true;
			}

			// With three arguments, only msg or message is accepted besides create and join.
			if ((!args[0].equalsIgnoreCase("msg")) && (!args[0].equalsIgnoreCase("message"))) {
				p.sendMessage("§cUnrecognized team commmand.");
				p.sendMessage("§7/t for details.");
				return true;
			}

			String team = fm.getTeams().getString(teamname);

			if (fm.getTeams().getString(teamname) == null) {
				p.sendMessage("§cYou are not on a team!");
				return true;
			}

			// Both words after the subcommand form the message, so "/t msg hello team" sends
			// "hello team ".
			String message = "";
			for (int i = 1; i < args.length; i++) {

				message = message + args[i] + " ";
			}

			// Delivered to online teammates with the same formatting as the two-word message.
			for (String s : fm.getTeams().getStringList(team + ".memberlist")) {
				OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
				if (player.isOnline()) {
					Player pl = (Player) player;

					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						pl.sendMessage(
								Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						pl.sendMessage(Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}

			// Spies get the same tagged copy as in the shorter message form.
			for (Player viewer : Bukkit.getOnlinePlayers()) {
				TeamPlayer tpSpy = new TeamPlayer(viewer.getName());
				if (tpSpy.isSpying()) {
					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						viewer.sendMessage(
								"§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						viewer.sendMessage("§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}

		} else if (args.length >= 2) {
			// Only reached with four or more arguments, because two and three are handled above,
			// so only a longer team message is accepted here.
			if ((!args[0].equalsIgnoreCase("msg")) && (!args[0].equalsIgnoreCase("message"))) {
				p.sendMessage("§cUnrecognized team commmand.");
				p.sendMessage("§7/t for details.");
				return true;
			}

			String team = fm.getTeams().getString(teamname);

			if (fm.getTeams().getString(teamname) == null) {
				p.sendMessage("§cYou are not on a team!");
				return true;
			}

			// For example, "/t msg a b c" becomes "a b c " with a trailing space.
			String message = "";
			for (int i = 1; i < args.length; i++) {

				message = message + args[i] + " ";
			}

			// Same teammate delivery and manager formatting as the shorter message forms.
			for (String s : fm.getTeams().getStringList(team + ".memberlist")) {
				OfflinePlayer player = this.plugin.getServer().getOfflinePlayer(UUID.fromString(s));
				if (player.isOnline()) {
					Player pl = (Player) player;

					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						pl.sendMessage(
								Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						pl.sendMessage(Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}

			// Spy copies are sent here too, as in the other message forms.
			for (Player viewer : Bukkit.getOnlinePlayers()) {
				TeamPlayer tpSpy = new TeamPlayer(viewer.getName());
				if (tpSpy.isSpying()) {
					if (fm.getTeams().getString("players." + p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")) {
						viewer.sendMessage(
								"§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] " + Main.getManagerColor() + p.getName() + "§f: " + message);
					} else {
						viewer.sendMessage("§7[Spy] " + Main.getSecondaryColor() + "[" + team + "] §f" + p.getName() + ": " + message);
					}
				}
			}

		} else {
			p.sendMessage("§cUnrecognized team command.");
			p.sendMessage("§7/t for details.");
			return true;
		}
		// Reached after the message branches, which do not return early.
		return true;
	}
}
