package me.nate22233.mcteams;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with McTeams loaded from its plugin.yml, and types console lines on it. */
abstract class PluginTest {
	/**
	 * Each test gets a fresh folder, so teams.yml and config.yml start out absent.
	 */
	@TempDir
	File folder;
	Server server;

	/**
	 * Tests that write files first also call this directly. Each call builds a new server over the
	 * same folder.
	 */
	@BeforeEach
	void start() throws Exception {
		server = new Server(folder);
		server.loadPlugin(getClass().getClassLoader());
	}

	void type(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
	}

	/** Whether the player was sent a message holding that text. */
	boolean told(String name, String text) {
		return server.getPlayer(name).getMessages().stream().anyMatch(message -> message.contains(text));
	}

	String last(String name) {
		List<String> messages = server.getPlayer(name).getMessages();
		// Throws if the player has not been sent any message.
		return messages.get(messages.size() - 1);
	}

	/** The messages the player is sent while the line runs. */
	List<String> answer(String name, String line) {
		List<String> messages = server.getPlayer(name).getMessages();
		// Only messages added while the line runs are returned. For example, 3 before and 7 after
		// gives the last 4.
		int before = messages.size();
		type(line);
		return List.copyOf(messages.subList(before, messages.size()));
	}

	static String uuid(String name) {
		return Server.uuidOf(name).toString();
	}

	FileConfiguration teams() {
		return FileManager.getInstance().getTeams();
	}

	/** A value of the player's record under players.uuid. */
	String record(String name, String key) {
		// Reads the loaded configuration in memory, not the file on disk.
		return teams().getString("players." + Server.uuidOf(name) + "." + key);
	}

	Location at(String name) {
		return server.getPlayer(name).getLocation();
	}
}
