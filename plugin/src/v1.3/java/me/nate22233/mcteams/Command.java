/*
 * Handles the /t team command for players and cancels pending warps when a waiting player walks
 * away. onCommand branches first on the number of arguments and then on the subcommand word. It
 * reads and writes a shared teams store from FileManager, where per-player keys start with the
 * player's UUID and per-team keys start with the team name, and it saves after changes. A warp to
 * the headquarters or rally point happens at once unless a player outside the caller's team is
 * close by; in that case a ten-step repeating task is scheduled and the caller is put in
 * Main.waiting. onPlayerMove takes players out of Main.waiting, and a task that later finds its
 * player missing ends without teleporting.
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
 * Registered as both a command executor and an event listener; the two sides meet only through
 * Main.waiting, which the command side adds to and removes from and the move handler removes from.
 */
public class Command implements CommandExecutor, Listener {
    /**
     * Used to schedule the countdown tasks and to reach the server for worlds and players.
     */
    private Main plugin;

    public Command(Main instance){
        this.plugin = instance;
    }


    /**
     * Seconds left on each player's pending warp, lowered by that player's task; the entry is
     * removed when the countdown finishes or is restarted.
     */
    HashMap<Player,Integer> countdown = new HashMap<>();
    /**
     * The repeating task behind each player's countdown, kept so that a repeated hq or rally
     * command can cancel the old task before starting a new one.
     */
    HashMap<Player, BukkitRunnable> countdownt = new HashMap<>();
    /**
     * The caller's coordinates when a countdown starts, keyed by player name; the y and z maps
     * below follow the same pattern.
     */
    HashMap<String, Double> x = new HashMap<>();
    HashMap<String,Double> y = new HashMap<>();
    HashMap<String,Double> z = new HashMap<>();
    ArrayList<Player> teamchat = new ArrayList<>();
    /**
     * Singleton store captured once at construction; getTeams() is called again for each read and
     * write rather than being held in a field.
     */
    FileManager fm = FileManager.getInstance();
    /**
     * Cancels a pending warp when the player enters a different block column. Only the floored X
     * and Z are compared, so jumping, falling or turning the head keeps the warp, while stepping
     * from x 10.9 to 11.1 cancels it. The scheduled task is not stopped here; it still counts down
     * to zero, finds the player absent from Main.waiting and skips the teleport.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e){
        if(Main.waiting.contains(e.getPlayer())){
            Location f = e.getFrom();
            Location t = e.getTo();
            if(f.getBlockX()!=t.getBlockX() || f.getBlockZ()!=t.getBlockZ()){
                Main.waiting.remove(e.getPlayer());
                e.getPlayer().sendMessage("§7Warp Cancelled!");
            }
        }
    }
    /**
     * Always returns true, so the server never adds its own usage text; every outcome, errors
     * included, reaches the player as a chat message. Senders that are not players are refused
     * before anything else runs.
     */
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String commandLabel, String[] args) {

        if (!(sender instanceof Player)){
            sender.sendMessage(ChatColor.RED + "Only players can perform the Team command!");
            return true;}
        Player p = (Player) sender;
        // This is the config key of the caller's team entry, not the team name itself; getString
        // on it gives the name, or null when the caller has no team.
        String teamname = p.getUniqueId() + ".team";
        // With no arguments the command only prints the help lines and changes nothing.
        if(args.length == 0){
            p.sendMessage("§3***Anyone***");
            p.sendMessage("§7/t create [teamName] [password] - Create a team");
            p.sendMessage("§7/t join [teamName] [password] - Join a team");
            p.sendMessage("§7/t leave - Leave your current team");
            p.sendMessage("§7/t info - Get details about your team");
            p.sendMessage("§7/t info [playerName] - Get details about a team");
            p.sendMessage("§7/t msg [message] - Send only teammates a message");
            p.sendMessage("§7/t chat - Toggle team chat only mode on or off.");
            p.sendMessage("§7/t hq - Teleport to the team headquarters.");
            p.sendMessage("§7/t rally - Teleport to the team rally point.");
            p.sendMessage("§3***Team Managers Only***");
            p.sendMessage("§7/t pass [password] - Require a passsword. 'none' removes.");
            p.sendMessage("§7/t kick [player] - Boot a player from the team");
            p.sendMessage("§7/t promote [player] - Promote another player to manager status");
            p.sendMessage("§7/t sethq - Set the team headquarters warp location.");
            p.sendMessage("§7/t setrally - Set the team rally point warp location.");
            return true;
        }
        // Single-word subcommands. Each recognised word returns, and any other word except ff or
        // friendlyfire is rejected before the friendly-fire toggle at the end of this block.
        if(args.length == 1){
            if(args[0].equalsIgnoreCase("hq") || args[0].equalsIgnoreCase("headquarters")){
                // The team name is read before the null check; the check repeats the same lookup,
                // and later keys are built from this name.
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                // A team with no value under its hq key is reported as having no headquarters.
                if(fm.getTeams().getString(team + ".hq")==null){
                    p.sendMessage("§cYour team does not have a headquarters set!");
                    return true;
                }
                // A nearby player from another team forces a 10 second wait before warping
                List<Entity> ent = p.getNearbyEntities(30.0,10.0,30.0);
                // The box reaches 30 blocks either way in X and Z and 10 in Y. The first nearby
                // player whose team entry differs from the caller's starts the countdown and ends
                // the command, so later entities are not examined.
                for(Entity en : ent){
                    if(en!=null && en instanceof Player){
                        Player pl = (Player) en;
                        // A player with no team yields null here, which never equals the caller's
                        // team name, so players without a team count as outsiders and trigger the
                        // wait.
                        if(fm.getTeams().getString(teamname).equals(fm.getTeams().getString(pl.getUniqueId() + ".team"))){
                            continue;
                        }
                        p.sendMessage(ChatColor.GRAY + "Someone is nearby! You must stand still for 10 seconds to warp!");
                        // Clears any countdown already running for this player, so a repeated
                        // command restarts at 10 instead of leaving two tasks running.
                        countdown.remove(p);
                        if(countdownt.containsKey(p)){
                            countdownt.get(p).cancel();
                        }
                        countdownt.remove(p);
                        Main.waiting.remove(p);
                        x.put(p.getName(),p.getLocation().getX());
                        y.put(p.getName(),p.getLocation().getY());
                        z.put(p.getName(),p.getLocation().getZ());
                        // Membership in Main.waiting is the flag the task checks at zero;
                        // onPlayerMove removes the player if they walk into another block column.
                        Main.waiting.add(p);
                        countdown.put(p,10);
                        countdownt.put(p, new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Lowered once per run: 10 becomes 9 on the first run and reaches
                                // 0 on the tenth.
                                countdown.put(p,countdown.get(p)-1);
                                if(countdown.get(p)==0){
                                    // Teleports only if the player is still waiting. Either way
                                    // the task then clears its map entries and the waiting flag
                                    // and cancels itself, so it never runs again.
                                    if(Main.waiting.contains(p)){
                                        // The headquarters is read when the countdown ends, so a
                                        // sethq made during the wait is the location used.
                                        double x = fm.getTeams().getDouble(team + ".hq.x");
                                        double y = fm.getTeams().getDouble(team + ".hq.y");
                                        double z = fm.getTeams().getDouble(team + ".hq.z");
                                        float yaw = fm.getTeams().getInt(team + ".hq.yaw");
                                        float pitch = fm.getTeams().getInt(team + ".hq.pitch");
                                        // The world is looked up by the name stored alongside the
                                        // coordinates.
                                        p.teleport(new Location(plugin.getServer().getWorld(fm.getTeams().getString(team + ".hq.world")),x,y,z,yaw,pitch));
                                    }
                                    countdownt.remove(p);
                                    countdown.remove(p);
                                    Main.waiting.remove(p);
                                    cancel();
                                }

                            }
                        });
                        // The first run comes after 20 ticks and then every 20 ticks, so the tenth
                        // run lands about 200 ticks, roughly ten seconds at the normal 20 ticks
                        // per second, after the command.
                        countdownt.get(p).runTaskTimer(plugin,20,20);
                        return true;
                    }
                }
                // No outsider was found nearby, so the warp happens immediately using the same
                // stored coordinates and world name.
                double x = fm.getTeams().getDouble(team + ".hq.x");
                double y = fm.getTeams().getDouble(team + ".hq.y");
                double z = fm.getTeams().getDouble(team + ".hq.z");
                float yaw = fm.getTeams().getInt(team + ".hq.yaw");
                float pitch = fm.getTeams().getInt(team + ".hq.pitch");
                p.teleport(new Location(plugin.getServer().getWorld(fm.getTeams().getString(team + ".hq.world")),x,y,z,yaw,pitch));
                return true;
            }
            // Same flow as hq, but with the .rally keys. The per-player countdown maps are shared,
            // so starting a rally countdown cancels a pending hq countdown and the reverse.
            if(args[0].equalsIgnoreCase("rally")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(team + ".rally")==null){
                    p.sendMessage("§cYour team does not have a rally point set!");
                    return true;
                }
                List<Entity> ent = p.getNearbyEntities(30.0,10.0,30.0);
                for(Entity en : ent){
                    if(en!=null && en instanceof Player){
                        Player pl = (Player) en;
                        if(fm.getTeams().getString(teamname).equals(fm.getTeams().getString(pl.getUniqueId() + ".team"))){
                            continue;
                        }
                        p.sendMessage(ChatColor.GRAY + "Someone is nearby! You must stand still for 10 seconds to warp!");
                        countdown.remove(p);
                        if(countdownt.containsKey(p)){
                            countdownt.get(p).cancel();
                        }
                        countdownt.remove(p);
                        Main.waiting.remove(p);
                        x.put(p.getName(),p.getLocation().getX());
                        y.put(p.getName(),p.getLocation().getY());
                        z.put(p.getName(),p.getLocation().getZ());
                        Main.waiting.add(p);
                        countdown.put(p,10);
                        countdownt.put(p, new BukkitRunnable() {
                            @Override
                            public void run() {
                                countdown.put(p,countdown.get(p)-1);
                                if(countdown.get(p)==0){
                                    if(Main.waiting.contains(p)){
                                        double x = fm.getTeams().getDouble(team + ".rally.x");
                                        double y = fm.getTeams().getDouble(team + ".rally.y");
                                        double z = fm.getTeams().getDouble(team + ".rally.z");
                                        float yaw = fm.getTeams().getInt(team + ".rally.yaw");
                                        float pitch = fm.getTeams().getInt(team + ".rally.pitch");
                                        // As with hq, the rally location is read when the
                                        // countdown ends, not when it starts.
                                        p.teleport(new Location(plugin.getServer().getWorld(fm.getTeams().getString(team + ".rally.world")),x,y,z,yaw,pitch));
                                    }
                                    countdownt.remove(p);
                                    Main.waiting.remove(p);
                                    countdown.remove(p);
                                    cancel();
                                }

                            }
                        });
                        countdownt.get(p).runTaskTimer(plugin,20,20);
                        return true;
                    }
                }
                double x = fm.getTeams().getDouble(team + ".rally.x");
                double y = fm.getTeams().getDouble(team + ".rally.y");
                double z = fm.getTeams().getDouble(team + ".rally.z");
                float yaw = fm.getTeams().getInt(team + ".rally.yaw");
                float pitch = fm.getTeams().getInt(team + ".rally.pitch");
                p.teleport(new Location(plugin.getServer().getWorld(fm.getTeams().getString(team + ".rally.world")),x,y,z,yaw,pitch));
                return true;
            }
            // Flips the caller's stored teamchat string. Any value other than true, in any case,
            // counts as off and is switched on.
            if(args[0].equalsIgnoreCase("chat") || args[0].equalsIgnoreCase("c")) {
                if (fm.getTeams().getString(teamname) == null) {
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if (!fm.getTeams().getString(p.getUniqueId() + ".teamchat").equalsIgnoreCase("true")) {
                    p.sendMessage("§3You have begun team chat only mode.");
                    fm.getTeams().set(p.getUniqueId() + ".teamchat", "true");
                    fm.saveTeams();
                    return true;
                }
                // Reached only when the flag already reads true, so this branch always switches it
                // off.
                if (fm.getTeams().getString(p.getUniqueId() + ".teamchat").equalsIgnoreCase("true")) {
                    p.sendMessage("§3You are now back to public chat mode.");
                    fm.getTeams().set(p.getUniqueId() + ".teamchat", "false");
                    fm.saveTeams();
                    return true;
                }
                return true;
            }
            // Shows the caller's own team in this order: name, stored password, whether hq and
            // rally are set, friendly-fire state, then each member with health or an offline note.
            if(args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                p.sendMessage("§3" + team);
                // The literal word null is printed when no password is stored.
                if(fm.getTeams().getString(team + ".password")==null){
                    p.sendMessage("§7Password: null");
                }
                else{
                    p.sendMessage("§7Password: " + fm.getTeams().getString(team + ".password"));
                }
                if(fm.getTeams().getString(team + ".hq")==null) {
                    p.sendMessage("§7Headquarters: Not Set");
                }
                else{
                    p.sendMessage("§7Headquarters: Set");
                }
                if(fm.getTeams().getString(team + ".rally")==null) {
                    p.sendMessage("§7Rally Point: Not Set");
                }
                else{
                    p.sendMessage("§7Rally Point: Set");
                }
                // Only a stored false, in any case, reads as off; a missing value or any other
                // string is reported as on.
                if("false".equalsIgnoreCase(fm.getTeams().getString(team + ".ff"))){
                    p.sendMessage("§7Friendly fire is off");
                }
                else{
                    p.sendMessage("§7Friendly fire is on");
                }
                p.sendMessage("§7Members:");
                // Entries are UUID strings. A malformed entry makes UUID.fromString throw
                // IllegalArgumentException and stops the listing partway.
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        // The cast relies on the server returning the live Player object for a
                        // UUID that is online.
                        Player pl = (Player)player;
                        // Managers get a different formatting code before their name. Health is
                        // treated as a fraction of 20, so 15.0 health gives 15/20 = 0.75 × 100 =
                        // 75.0, shown as 75.0%.
                        if(fm.getTeams().getString(pl.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            p.sendMessage("§3" + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName() + "§7 - Health: " + ((pl.getHealth()/20)*100) + "%");
                        }
                        else{
                            p.sendMessage("§7" + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName() + " - Health: " + ((pl.getHealth()/20)*100) + "%");
                        }
                    }
                    else{
                        if(fm.getTeams().getString(player.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            p.sendMessage("§3" + Bukkit.getOfflinePlayer(player.getUniqueId()).getName() + "§7 - Offline");
                        }
                        else{
                            p.sendMessage("§7" + Bukkit.getOfflinePlayer(player.getUniqueId()).getName() + " - Offline");
                        }
                    }
                }
                return true;
            }
            // Managers only. Stores the caller's exact position, yaw, pitch and world name under
            // the team's hq keys, saves, and then tells the other online members.
            if(args[0].equalsIgnoreCase("sethq") || args[0].equalsIgnoreCase("setheadquarters")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                // A manager flag reading false, in any case, stops the caller here.
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do this!");
                    return true;
                }
                fm.getTeams().set(team + ".hq.x",p.getLocation().getX());
                fm.getTeams().set(team + ".hq.y",p.getLocation().getY());
                fm.getTeams().set(team + ".hq.z",p.getLocation().getZ());
                fm.getTeams().set(team + ".hq.yaw",p.getLocation().getYaw());
                fm.getTeams().set(team + ".hq.pitch",p.getLocation().getPitch());
                fm.getTeams().set(team + ".hq.world",p.getWorld().getName());
                fm.saveTeams();
                p.sendMessage("§3Headquarters Set");
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    // Members who are not online are skipped before the offline-player lookup.
                    if(plugin.getServer().getPlayer(UUID.fromString(s))==null){continue;}
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        // The caller is excluded by name because they already got their own
                        // confirmation.
                        if(!pl.getName().equals(p.getName())){
                            pl.sendMessage("§7Team Headquarters has been updated by " + p.getName() + ".");
                        }
                    }
                }
                return true;
            }
            // Mirrors sethq, writing the .rally keys and sending the rally wording to teammates.
            if(args[0].equalsIgnoreCase("setrally")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do this!");
                    return true;
                }
                fm.getTeams().set(team + ".rally.x",p.getLocation().getX());
                fm.getTeams().set(team + ".rally.y",p.getLocation().getY());
                fm.getTeams().set(team + ".rally.z",p.getLocation().getZ());
                fm.getTeams().set(team + ".rally.yaw",p.getLocation().getYaw());
                fm.getTeams().set(team + ".rally.pitch",p.getLocation().getPitch());
                fm.getTeams().set(team + ".rally.world",p.getWorld().getName());
                fm.saveTeams();
                p.sendMessage("§3Rally Point Set");
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    if(plugin.getServer().getPlayer(UUID.fromString(s))==null){continue;}
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(!pl.getName().equals(p.getName())){
                            pl.sendMessage("§7Team Rally point has been updated by " + p.getName() + ".");
                        }
                    }
                }
                return true;
            }
            // Removes the caller from the team and resets their per-player flags. When the caller
            // was the last member, the team's whole entry is deleted.
            if(args[0].equalsIgnoreCase("leave") || args[0].equalsIgnoreCase("l")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                List<String> memberlist = fm.getTeams().getStringList(team + ".memberlist");
                // The UUID is removed as a string, which matches how members are stored; only the
                // first matching entry is removed.
                memberlist.remove(p.getUniqueId()+"");
                fm.getTeams().set(team + ".memberlist",memberlist);
                fm.getTeams().set(p.getUniqueId() + ".team",null);
                fm.getTeams().set(p.getUniqueId() + ".teammanager","false");
                fm.getTeams().set(p.getUniqueId() + ".teamchat","false");
                // Setting the bare team key to null drops hq, rally, password, friendly fire and
                // the member list at once, which frees the name for create.
                if(memberlist.size()==0){
                    fm.getTeams().set(team,null);
                }
                fm.saveTeams();
                p.sendMessage("§3You have left the team");
                // The list is read again after saving. If the team was just deleted the list is
                // empty and nobody is notified.
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    if(plugin.getServer().getPlayer(UUID.fromString(s))==null){continue;}
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(!pl.getName().equals(p.getName())){
                            pl.sendMessage("§3" + p.getName() + " has left the team");
                        }
                    }
                }
                return true;

            }
            // Every single word other than ff or friendlyfire ends here, so the remainder of this
            // block is the friendly-fire toggle.
            if(!args[0].equalsIgnoreCase("ff") && !args[0].equalsIgnoreCase("friendlyfire")){
                p.sendMessage("§cUnrecognized team commmand.");
                p.sendMessage("§7/t for details.");
                return true;
            }
            String team = fm.getTeams().getString(p.getUniqueId() + ".team");
            if(fm.getTeams().getString(p.getUniqueId() + ".team")==null){
                p.sendMessage("§cYou are not on a team!");
                return true;
            }
            // Only managers may toggle friendly fire; a flag reading false rejects the caller.
            if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                p.sendMessage("§cOnly team managers can do that!");
                return true;
            }
            // The toggle goes from false to true and from true to false, comparing in any case,
            // and saves after each change.
            if(fm.getTeams().getString(team + ".ff").equalsIgnoreCase("false")){
                fm.getTeams().set(team + ".ff","true");
                p.sendMessage("§3Friendly fire is now on");
                fm.saveTeams();
                return true;
            }
            // A stored value that is neither true nor false matches no branch and falls through to
            // the final unrecognised-command message.
            if(fm.getTeams().getString(team + ".ff").equalsIgnoreCase("true")){
                fm.getTeams().set(team + ".ff","false");
                p.sendMessage("§3Friendly fire is now off");
                fm.saveTeams();
                return true;
            }
        }
        // Two-argument forms: create or join without a password, info about another player, pass,
        // promote, demote, kick and a one-word msg.
        if(args.length == 2){
            if(args[0].equalsIgnoreCase("create")) {
                // The name is checked for shape before being used as a key, so it cannot clash
                // with the dot-joined or UUID-prefixed keys.
                if (!isTeamName(args[1])) {
                    p.sendMessage("§cInvalid team name.");
                    return true;
                }
                // A non-null value under the bare team name counts as the team already existing.
                if (fm.getTeams().getString(args[1]) != null) {
                    p.sendMessage("§cThat team name is already in use");
                    return true;
                }
                if (fm.getTeams().getString(teamname) != null) {
                    p.sendMessage("§cYou are already on a team!");
                    return true;
                }
                p.sendMessage("§3Team Created!");
                p.sendMessage("§7To learn more about teams, do /team");
                // Setting these keys to null clears anything left under the new name. Friendly
                // fire starts as false and no password is stored, so later two-argument joins are
                // accepted.
                fm.getTeams().set(args[1] + ".hq", null);
                fm.getTeams().set(args[1] + ".rally", null);
                fm.getTeams().set(args[1] + ".ff", "false");
                fm.getTeams().set(args[1] + ".password", null);
                List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memeberlist");
                if(!playerlist.contains(p.getName())) {
                    // The caller's UUID string is added to the list that is then stored as the
                    // team's member list.
                    playerlist.add(p.getUniqueId() + "");
                }
                fm.getTeams().set(args[1] + ".memberlist" , playerlist);
                // The creator becomes a manager at once, which opens pass, kick, promote, sethq
                // and the other manager-only commands to them.
                fm.getTeams().set(p.getUniqueId() + ".team",args[1]);
                fm.getTeams().set(p.getUniqueId() + ".teammanager", "true");
                fm.saveTeams();
                return true;
            }
            // The word join matches only in lower case, while the short form j matches in any
            // case.
            if(args[0].equals("join") || args[0].equalsIgnoreCase("j")){
                if(fm.getTeams().getString(p.getUniqueId() + ".team")!=null){
                    p.sendMessage("§cYou are already on a team!");
                    return true;
                }
                // Names that fail the shape check are reported as nonexistent, since no team could
                // have been created under them.
                if(!isTeamName(args[1])){
                    p.sendMessage("§cThat team does not exist!");
                    return true;
                }
                // This form carries no password, so any team that has a stored password turns the
                // caller away.
                if(fm.getTeams().getString(args[1] + ".password") !=null) {
                    p.sendMessage("§cIncorrect password.");
                    return true;
                }
                // Existence is checked last, after the password test.
                if(fm.getTeams().getString(args[1]) ==null){
                    p.sendMessage("§cThat team does not exist!");
                    return true;
                }
                // New members join as non-managers.
                fm.getTeams().set(p.getUniqueId() + ".team",args[1]);
                fm.getTeams().set(p.getUniqueId() + ".teammanager","false" );

                List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
                playerlist.add(p.getUniqueId()+"");
                fm.getTeams().set(args[1] + ".memberlist",playerlist);
                fm.saveTeams();
                p.sendMessage("§3You have joined the team");
                // The local list already includes the caller; the name comparison keeps them from
                // receiving the join notice.
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(!pl.getName().equals(p.getName())){
                            pl.sendMessage("§3" + p.getName() + " has joined the team");
                        }
                    }
                }
                return true;

            }
            // Looks up an online player by name and lists only that player's team name and
            // members; password, hq, rally and friendly fire are not shown.
            if(args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("i")){
                Player t = plugin.getServer().getPlayer(args[1]);
                if(t==null){
                    p.sendMessage("§cThat player is not online!");
                    return true;
                }
                String team = fm.getTeams().getString(t.getUniqueId() + ".team");
                if(team==null){
                    p.sendMessage("§cThat player is not on a team!");
                    return true;
                }
                p.sendMessage("§3" + team);
                p.sendMessage("§7Members:");
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(fm.getTeams().getString(pl.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            p.sendMessage("§3" + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName() + "§7 - Health: " + ((pl.getHealth()/20)*100) + "%");
                        }
                        else{
                            p.sendMessage("§7" + Bukkit.getOfflinePlayer(pl.getUniqueId()).getName() + " - Health: " + ((pl.getHealth()/20)*100) + "%");
                        }
                    }
                    else{
                        if(fm.getTeams().getString(player.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            p.sendMessage("§3" + Bukkit.getOfflinePlayer(player.getUniqueId()).getName() + "§7 - Offline");
                        }
                        else{
                            p.sendMessage("§7" + Bukkit.getOfflinePlayer(player.getUniqueId()).getName() + " - Offline");
                        }
                    }
                }
                return true;

            }
            // Managers only. Sets or clears the team password that the join forms check.
            if(args[0].equalsIgnoreCase("pass") || args[0].equalsIgnoreCase("password")){
                String team = fm.getTeams().getString(teamname);

                if(fm.getTeams().getString(p.getUniqueId() + ".team")==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do that!");
                    return true;
                }
                // The word none, in any case, removes the password, so two-argument joins succeed
                // again.
                if(args[1].equalsIgnoreCase("none")){
                    fm.getTeams().set(team + ".password",null);
                    p.sendMessage("§7Password removed.");
                    fm.saveTeams();
                    return true;

                }
                // The argument is stored as typed, so after /t pass Secret1 the three-argument
                // join must give Secret1 exactly, since join compares case-sensitively.
                fm.getTeams().set(team + ".password",args[1].toString());
                p.sendMessage("§7Password set to '" + args[1] + "'.");
                fm.saveTeams();
                return true;

            }
            // Grants manager status to a listed member. The target is resolved by name, so they
            // need not be online; membership is then checked by UUID string.
            if(args[0].equalsIgnoreCase("promote")){
                OfflinePlayer t = plugin.getServer().getOfflinePlayer(args[1]);
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do that!");
                    return true;
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                // Targets outside the caller's team are refused here, so a manager cannot change
                // flags for players on other teams.
                if(!playerlist.contains(t.getUniqueId()+"")){
                    p.sendMessage("§3There is no player by that name on the team");
                    return true;

                }
                // Only the target's flag changes; the caller keeps their own manager status.
                fm.getTeams().set(t.getUniqueId() + ".teammanager", "true");
                if(t.isOnline()){
                    ((Player)t).sendMessage("§3You have been promoted");
                }
                p.sendMessage("§3Player promoted");
                fm.saveTeams();
                return true;


            }
            // Mirror of promote that sets the target's manager flag to false.
            if(args[0].equalsIgnoreCase("demote")){
                OfflinePlayer t = plugin.getServer().getOfflinePlayer(args[1]);
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do that!");
                    return true;
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                if(!playerlist.contains(t.getUniqueId()+"")){
                    p.sendMessage("§3There is no player by that name on the team");
                    return true;

                }
                fm.getTeams().set(t.getUniqueId() + ".teammanager", "false");
                if(t.isOnline()){
                    ((Player)t).sendMessage("§3You have been demoted");
                }
                p.sendMessage("§3Player demoted");
                fm.saveTeams();
                return true;


            }
            // Removes a member by name whether or not they are online, updating both the team's
            // member list and the target's own keys.
            if(args[0].equalsIgnoreCase("kick") || args[0].equalsIgnoreCase("k")){
                OfflinePlayer t = plugin.getServer().getOfflinePlayer(args[1]);
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname)==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("false")){
                    p.sendMessage("§cOnly team managers can do that!");
                    return true;
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                if(!playerlist.contains(t.getUniqueId()+"")){
                    p.sendMessage("§3There is no player by that name on the team");
                    return true;

                }
                    // The UUID string is removed from the list, the list is written back, and the
                    // target's team entry is cleared, so the target can create or join another
                    // team.
                    playerlist.remove(t.getUniqueId()+"");
                    fm.getTeams().set(team + ".memberlist",playerlist);
                    fm.getTeams().set(t.getUniqueId() + ".team",null);
                    fm.getTeams().set(t.getUniqueId() + ".teammanager", "false");
                    p.sendMessage("§3Kicked " + args[1] + " from the team.");
                    if(t.isOnline()){
                        ((Player)t).sendMessage("§3You have been kicked from the team.");
                    }
                    fm.saveTeams();
                    return true;

            }
            // One-word team message; the two- and three-argument blocks and the four-or-more block
            // each hold their own copy of this handler.
            if(args[0].equalsIgnoreCase("msg") || args[0].equalsIgnoreCase("message")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname) ==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                // Words are joined with a trailing space after each one, so /t msg hi sends "hi ".
                String message = "";
                for(int i=1;i<args.length;i++){
                    message = message + args[i] + " ";
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                // The sender is on the member list, so they see their own message as confirmation.
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        // The sender's manager status, not the recipient's, chooses the formatting
                        // of the name.
                        if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            pl.sendMessage("§7[" + team + "] §3" + p.getName() + "§f: " + message );
                        }
                        else{
                            pl.sendMessage("§7[" + team + "] §f" + p.getName() + ": " + message);
                        }
                    }

                }
                return true;

            }
            p.sendMessage("§cUnrecognized team commmand.");
            p.sendMessage("§7/t for details.");
            return true;
        }
        // Three-argument forms: create or join with a password, and a two-word msg.
        if(args.length == 3){
            // Same checks and layout as the two-argument create, except that args[2] is stored as
            // the password.
            if(args[0].equalsIgnoreCase("create")) {
                if (!isTeamName(args[1])) {
                    p.sendMessage("§cInvalid team name.");
                    return true;
                }
                if (fm.getTeams().getString(args[1]) != null) {
                    p.sendMessage("§cThat team name is already in use");
                    return true;
                }
                if (fm.getTeams().getString(teamname) != null) {
                    p.sendMessage("§cYou are already on a team!");
                    return true;
                }
                p.sendMessage("§3Team Created!");
                p.sendMessage("§7To learn more about teams, do /team");
                fm.getTeams().set(args[1] + ".hq", null);
                fm.getTeams().set(args[1] + ".rally", null);
                fm.getTeams().set(args[1] + ".ff", "false");
                fm.getTeams().set(args[1] + ".password", args[2]);
                List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
                // The check keeps the caller's UUID from being added twice if the list already
                // holds it.
                if(!playerlist.contains(p.getUniqueId() + "")) {
                    playerlist.add(p.getUniqueId() + "");
                }
                fm.getTeams().set(args[1] + ".memberlist" , playerlist);
                fm.getTeams().set(p.getUniqueId() + ".team",args[1]);
                fm.getTeams().set(p.getUniqueId() + ".teammanager", "true");
                fm.saveTeams();
                return true;
            }
            // As in the two-argument join, join matches only in lower case and j in any case.
            if(args[0].equals("join") || args[0].equalsIgnoreCase("j")){
                if(fm.getTeams().getString(p.getUniqueId() + ".team")!=null){
                    p.sendMessage("§cYou are already on a team!");
                    return true;
                }
                if(!isTeamName(args[1])){
                    p.sendMessage("§cThat team does not exist!");
                    return true;
                }
                // The comparison is exact and case-sensitive. A team with no stored password
                // compares against null and is refused, so such teams accept only the two-argument
                // form.
                if(!args[2].equals(fm.getTeams().getString(args[1] + ".password"))) {
                    p.sendMessage("§cIncorrect password.");
                    return true;
                }
                if(fm.getTeams().getString(args[1]) ==null){
                    p.sendMessage("§cThat team does not exist!");
                    return true;
                }
                fm.getTeams().set(p.getUniqueId() + ".team",args[1]);
                fm.getTeams().set(p.getUniqueId() + ".teammanager","false" );

                List<String> playerlist = fm.getTeams().getStringList(args[1] + ".memberlist");
                playerlist.add(p.getUniqueId()+"");
                fm.getTeams().set(args[1] + ".memberlist",playerlist);
                fm.saveTeams();
                p.sendMessage("§3You have joined the team");
                // Notifies from a fresh read of the saved list rather than from the local copy.
                for(String s: fm.getTeams().getStringList(args[1] + ".memberlist")){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(!pl.getName().equals(p.getName())){
                            pl.sendMessage("§3" + p.getName() + " has joined the team");
                        }
                    }
                }
                return true;

            }
            // Two-word message, built the same way with a trailing space after each word.
            if(args[0].equalsIgnoreCase("msg") || args[0].equalsIgnoreCase("message")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname) ==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                String message = "";
                for(int i=1;i<args.length;i++){
                    message = message + args[i] + " ";
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            pl.sendMessage("§7[" + team + "] §3" + p.getName() + "§f: " + message );
                        }
                        else{
                            pl.sendMessage("§7[" + team + "] §f" + p.getName() + ": " + message);
                        }
                    }

                }
                return true;

            }
            p.sendMessage("§cUnrecognized team commmand.");
            p.sendMessage("§7/t for details.");
            return true;
        }
        // Reached only with four or more arguments, because the two- and three-argument blocks
        // always return; msg is the only subcommand accepted here.
        if(args.length >= 2){
            if(args[0].equalsIgnoreCase("msg") || args[0].equalsIgnoreCase("message")){
                String team = fm.getTeams().getString(teamname);
                if(fm.getTeams().getString(teamname) ==null){
                    p.sendMessage("§cYou are not on a team!");
                    return true;
                }
                // Every word after msg is joined, so /t msg meet at hq sends "meet at hq ".
                String message = "";
                for(int i=1;i<args.length;i++){
                    message = message + args[i] + " ";
                }
                List<String> playerlist = fm.getTeams().getStringList(team + ".memberlist");
                for(String s: playerlist){
                    OfflinePlayer player = plugin.getServer().getOfflinePlayer(UUID.fromString(s));
                    if(player.isOnline()){
                        Player pl = (Player)player;
                        if(fm.getTeams().getString(p.getUniqueId() + ".teammanager").equalsIgnoreCase("true")){
                            pl.sendMessage("§7[" + team + "] §3" + p.getName() + "§f: " + message );
                        }
                        else{
                            pl.sendMessage("§7[" + team + "] §f" + p.getName() + ": " + message);
                        }
                    }

                }
                return true;

            }
            p.sendMessage("§cUnrecognized team commmand.");
            p.sendMessage("§7/t for details.");
            return true;
        }

        // Reached only from the friendly-fire toggle when the stored value is neither true nor
        // false, because every other branch above returns.
        p.sendMessage("§cUnrecognized team command.");
        p.sendMessage("§7/t for details.");
        return true;

    }

    /**
     * Accepts a name only if it is non-empty, has no dot and does not parse as a UUID. A dot would
     * split the dot-joined keys such as name.memberlist, and a UUID-shaped name would share the
     * top level with per-player keys. For example, "Reds" fails to parse and is accepted, while
     * "a.b" is rejected before parsing.
     */
    private boolean isTeamName(String name){
        if(name.isEmpty() || name.indexOf('.') >= 0){
            return false;
        }
        try{
            // Parsing is used only as a test: success means the name looks like a UUID and is
            // rejected, and the IllegalArgumentException from a failed parse means the name is
            // accepted.
            UUID.fromString(name);
            return false;
        }
        catch(IllegalArgumentException e){
            return true;
        }
    }


}
