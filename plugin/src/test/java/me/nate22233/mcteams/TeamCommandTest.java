/*
 * Drives the /t subcommands from typed lines and checks both the messages players get and what the
 * teams configuration holds. Flags such as teammanager, teamchat and ff are stored as the strings
 * "true" and "false", so the tests compare strings, and a removed team, record or password reads
 * back as null. Warp tests move time with server.tick, where 200 ticks make the ten-second wait at
 * the server's 50 ms per tick.
 */
package me.nate22233.mcteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The /team (alias /t) commands, typed by players on the stand-in. */
class TeamCommandTest extends PluginTest {
	@Test
	void teamAloneShowsTheHelp() {
		// With no arguments, /t prints the help. The '***Anyone***' heading appears somewhere in
		// it, and the disband line is the last one sent.
		type("join bob", "bob /t");

		assertTrue(told("bob", "§3***Anyone***"));
		assertEquals("§7/t disband - Disband the team. You must be the only manager.", last("bob"));
	}

	@Test
	void createMakesTheCreatorManagerAndKeepsThePassword() {
		// A password is stored only when one is given, so red gets "pw" and blue has none. blue's
		// memberlist holds amy's UUID, not her name.
		type("join bob", "join amy", "join cat", "bob /t create red pw", "amy /t create blue");

		assertEquals("red", record("bob", "team"));
		assertEquals("true", record("bob", "teammanager"));
		assertEquals("pw", teams().getString("red.password"));
		assertEquals(List.of(uuid("amy")), teams().getStringList("blue.memberlist"));
		assertNull(teams().getString("blue.password"));

		// 'players' is refused as a team name, because teams sit at the top level, the same level
		// as the players section of records. 'red' is taken, and bob is already on a team, so
		// green is never written.
		type("cat /t create players", "cat /t create red x", "bob /t create green");
		assertTrue(told("cat", "§cThat team name is not allowed."));
		assertTrue(told("cat", "§cThat team name is already in use"));
		assertEquals("§cYou are already on a team!", last("bob"));
		assertNull(teams().get("green"));
	}

	@Test
	void joinAddsTheMemberAndTellsTheTeam() {
		// Members are added to the list in the order they join. blue has no password, so cat joins
		// without one.
		type("join bob", "join amy", "join cat", "join dan", "bob /t create red pw", "dan /t create blue",
				"amy /t join red pw", "cat /t join blue");

		assertEquals(List.of(uuid("bob"), uuid("amy")), teams().getStringList("red.memberlist"));
		assertEquals("false", record("amy", "teammanager"));
		assertTrue(told("bob", "amy has joined the team"));
		assertEquals("blue", record("cat", "team"));
		assertTrue(told("dan", "cat has joined the team"));
	}

	@Test
	void joinRefusesAWrongPasswordAMissingTeamAndAFullTeam() {
		type("join bob", "join amy", "bob /t create red pw", "amy /t join red nope");
		assertEquals("§cIncorrect password.", last("amy"));
		type("amy /t join green");
		assertEquals("§cThat team does not exist!", last("amy"));

		// With player-max "1", red counts as full with only bob in it, even when amy gives the
		// right password, and she gets no team record.
		FileManager.getInstance().getConfig().set("player-max", "1");
		type("amy /t join red pw");
		assertEquals("§cThat team has the maximum amount of players allowed. You can not join.", last("amy"));
		assertNull(record("amy", "team"));
	}

	@Test
	void leaveTellsTheRestAndTheLastToLeaveEndsTheTeam() {
		// cat quits before bob leaves and still stays in memberlist. Leaving removes only the
		// player who leaves, and amy is told even though cat is offline.
		type("join bob", "join cat", "join amy", "bob /t create red", "cat /t join red", "amy /t join red", "quit cat",
				"bob /t leave");

		assertTrue(told("bob", "You have left the team"));
		assertTrue(told("amy", "bob has left the team"));
		assertNull(record("bob", "team"));
		assertEquals(List.of(uuid("cat"), uuid("amy")), teams().getStringList("red.memberlist"));

		// A second leave is refused. A team whose last member leaves, here blue, is removed
		// entirely.
		type("bob /t leave");
		assertEquals("§cYou are not on a team!", last("bob"));
		type("bob /t create blue", "bob /t leave");
		assertNull(teams().get("blue"));
	}

	@Test
	void infoShowsTheTeamAndItsMembers() {
		type("join bob", "join amy", "join cat", "bob /t create red pw", "amy /t join red pw", "cat /t join red pw",
				"quit cat", "amy hit bob");

		// Managers are listed in §3 and others in §7. bob shows 100.0% because amy's hit on a
		// teammate was cancelled with ff off; had it landed, he would be at 18 of 20, or 90%.
		assertEquals(List.of("§3red", "§7Password: pw", "§7Headquarters: Not Set", "§7Rally Point: Not Set",
				"§7Friendly fire is off", "§7Members:", "§3bob§7 - Health: 100.0%", "§7amy - Health: 100.0%",
				"§7cat - Offline"), answer("bob", "bob /t info"));

		type("join zed");
		// An outsider naming a member gets only the name and members, without the password, HQ,
		// rally and ff lines. Naming an offline player is refused.
		assertEquals(List.of("§3red", "§7Members:", "§3bob§7 - Health: 100.0%", "§7amy - Health: 100.0%",
				"§7cat - Offline"), answer("zed", "zed /t info amy"));
		assertEquals(List.of("§cThat player is not online!"), answer("zed", "zed /t info cat"));
	}

	@Test
	void msgReachesTheMembersOnlineAndTheSpies() {
		type("join bob", "join amy", "join zed", "join eve", "op eve", "eve /mcteams chatspy", "bob /t create red",
				"amy /t join red", "amy /t msg hi", "amy /t msg hi all", "bob /t msg hi you all");

		// Every expected line ends with a space after the last word. told matches substrings, so
		// this line also matches the 'hi all' message.
		assertTrue(told("bob", "§7[red] §famy: hi "));
		assertTrue(told("bob", "§7[red] §famy: hi all "));
		assertEquals("§7[red] §3bob§f: hi you all ", last("amy"));
		assertTrue(told("eve", "§7[Spy] §7[red] §famy: hi "));
		assertEquals("§7[Spy] §7[red] §3bob§f: hi you all ", last("eve"));
		assertFalse(told("zed", "hi"));
	}

	@Test
	void chatTurnsTeamChatModeOnAndOff() {
		type("join bob", "bob /t create red", "bob /t chat");
		// Team chat mode is stored per player as a string and flips on each call.
		assertEquals("true", record("bob", "teamchat"));
		assertEquals("§3You have begun team chat only mode.", last("bob"));

		type("bob /t chat");
		assertEquals("false", record("bob", "teamchat"));
		assertEquals("§3You are now back to public chat mode.", last("bob"));
	}

	@Test
	void hqWarpsAtOnceOrAfterTenSecondsWithAStrangerNear() {
		type("join bob", "join cat", "join amy", "bob /t create red", "cat /t join red", "amy /t join red", "quit cat",
				"bob /t hq", "amy /t sethq");
		// cat has quit, so only teammates are online and bob would warp at once, but no HQ is set
		// yet. amy is refused because she is not a manager.
		assertTrue(told("bob", "§cYour team does not have a headquarters set!"));
		assertEquals("§cOnly team managers can do this!", last("amy"));

		// bob sets the HQ at x 100. amy warps at once because nobody outside red is online.
		type("bob move 100 64 100", "bob /t sethq", "bob move 0 64 0", "amy /t hq");
		assertTrue(told("amy", "Team Headquarters has been updated by bob."));
		assertEquals(100, at("amy").getX());

		// zed, on no team, now stands at the same spawn point, so bob must wait. He is still at x
		// 0 after 199 ticks and reaches 100 on the 200th.
		type("join zed", "bob /t hq");
		assertTrue(told("bob", "Someone is nearby! You must stand still for 10 seconds to warp!"));
		server.tick(199);
		assertEquals(0, at("bob").getX());
		server.tick(1);
		assertEquals(100, at("bob").getX());
	}

	@Test
	void movingCancelsTheHqWarpAndTheNextWarpWaitsItsFullTime() {
		type("join bob", "join zed", "bob /t create red", "bob move 100 64 100", "bob /t sethq", "bob move 0 64 0",
				"bob /t hq");
		server.tick(40);
		// Moving 2 blocks, 40 ticks into the wait, cancels the warp, and 400 more ticks show that
		// it never fires later.
		type("bob move 2 64 0");
		assertEquals("§7Warp Cancelled!", last("bob"));
		server.tick(400);
		assertEquals(2, at("bob").getX());

		// A new request waits its own full 200 ticks, with nothing counted from the cancelled one.
		type("bob /t hq");
		server.tick(199);
		assertEquals(2, at("bob").getX());
		server.tick(1);
		assertEquals(100, at("bob").getX());

		// The move to x 1 cancels the hq request before rally is asked for, so only the rally
		// warp, to x 200, fires after 200 ticks. The final 400 ticks confirm that no leftover hq
		// warp moves bob from 0.
		type("bob move 200 64 200", "bob /t setrally", "bob move 0 64 0", "bob /t hq", "bob move 1 64 0",
				"bob /t rally");
		server.tick(199);
		assertEquals(1, at("bob").getX());
		server.tick(1);
		assertEquals(200, at("bob").getX());
		type("bob move 0 64 0");
		server.tick(400);
		assertEquals(0, at("bob").getX());
	}

	@Test
	void rallyWarpsAtOnceOrAfterTenSecondsWithAStrangerNear() {
		// Same as the hq test above, but for the rally point, set at x 50.
		type("join bob", "join cat", "join amy", "bob /t create red", "cat /t join red", "amy /t join red", "quit cat",
				"bob /t rally", "amy /t setrally");
		assertTrue(told("bob", "§cYour team does not have a rally point set!"));
		assertEquals("§cOnly team managers can do this!", last("amy"));

		type("bob move 50 64 50", "bob /t setrally", "bob move 0 64 0", "amy /t rally");
		assertTrue(told("amy", "Team Rally point has been updated by bob."));
		assertEquals(50, at("amy").getX());

		type("join zed", "bob /t rally");
		server.tick(199);
		assertEquals(0, at("bob").getX());
		server.tick(1);
		assertEquals(50, at("bob").getX());
	}

	@Test
	void managersSetThePasswordAndKickPromoteAndDemote() {
		// amy is not a manager, so her pass is refused and only bob's "secret" is stored.
		type("join bob", "join amy", "join zed", "bob /t create red", "amy /t join red", "amy /t pass x",
				"bob /t pass secret");
		assertEquals("§cOnly team managers can do that!", last("amy"));
		assertEquals("secret", teams().getString("red.password"));
		// 'none' clears the password instead of storing the word.
		type("bob /t pass none");
		assertNull(teams().getString("red.password"));

		type("bob /t promote amy");
		assertEquals("true", record("amy", "teammanager"));
		assertEquals("§3You have been promoted", last("amy"));
		type("bob /t demote amy");
		assertEquals("false", record("amy", "teammanager"));
		assertEquals("§3You have been demoted", last("amy"));

		// zed is on no team, so the kick is refused. Kicking amy removes her record's team and her
		// UUID from memberlist.
		type("bob /t kick zed");
		assertEquals("§3There is no player by that name on the team", last("bob"));
		type("bob /t kick amy");
		assertEquals("§3You have been kicked from the team.", last("amy"));
		assertNull(record("amy", "team"));
		assertEquals(List.of(uuid("bob")), teams().getStringList("red.memberlist"));

		// cat is offline, so bob gets the confirmations instead of cat being told. Her record and
		// memberlist still change as they do for an online player.
		type("join cat", "cat /t join red", "quit cat", "bob /t promote cat");
		assertEquals("true", record("cat", "teammanager"));
		assertEquals("§3Player promoted", last("bob"));
		type("bob /t demote cat");
		assertEquals("false", record("cat", "teammanager"));
		assertEquals("§3Player demoted", last("bob"));
		type("bob /t kick cat");
		assertEquals("§3Kicked cat from the team.", last("bob"));
		assertNull(record("cat", "team"));
		assertEquals(List.of(uuid("bob")), teams().getStringList("red.memberlist"));
	}

	@Test
	void ffTurnsFriendlyFireOnAndOff() {
		// amy is refused. A new team starts with ff off, so bob's first toggle stores "true".
		type("join bob", "join amy", "bob /t create red", "amy /t join red", "amy /t ff", "bob /t ff");
		assertEquals("§cOnly team managers can do that!", last("amy"));
		assertEquals("true", teams().getString("red.ff"));
		assertEquals("§3Friendly fire is now on", last("bob"));

		type("bob /t ff");
		assertEquals("false", teams().getString("red.ff"));
		assertEquals("§3Friendly fire is now off", last("bob"));
	}

	@Test
	void disbandPutsEveryMemberOutWhenTheOnlyManagerAsks() {
		// Disband is refused while amy is also a manager. Once she is demoted, it goes ahead and
		// every member loses its team, including cat, who is offline, and the whole red section is
		// removed.
		type("join bob", "join amy", "join cat", "bob /t create red", "amy /t join red", "cat /t join red",
				"bob /t promote amy", "bob /t disband");
		assertEquals("§cYou are not the only manager!", last("bob"));

		type("bob /t demote amy", "quit cat", "bob /t disband");
		assertEquals("§3red team has been disbanded.", last("bob"));
		assertEquals("§3red team has been disbanded.", last("amy"));
		assertNull(teams().get("red"));
		for (String name : List.of("bob", "amy", "cat")) {
			assertNull(record(name, "team"), name);
		}
	}
}
