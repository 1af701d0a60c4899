/*
 * Plugin entry point. On enable it binds the "team" and "mcteams" commands, sets up FileManager
 * with this plugin, registers the chat, join, friendly-fire and Command listeners, then fills in
 * missing config keys. The static colour getters read colour codes from that config.
 */
package me.nate22233.mcteams;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	FileManager fm = FileManager.getInstance();
	public static ArrayList<Player> waiting = new ArrayList<Player>();
	
	public void onEnable(){
		getCommand("team").setExecutor(new Command(this));
		getCommand("mcteams").setExecutor(new AdminCommand());
		// The addDefault calls below read and write through fm's config, so they come after this
		// setup.
		fm.setup(this);
		getServer().getPluginManager().registerEvents(new ChatListener(this), this);
		getServer().getPluginManager().registerEvents(new JoinListener(), this);
		getServer().getPluginManager().registerEvents(new FriendlyFireListener(), this);
		getServer().getPluginManager().registerEvents(new Command(this), this);
		// All defaults are strings, so "player-max" is stored as "0" text and "team-prefix" keeps
		// %team% for ChatListener to replace.
		addDefault("team-prefix-enabled", "false");
		addDefault("team-prefix", "&9%team%");
		addDefault("primary-color", "&3");
		addDefault("secondary-color", "&7");
		addDefault("manager-color", "&3");
		addDefault("player-max", "0");
	}
	public static String getPrimaryColor(){
		return getColor("primary-color");
	}
	public static String getSecondaryColor(){
		return getColor("secondary-color");
	}
	public static String getManagerColor(){
		return getColor("manager-color");
	}
	private static String getColor(String key){
		// Converts & codes to section codes, so "&3" becomes "§3".
		return FileManager.getInstance().getConfig().getString(key).replaceAll("&", "§");
	}
	public void addDefault(String key, String value){
		// Only absent keys are written, and each write saves at once, so values already in the
		// config are kept.
		if(fm.getConfig().getString(key) == null){
			fm.getConfig().set(key, value);
			fm.saveConfig();
		}
	}
}
