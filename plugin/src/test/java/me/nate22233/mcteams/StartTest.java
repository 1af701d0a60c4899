/*
 * Checks that a team created through the plugin reaches teams.yml itself. The file is read back
 * with a new YamlConfiguration instead of through FileManager, so the test fails if the data stays
 * only in memory. Members and records are stored under UUIDs, not names.
 */
package me.nate22233.mcteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
	@Test
	void loadedPluginCreatesATeamOnDisk() {
		type("join bob", "bob /t create red pw");

		assertTrue(told("bob", "Team Created!"));
		FileConfiguration onDisk = YamlConfiguration.loadConfiguration(new File(folder, "plugins/McTeams/teams.yml"));
		String bob = Server.uuidOf("bob").toString();
		assertEquals(List.of(bob), onDisk.getStringList("red.memberlist"));
		assertEquals("red", onDisk.getString("players." + bob + ".team"));
		assertEquals("true", onDisk.getString("players." + bob + ".teammanager"));
	}
}
