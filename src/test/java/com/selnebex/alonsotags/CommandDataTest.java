/*
 * Runs CommandData lines for two joined players and checks what each effect leaves behind:
 * commands, console lines, chat, sounds, titles, action bars, plugin messages, books and spawned
 * fireworks. Most lines go through check, which runs them through both performCommand overloads
 * from a cleared state, so both paths must give the same result. Placeholder filling, the
 * first-join and known-player prefixes, and firework parsing with its tick timing each have their
 * own test.
 */
package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.*;

import com.selnebex.alonsotags.others.CommandData;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import org.bukkit.entity.*;
import org.junit.jupiter.api.Test;

class CommandDataTest extends PluginTestBase {

	private Player steve, alex;

	/**
	 * Each test calls this first, since check and the lambdas read steve and alex.
	 */
	private void players() {
		start();
		steve = join("Steve");
		alex = join("Alex");
	}

	/** Runs the line through both performCommand overloads and compares what actual reads after each. */
	private void check(String line, String expected, Callable<Object> actual) throws Exception {
		for(int i = 0; i < 2; i++) {
			// Clearing before each run means the second overload is judged only on what it
			// produced itself.
			steve.clearReceived();
			alex.clearReceived();
			server.getConsoleLines().clear();
			CommandData data = new CommandData(line);
			if(i == 0) data.performCommand(steve);
			else data.performCommand(steve, new HashMap<>(Collections.singletonMap("{PLAYER}", "Steve")));
			assertEquals(expected, String.valueOf(actual.call()), line + " #" + i);
		}
	}

	/** Each CommandType has its effect: commands, chat, op, messages, sounds, titles, action bars, JSON, BungeeCord, books. */
	@Test
	void everyTypeHasItsEffect() throws Exception {
		players();
		check("foo {PLAYER}", "[foo Steve]", () -> steve.commands);
		check("[CONSOLE]bar {PLAYER}", "[[Console] command: bar Steve]", () -> server.getConsoleLines());
		check("[CHAT]hi", "[<Steve> hi]", () -> alex.messages);
		// The command runs as op, and op is taken back afterwards, so isOp ends up false.
		check("[OP]baz", "true false", () -> server.getConsoleLines().contains("[Steve] issued server command: /baz (as op)") + " " + steve.isOp());
		check("[MESSAGE]&aHi", "[\u00a7aHi][]", () -> steve.messages + "" + alex.messages);
		check("[SOUND]BLOCK_NOTE_BLOCK_PLING,0.5,2", "[BLOCK_NOTE_BLOCK_PLING 0.5 2.0]", () -> steve.sounds);
		// An unknown sound name falls back to ENTITY_PLAYER_LEVELUP, and an unparsable volume
		// falls back to 1.0.
		check("[SOUND]nope,x", "[ENTITY_PLAYER_LEVELUP 1.0 1.0]", () -> steve.sounds);
		// The custom sound keeps volume 2, and the unparsable pitch "x" becomes 1.0.
		check("[CUSTOM_SOUND]my.s,2,x", "[my.s 2.0 1.0]", () -> steve.sounds);
		// The separator matches in either case. Only the first two parts are used, so "X" is
		// dropped.
		check("[TITLE]&aT<separator>S<SEPARATOR>X", "[\u00a7aT] [S]", () -> steve.titles + " " + steve.subtitles);
		check("[ACTION_BAR]&cBar", "[\u00a7cBar]", () -> steve.actionBars);
		check("[JSON]{\"text\":\"j\"}", "[]", () -> steve.messages);
		for(String b : new String[] {"_BROADCAST", "_WORLD_BROADCAST"}) {
			// Broadcast forms reach Alex, with {PLAYER} still filled from Steve.
			check("[MESSAGE" + b + "]&b{PLAYER}", "[\u00a7bSteve]", () -> alex.messages);
			check("[SOUND" + b + "]UI_BUTTON_CLICK", "[UI_BUTTON_CLICK 1.0 1.0]", () -> alex.sounds);
			// The order of values is name, volume, pitch and then category.
			check("[CUSTOM_SOUND" + b + "]my.s,1,3,MUSIC", "[my.s MUSIC 1.0 3.0]", () -> alex.sounds);
			// With no separator the subtitle is empty.
			check("[TITLE" + b + "]Only", "[Only] []", () -> alex.titles + " " + alex.subtitles);
			check("[ACTION_BAR" + b + "]&c{PLAYER}", "[\u00a7cSteve]", () -> alex.actionBars);
			check("[JSON" + b + "]{}", "[][]", () -> steve.messages + "" + alex.messages);
		}
		for(String t : new String[] {"BUNGEE_PLAYER_CHAT", "BUNGEE_PLAYER_COMMAND", "BUNGEE_CONSOLE"}) {
			// Expects exactly one message on the BungeeCord channel, holding the UTF strings
			// plugin name, type, player name and the filled command.
			check("[" + t + "]say {PLAYER}", "1 BungeeCord AlonsoTags " + t + " Steve say Steve", () -> {
				Map.Entry<String, byte[]> m = steve.pluginMessages.get(0);
				StringBuilder s = new StringBuilder(steve.pluginMessages.size() + " " + m.getKey());
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(m.getValue()));
				while(in.available() > 0) s.append(' ').append(in.readUTF());
				return s;
			});
		}
		// The book text has its placeholder filled with the player's name.
		check("[BOOK]Rules.txt", "1 true", () -> steve.books.size() + " " + steve.books.get(0).contains("Hello Steve!"));
		// A missing book opens nothing.
		check("[BOOK]missing", "[]", () -> steve.books);
		// A player who is already op stays op after an [OP] line.
		alex.setOp(true);
		new CommandData("[OP]x").performCommand(alex);
		assertTrue(alex.isOp());
	}

	/** The tag overload fills the player and tag placeholders, the map overload its keys; PlaceholderAPI runs after both. */
	@Test
	void placeholdersAreFilled() {
		players();
		// The tag overload fills {TAG_IDENTIFIER} and {TAG_NAME} from the "vip" tag and
		// {FINAL_TAG} from the given string, then PlaceholderAPI fills %player_name%.
		new CommandData("[MESSAGE]{PLAYER} {TAG_IDENTIFIER} {TAG_NAME} {FINAL_TAG}%player_name%")
				.performCommand(steve, plugin.getTagsMap().get("vip"), "&6[VIP] ");
		assertEquals("Steve vip VIP [VIP] Steve", lastMessage(steve));
		new CommandData("[MESSAGE]{A} %player_name%").performCommand(steve, new HashMap<>(Collections.singletonMap("{A}", "b")));
		assertEquals("b Steve", lastMessage(steve));
	}

	/** [FIRST_JOIN] lines run only for first-time players, [KNOWN_PLAYER] only after a rejoin; the connection prefix must come first. */
	@Test
	void connectionPrefixesSplitNewAndKnownPlayers() {
		players();
		// The third line shows that a prefix counts only at the start. After [MESSAGE] it stays in
		// the text.
		String[] lines = {"[FIRST_JOIN][MESSAGE]first", "[KNOWN_PLAYER][MESSAGE]known", "[MESSAGE][FIRST_JOIN]late"};
		for(int round = 0; round < 2; round++) {
			steve.clearReceived();
			for(String line : lines) {
				new CommandData(line).performCommand(steve);
				// Each line goes through both overloads, so each expected text appears twice.
				new CommandData(line).performCommand(steve, new HashMap<>());
			}
			String shown = round == 0 ? "first" : "known";
			assertEquals(Arrays.asList(shown, shown, "[FIRST_JOIN]late", "[FIRST_JOIN]late"), steve.messages);
			// Quitting and joining again makes Steve a known player for round 1.
			server.quit(steve);
			steve = join("Steve");
		}
	}

	/** Firework parts: effects, power clamped to 0..20, delay clamped to 0..100 (0 detonates at once), defaults power 1 and delay 5. */
	@Test
	void fireworksFollowTheirParts() {
		players();
		for(String line : new String[] {"BALL:RED|power=99|delay=500", "STAR:#00FF00:BLUE:yes:trail|delay=0", "bogus"}) {
			new CommandData("[FIREWORK]" + line).performCommand(steve);
		}
		List<Entity> spawned = server.getWorld().entities;
		// Fireworks are taken in spawn order, one for each line above.
		Firework big = (Firework) spawned.get(0), now = (Firework) spawned.get(1), plain = (Firework) spawned.get(2);
		// Power 99 is clamped to 20. The fade colour defaults to white.
		assertEquals("20 [BALL colors=[#FF0000] fade=[#FFFFFF] flicker=false trail=false]",
				big.getFireworkMeta().getPower() + " " + big.getFireworkMeta().getEffects());
		// Fields are read as type, colour, fade, flicker ("yes" means true) and trail.
		assertEquals("[STAR colors=[#00FF00] fade=[#0000FF] flicker=true trail=true]", now.getFireworkMeta().getEffects().toString());
		// An unparsable line gives a white CREEPER with power 1.
		assertEquals("1 [CREEPER colors=[#FFFFFF] fade=[#FFFFFF] flicker=false trail=false]",
				plain.getFireworkMeta().getPower() + " " + plain.getFireworkMeta().getEffects());
		// Delay 0 has already detonated. The default delay of 5 has not.
		assertTrue(now.isDead() && !plain.isDead());
		// Trace of the default delay 5: still alive after 4 ticks and gone on the 5th.
		server.tick(4);
		assertFalse(plain.isDead());
		server.tick(1);
		assertTrue(plain.isDead());
		// Delay 500 is clamped to 100: alive after 5 + 94 = 99 ticks and gone on tick 100.
		server.tick(94);
		assertFalse(big.isDead());
		server.tick(1);
		assertTrue(big.isDead());
	}
}
