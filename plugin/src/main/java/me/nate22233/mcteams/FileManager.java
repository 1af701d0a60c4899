/*
 * Keeps config.yml and teams.yml from the plugin's data folder in memory behind one shared
 * instance. setup must run before any getter, since the fields stay null until then. It loads both
 * files, giving an empty configuration for a file that is absent, and writes out any file that did
 * not exist. Callers change the returned configurations in place and must call saveConfig or
 * saveTeams to put the changes on disk.
 */
package me.nate22233.mcteams;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FileManager {

	private static FileManager instance = new FileManager();
	private File configFile, teamsFile;
	private FileConfiguration config, teams;

	public static FileManager getInstance(){
		return instance;
	}

	public void setup(JavaPlugin plugin){
		plugin.getDataFolder().mkdirs();
		configFile = new File(plugin.getDataFolder(), "config.yml");
		teamsFile = new File(plugin.getDataFolder(), "teams.yml");
		config = YamlConfiguration.loadConfiguration(configFile);
		teams = YamlConfiguration.loadConfiguration(teamsFile);
		if(!configFile.exists()){
			saveConfig();
		}
		if(!teamsFile.exists()){
			saveTeams();
		}
	}
	public FileConfiguration getConfig(){
		return config;
	}
	public FileConfiguration getTeams(){
		return teams;
	}
	public void saveConfig(){
		save(config, configFile);
	}
	public void saveTeams(){
		save(teams, teamsFile);
	}
	/**
	 * A failed write is only printed and not thrown, so callers cannot tell it failed, and the
	 * in-memory data then differs from the file.
	 */
	private void save(FileConfiguration file, File to){
		try {
			file.save(to);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
