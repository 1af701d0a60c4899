package me.nate22233.mcteams;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	FileManager fm = FileManager.getInstance();
	public static ArrayList<Player> waiting = new ArrayList<Player>();
	
	public void onEnable(){
		getCommand("team").setExecutor(new Command(this));
		fm.setup(this);
		getServer().getPluginManager().registerEvents(new ChatListener(this), this);
		getServer().getPluginManager().registerEvents(new JoinListener(), this);
		getServer().getPluginManager().registerEvents(new FriendlyFireListener(), this);
		getServer().getPluginManager().registerEvents(new Command(this), this);
		addDefault("team-prefix-enabled", "false");
		addDefault("team-prefix", "&9%team%");
	}
	public void addDefault(String s1, String s2){
		if(fm.getConfig().getString(s1) == null){
			fm.getConfig().set(s1, s2);
			fm.saveConfig();
		}
	}
}
