/*
 * Drives the tags menu and the colours menu by clicking slots. On page 1, slots 10 to 13 are tags,
 * 18 is previous, 21 is the current tag and clears it, 22 closes, 23 toggles the filter and 26 is
 * next. The tests check titles, item names, messages, titles shown, sounds and TagSelectEvent
 * calls. A listener records every event and cancels it while cancel is set, so a test can block a
 * selection or a clear and check that nothing changed.
 */
package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import com.selnebex.alonsotags.api.events.TagSelectEvent;

/** Start, tags and colours menus, filter, preview and menu sounds. */
class MenuTest extends PluginTestBase {

	/**
	 * Grows across one test only, since each test gets a new instance.
	 */
	private final List<TagSelectEvent> events = new ArrayList<>();
	/**
	 * Read when the event fires, so flipping it between clicks changes the outcome of the next
	 * selection.
	 */
	private boolean cancel;

	private void listen() {
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(TagSelectEvent e) {
				events.add(e);
				e.setCancelled(cancel);
			}
		}, plugin);
	}

	private static String last(List<String> list) {
		// Null for an empty list, so "nothing was sent" can be asserted as a value.
		return list.isEmpty() ? null : strip(list.get(list.size() - 1));
	}

	private static String menu(Player p) {
		return p.getOpenMenu() == null ? null : strip(p.getOpenMenu().getTitle());
	}

	private void assertEvent(String previous, String now) {
		// Only the newest event is checked, so each call must follow the click that caused it.
		TagSelectEvent e = events.get(events.size() - 1);
		assertEquals(Arrays.asList(previous, now), Arrays.asList(e.getPreviousTag(), e.getNewTag()));
	}

	/** Enabled from plugin.yml, files written, SQLite file with its table; /tags from the console is refused. */
	@Test
	void startWritesFilesAndOpensDatabase() throws Exception {
		start();
		assertTrue(plugin.isEnabled());
		for(String f : new String[] {"config.yml", "tags.yml", "colors.yml", "new_tags.yml", "timestamp.yml", "books/rules.txt", "players.db"}) {
			assertTrue(new File(dataFolder(), f).isFile(), f);
		}
		try(Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder(), "players.db"))) {
			// The query fails unless the table and all five columns exist.
			c.createStatement().executeQuery("SELECT uuid, selected_tag, purchased_tags, selected_color, selected_filter FROM alonsotags_players").close();
		}
		server.dispatchCommand(server.getConsoleSender(), "tags");
		// The console sender's last message is the refusal.
		assertEquals("Only players can use this command.", last(server.getConsoleSender().messages));
	}

	/** The tags menu's items, paging within 1..pages, and the close item with its action line. */
	@Test
	void tagsMenuPagesAndClose() {
		start();
		Player p = joinWithMenu("Steve");
		assertEquals("Tags (1/2)", menu(p));
		assertEquals(Arrays.asList("Member", "VIP (locked)", "Rainbow", "Rich (locked)", "Previous page", "Your tag: none", "Close", "Showing: all tags", "Next page"),
				Arrays.asList(name(p, 10), name(p, 11), name(p, 12), name(p, 13), name(p, 18), name(p, 21), name(p, 22), name(p, 23), name(p, 26)));
		int opened = p.menus.size();
		// Previous on page 1 opens no new menu, so the count stays the same.
		click(p, 18);
		assertEquals(opened, p.menus.size());
		click(p, 26);
		assertEquals("Tags (2/2)", menu(p));
		// Page 2 holds only one tag, and slot 12 is empty.
		assertEquals("Token (locked)", name(p, 10));
		assertNull(item(p, 12));
		click(p, 26);
		// Next on the last page also opens nothing. The only new menu is page 2 itself.
		assertEquals(opened + 1, p.menus.size());
		click(p, 18);
		assertEquals("Tags (1/2)", menu(p));
		click(p, 22);
		assertNull(p.getOpenMenu());
		// Close shuts the menu and runs its action line.
		assertEquals("Tags menu closed.", lastMessage(p));
	}

	/** Select (event, cancel, pre/post lines, message), already selected, no permission, clear. */
	@Test
	void selectAndClearTag() throws Exception {
		configure("tags.yml", y -> y.set("member.Pre-select-commands", Arrays.asList("[MESSAGE]pre {FINAL_TAG}")));
		start();
		listen();
		Player p = joinWithMenu("Steve");
		// Clearing with no tag selected fires no event.
		click(p, 21);
		assertEquals("You have no tag selected.", lastMessage(p));
		assertTrue(events.isEmpty());
		click(p, 10);
		assertEvent(null, "member");
		// The pre-select line runs before the confirmation message, so it is second to last.
		assertEquals("pre [Member] ", strip(p.messages.get(p.messages.size() - 2)));
		assertEquals("Your tag is now [Member] .", lastMessage(p));
		// Selecting closes the menu, so each later click needs /tags again.
		assertNull(p.getOpenMenu());
		p.chat("/tags");
		click(p, 10);
		assertEquals("That tag is already selected.", lastMessage(p));
		click(p, 11);
		assertEquals("The VIP tag is for VIP players.", lastMessage(p));
		p.givePermission("alonsotags.tag.vip");
		p.chat("/tags");
		// With the permission, the "(locked)" mark goes away.
		assertEquals("VIP", name(p, 11));
		cancel = true;
		// The cancelled selection leaves the menu open, so the clear on slot 21 is clicked in the
		// same menu and is cancelled too.
		click(p, 11);
		click(p, 21);
		assertEvent("member", null);
		p.chat("/tags");
		// After both cancels the member tag is still the selected one.
		assertEquals("Your tag: [Member] ", name(p, 21));
		cancel = false;
		click(p, 11);
		assertEvent("member", "vip");
		assertEquals("Your tag is now [VIP] .", lastMessage(p));
		// The title and subtitle come from the VIP tag's post-select lines.
		assertEquals("[VIP] ", last(p.titles));
		assertEquals("Welcome, Steve", last(p.subtitles));
		p.chat("/tags");
		click(p, 21);
		assertEvent("vip", null);
		assertEquals("Your tag has been cleared.", lastMessage(p));
		assertEquals("Your tag: none", name(p, 21));
	}

	/** Filter needs its permission to narrow, never to widen; unlocked pages drive slots and paging. */
	@Test
	void filterAllAndUnlocked() {
		start();
		Player p = joinWithMenu("Steve");
		click(p, 23);
		// Without permission the click only gives a message, and the filter stays "all".
		assertEquals("You can't filter the tags.", lastMessage(p));
		assertEquals("Showing: all tags", name(p, 23));
		p.givePermission("alonsotags.filter");
		click(p, 23);
		assertEquals("Showing: unlocked tags", name(p, 23));
		// Only the two unlocked tags are left, in slots 10 and 11, on a single page.
		assertEquals("Tags (1/1)", menu(p));
		assertEquals(Arrays.asList("Member", "Rainbow"), Arrays.asList(name(p, 10), name(p, 11)));
		assertNull(item(p, 12));
		int opened = p.menus.size();
		// Next on the single page opens nothing.
		click(p, 26);
		assertEquals(opened, p.menus.size());
		// Slot 11 now holds Rainbow, so the slot follows the filtered list.
		click(p, 11);
		assertEquals("Colors of Rainbow", menu(p));
		p.permissions.clear();
		p.chat("/tags");
		// The unlocked filter outlasts the lost permission, and going back to "all" needs none.
		assertEquals("Showing: unlocked tags", name(p, 23));
		click(p, 23);
		assertEquals("Showing: all tags", name(p, 23));
	}

	/** A forced UNLOCKED state ignores filter clicks, unless the player has the bypass permission. */
	@Test
	void forcedFilterStateAndBypass() throws Exception {
		configure("config.yml", y -> {
			y.set("Options.Force-state.Enabled", true);
			y.set("Options.Force-state.State", "UNLOCKED");
		});
		start();
		Player p = join("Steve");
		p.givePermission("alonsotags.filter");
		p.chat("/tags");
		assertEquals("Showing: unlocked tags", name(p, 23));
		assertEquals("Rainbow", name(p, 11));
		int opened = p.menus.size();
		// Under a forced state, a click without bypass reopens nothing and sends no message.
		click(p, 23);
		assertEquals(opened, p.menus.size());
		assertTrue(p.messages.isEmpty());
		p.givePermission("alonsotags.filter.bypass");
		p.chat("/tags");
		// With bypass the forced state no longer applies, so the menu shows the player's own "all"
		// state and can toggle it.
		assertEquals("Showing: all tags", name(p, 23));
		click(p, 23);
		assertEquals("Showing: unlocked tags", name(p, 23));
	}

	/** Colours menu of a dyeable tag: a colour, a locked colour, the default colour, back and close. */
	@Test
	void colorsMenu() {
		start();
		listen();
		Player p = joinWithMenu("Steve");
		click(p, 12);
		assertEquals("Colors of Rainbow", menu(p));
		assertEquals(Arrays.asList("Default", "Red", "Purple (locked)"), Arrays.asList(name(p, 10), name(p, 11), name(p, 15)));
		click(p, 15);
		// A locked colour gives a message and fires no event.
		assertEquals("You don't have permission for that color.", lastMessage(p));
		assertTrue(events.isEmpty());
		click(p, 11);
		assertTrue(events.get(0).isDyed());
		assertEquals("red", events.get(0).getColorIdentifier());
		// Red makes the tag text §c, and the menu closes.
		assertTrue(p.messages.get(p.messages.size() - 1).contains("§c[Rainbow] "), lastMessage(p));
		assertNull(p.getOpenMenu());
		p.chat("/tags");
		click(p, 12);
		click(p, 10);
		// Picking Default gives §d text.
		assertTrue(p.messages.get(p.messages.size() - 1).contains("§d[Rainbow] "), lastMessage(p));
		p.chat("/tags");
		// Next goes to page 2, and slot 12 there is empty. Previous then returns to page 1.
		click(p, 26);
		click(p, 12);
		// In the colours menu, slot 18 goes back to page 1 of the tags menu.
		click(p, 18);
		assertEquals("Tags (1/2)", menu(p));
		click(p, 12);
		click(p, 26);
		// In the colours menu, slot 26 leaves no menu open.
		assertNull(p.getOpenMenu());
	}

	/** Right click previews a tag or a colour as title and chat without selecting; no-permission case. */
	@Test
	void previewTagAndColor() {
		start();
		Player p = joinWithMenu("Steve");
		rightClick(p, 10);
		assertEquals("[Member] ", last(p.titles));
		assertEquals("Steve A member", last(p.subtitles));
		// The preview sends a chat sample and the tag's title line, and the selection stays
		// "none".
		assertEquals(Arrays.asList("Preview: [Member] Steve: hello!", "Title: A member"), Arrays.asList(strip(p.messages.get(0)), strip(p.messages.get(1))));
		assertEquals("Your tag: none", name(p, 21));
		rightClick(p, 11);
		assertEquals("You can't preview that.", lastMessage(p));
		// A refused preview shows no title, so only the first title is there.
		assertEquals(1, p.titles.size());
		click(p, 12);
		rightClick(p, 11);
		// A colour preview shows the tag in that colour and keeps the colours menu open.
		assertEquals("§c[Rainbow] ", p.titles.get(1));
		assertEquals("Colors of Rainbow", menu(p));
		rightClick(p, 15);
		assertEquals("You can't preview that.", lastMessage(p));
	}

	/** With the preview off a right click selects. */
	@Test
	void rightClickSelectsWhenPreviewOff() throws Exception {
		configure("config.yml", y -> y.set("Options.Preview.Enabled", false));
		start();
		Player p = joinWithMenu("Steve");
		rightClick(p, 10);
		assertEquals("Your tag is now [Member] .", lastMessage(p));
		// With preview off, a right click selects like a left click and shows no preview title.
		assertTrue(p.titles.isEmpty());
	}

	/** Configured sounds play; "none" plays nothing; a custom sound keeps volume, pitch and category. */
	@Test
	void menuSounds() throws Exception {
		configure("config.yml", y -> {
			y.set("Options.Premium.Sounds.Tags-menu.Previous-page", "none");
			y.set("Options.Premium.Sounds.Tags-menu.Close-tags", "custom=my.Close,0.5,2,MASTER");
		});
		start();
		Player p = joinWithMenu("Steve");
		click(p, 26);
		// Only the next-page click made a sound so far.
		assertEquals(Arrays.asList("UI_BUTTON_CLICK 1.0 1.0"), p.sounds);
		click(p, 18);
		// Previous set to "none" adds no sound.
		assertEquals(1, p.sounds.size());
		click(p, 22);
		// The "custom=" format is name, volume, pitch and category.
		assertEquals("my.Close MASTER 0.5 2.0", last(p.sounds));
		p.chat("/tags");
		click(p, 10);
		// Selecting a tag plays its default sound.
		assertEquals("BLOCK_NOTE_BLOCK_PLING 1.0 1.0", last(p.sounds));
	}
}
