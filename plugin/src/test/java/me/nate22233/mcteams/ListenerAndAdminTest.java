/*
 * Plays typed lines on a fresh test server and checks what players and the console are sent and
 * what the teams configuration holds. start runs again before every test with a new temporary
 * folder, so no records or console lines carry over between tests. Config values that a test
 * changes are set on the shared FileManager after the plugin is enabled, so they live only in
 * memory for that test.
 */
package me.nate22233.mcteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Chat, join and friendly fire listeners, and the /mcteams admin commands. */
class ListenerAndAdminTest extends PluginTest {
	@Test
	void teamChatModeReachesTheTeamAndSpiesOnlyUntilTurnedOff() {
		// eve is opped, so she may turn chat spy on. bob's first '/t chat' puts him in team chat
		// mode, so his next line goes to amy on red and, marked [Spy], to eve, but not to zed, who
		// is on no team.
		type("join bob", "join amy", "join zed", "join eve", "op eve", "eve /mcteams chatspy", "bob /t create red",
				"amy /t join red", "bob /t chat", "bob say hi team");
		assertEquals("§7[red] §3bob§f: hi team", last("amy"));
		assertEquals("§7[Spy] §7[red] §3bob§f: hi team", last("eve"));
		assertFalse(told("zed", "hi team"));

		// The second '/t chat' switches the mode back, so the line reaches zed in the plain public
		// format.
		type("bob /t chat", "bob say hi all");
		assertEquals("§f <bob> hi all", last("zed"));
	}

	@Test
	void teamPrefixStartsAMembersPublicLine() {
		// Set after the plugin is enabled and never saved, so the change only holds in memory for
		// this test.
		FileManager.getInstance().getConfig().set("team-prefix-enabled", "true");
		type("join bob", "join zed", "bob /t create red", "bob say hello");

		// Compared with the plain line '§f <bob> hi all' in the test above, the only change is
		// '§9red' added in front.
		assertEquals("§9red§f <bob> hello", last("zed"));
	}

	@Test
	void firstJoinWritesARecordAndAReturnLeavesIt() {
		// A first join stores teammanager and teamchat as the string "false", not as booleans.
		type("join bob");
		assertEquals("false", record("bob", "teammanager"));
		assertEquals("false", record("bob", "teamchat"));

		// Rejoining must keep the record written by create, so team stays red and teammanager
		// stays "true" instead of being reset.
		type("bob /t create red", "quit bob", "join bob");
		assertEquals("red", record("bob", "team"));
		assertEquals("true", record("bob", "teammanager"));
	}

	@Test
	void friendlyFireOffSparesTeammatesOnly() {
		type("join bob", "join amy", "join dan", "bob /t create red", "amy /t join red", "dan /t create blue",
				"amy hit bob", "amy shoot bob");
		// Each hit or arrow that is not cancelled takes 2 from 20 health. amy is bob's teammate
		// and ff is off, so both of her attacks are cancelled.
		assertEquals(20, server.getPlayer("bob").getHealth());

		// dan is on blue, so both attacks land: 20 - 2 - 2 = 16.
		type("dan hit bob", "dan shoot bob");
		assertEquals(16, server.getPlayer("bob").getHealth());

		// bob turns ff on for red, so amy's two attacks now land too: 16 - 4 = 12.
		type("bob /t ff", "amy hit bob", "amy shoot bob");
		assertEquals(12, server.getPlayer("bob").getHealth());
	}

	@Test
	void mcteamsShowsTheAdminHelp() {
		type("console /mcteams");

		// The console list is new with each server, so index 0 is the first line the help sends.
		assertEquals("§3§l=== McTeams ===", server.getConsoleMessages().get(0));
		assertTrue(server.getConsoleMessages().contains("§7§l/mcteams forcejoin <team> §7- Force join a team without the password."));
	}

	@Test
	void fixplayersMovesV13RecordsUnderPlayers() throws Exception {
		String bob = uuid("bob");
		// Written in the old layout, where each player's record sits at the top level under its
		// UUID next to the team red.
		Files.writeString(new File(folder, "plugins/McTeams/teams.yml").toPath(), bob + ":\n  team: red\n"
				+ "  teammanager: 'true'\n  teamchat: 'true'\n" + uuid("amy") + ":\n  team: red\n  teammanager: 'false'\n"
				+ "  teamchat: 'false'\nred:\n  ff: 'false'\n  memberlist:\n  - " + bob + "\n  - " + uuid("amy") + "\n");
		// Starts a second server on the same folder, so the plugin loads the file written above
		// and not the empty one from the first start.
		start();
		type("join zed", "zed /mcteams fixplayers");
		// zed was never opped, so the command is refused.
		assertEquals("§cYou do not have permission for this command.", last("zed"));

		type("console /mcteams fixplayers");
		assertEquals("§3McTeams > §7Fixed all players.", server.getConsoleMessages().get(0));
		// bob's top-level record is gone. The following lines show that the data now read from
		// players.uuid works: red's team chat reaches amy, and amy's teammanager is still "false".
		assertNull(teams().get(bob));
		type("join bob", "join amy", "bob say hi");
		assertEquals("§7[red] §3bob§f: hi", last("amy"));
		assertEquals("false", record("amy", "teammanager"));
	}

	@Test
	void chatspyTurnsOnAndOffForPermittedPlayers() {
		type("join eve", "op eve", "join zed", "eve /mcteams chatspy");
		assertEquals("§3McTeams > §7Chat Spy §aenabled§7.", last("eve"));
		// Each chatspy call flips the stored string between "true" and "false".
		assertEquals("true", record("eve", "chatspy"));
		type("eve /mcteams chatspy");
		assertEquals("§3McTeams > §7Chat Spy §cdisabled§7.", last("eve"));
		assertEquals("false", record("eve", "chatspy"));

		// The console passes every permission check, because its hasPermission always returns
		// true, but it is still refused for not being a player. Nothing else reached the console.
		type("zed /mcteams chatspy", "console /mcteams chatspy");
		assertEquals("§cYou do not have permission for this command.", last("zed"));
		assertEquals(List.of("§cOnly players can run this command!"), server.getConsoleMessages());
	}

	@Test
	void forceleaveTakesAPlayerOffTheTeam() {
		// forceleave tells amy she has left and tells bob, who stays on red, that amy left.
		type("join bob", "join amy", "bob /t create red", "amy /t join red", "console /mcteams forceleave amy");
		assertEquals("§3You have left the team", last("amy"));
		assertEquals("§3amy has left the team", last("bob"));
		assertNull(record("amy", "team"));
		assertEquals(List.of(uuid("bob")), teams().getStringList("red.memberlist"));

		// The first forceleave sent the console nothing, since the list now holds only this error.
		type("console /mcteams forceleave amy");
		assertEquals(List.of("§cThat player is not on a team!"), server.getConsoleMessages());
	}

	@Test
	void forcejoinJoinsWithoutThePassword() {
		// forcejoin never asks for red's password "pw".
		type("join bob", "join eve", "op eve", "bob /t create red pw", "eve /mcteams forcejoin blue");
		assertEquals("§cThat team does not exist!", last("eve"));
		// With player-max "1", red already holds bob, so it counts as full.
		FileManager.getInstance().getConfig().set("player-max", "1");
		type("eve /mcteams forcejoin red");
		assertEquals("§cThat team has the maximum amount of players allowed. You can not join.", last("eve"));

		// With "0", eve gets in, so a zero here does not act as a limit of zero players.
		FileManager.getInstance().getConfig().set("player-max", "0");
		type("eve /mcteams forcejoin red");
		assertEquals("red", record("eve", "team"));
		assertEquals("§3eve has joined the team", last("bob"));
		type("eve /mcteams forcejoin red");
		assertEquals("§cYou are already on a team!", last("eve"));
	}
}
