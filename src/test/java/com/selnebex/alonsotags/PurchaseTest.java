/*
 * Tests buying tags through the /tags menu with each of five currencies: the server's economy, XP
 * levels, diamonds, PlayerPoints and TokenManager. Index c picks one currency throughout: get and
 * set read and write that balance, and buy clicks that currency's tag. The listener from
 * joinListening records every TagPurchaseEvent and cancels it while the cancel field is true.
 * Further tests restart the server without a backend to check the fallback cost type, call
 * CurrencyManager.initializeManager directly, and drive MaterialHook over several diamond stacks.
 */
package com.selnebex.alonsotags;

import static org.junit.jupiter.api.Assertions.*;

import com.selnebex.alonsotags.api.events.TagPurchaseEvent;
import com.selnebex.alonsotags.economy.CurrencyManager;
import com.selnebex.alonsotags.economy.MaterialHook;
import com.selnebex.alonsotags.economy.VaultHook;
import com.selnebex.alonsotags.enums.CostType;
import com.selnebex.alonsotags.others.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.realized.tokenmanager.TokenManagerPlugin;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class PurchaseTest extends PluginTestBase {
	/**
	 * The three arrays are indexed by currency c (0 money, 1 levels, 2 diamonds, 3 points, 4
	 * tokens): TAGS gives the tag, COST its price and UNIT the word used in the not-enough
	 * message.
	 */
	private static final String[] TAGS = {"rich", "veteran", "miner", "star", "token"};
	private static final int[] COST = {100, 10, 5, 50, 25};
	private static final String[] UNIT = {"money", "levels", "items", "points", "tokens"};
	/**
	 * Each event is stored as "identifier price" in firing order; cancelled attempts are recorded
	 * too, so one tag can appear twice.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * The listener reads this field at each event, so setting it before a buy decides whether that
	 * purchase is cancelled.
	 */
	private boolean cancel;

	/**
	 * Money and tokens are cut to int, and diamonds are summed over every diamond stack, renamed
	 * ones included.
	 */
	private int get(Player p, int c) {
		switch(c) {
			case 0: return (int) server.getEconomy().getBalance(p);
			case 1: return p.getLevel();
			case 2: return p.getInventory().all(Material.DIAMOND).values().stream().mapToInt(ItemStack::getAmount).sum();
			case 3: return PlayerPoints.getInstance().getAPI().look(p.getUniqueId());
			default: return (int) TokenManagerPlugin.getInstance().getTokens(p).getAsLong();
		}
	}

	private void set(Player p, int c, int n) {
		switch(c) {
			case 0: server.setMoney(p, n); break;
			case 1: p.setLevel(n); break;
			// Diamonds can only be added: this adds n minus the current count, so n must be above
			// that count. The test always raises it, e.g. 4 and then 12 for miner.
			case 2: p.getInventory().addItem(new ItemStack(Material.DIAMOND, n - get(p, 2))); break;
			case 3: server.setPoints(p, n); break;
			default: server.setTokens(p, n);
		}
	}

	/** Opens the menu and clicks the tag of currency c (token is on page 2). */
	private void buy(Player p, int c) {
		p.chat("/tags");
		// Tags 0 to 3 sit at slots 13 to 16 of page one; slot 26 turns to page two, where the
		// token tag is at slot 10. For example, c = 2 clicks slot 15.
		if(c == 4) click(p, 26);
		click(p, c == 4 ? 10 : 13 + c);
	}

	/**
	 * Must run after start, because plugin owns the listener. Registering before the join means no
	 * event can be missed.
	 */
	private Player joinListening() {
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			void on(TagPurchaseEvent e) {
				events.add(e.getTagIdentifier() + " " + e.getPrice());
				// Recording comes before cancelling, so a cancelled attempt still appears in
				// events.
				e.setCancelled(cancel);
			}
		}, plugin);
		return join("Alice");
	}

	/** Each currency: not enough → its message, nothing taken; cancelled event → nothing; else pay, unlock, select, purchase lines; a dyeable tag's message shows its default colour; Vault by UUID reaches an offline player's account. */
	@Test
	void buysATagWithEachCurrency() {
		start();
		Player p = joinListening();
		PlayerData data = plugin.getDataMap().get(p.getUniqueId());
		List<String> expected = new ArrayList<>();
		for(int c = 0; c < 5; c++) {
			// Prices are printed as doubles, so 100 becomes "100.0".
			String tag = TAGS[c], price = COST[c] + ".0";
			set(p, c, COST[c] - 1);
			buy(p, c);
			assertEquals("You need " + price + " " + UNIT[c] + " for this tag.", lastMessage(p), tag);
			assertEquals(COST[c] - 1, get(p, c), tag);
			set(p, c, COST[c] + 7);
			cancel = true;
			buy(p, c);
			assertEquals(COST[c] + 7, get(p, c), tag);
			assertFalse(data.getPurchasedTags().contains(tag), tag);
			cancel = false;
			// Only the messages sent from here on belong to the successful buy.
			int from = p.messages.size();
			buy(p, c);
			assertEquals(7, get(p, c), tag);
			assertTrue(data.getPurchasedTags().contains(tag), tag);
			assertEquals(tag, data.getEnabledTag());
			String name = Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
			List<String> lines = new ArrayList<>();
			lines.add("You bought " + name + " ([" + name + "] ) for " + price + ".");
			// Only the rich tag adds this extra line.
			if(c == 0) lines.add("[Server] Alice bought rich for 100.0");
			lines.add("Your tag is now [" + name + "] .");
			assertEquals(lines, p.messages.subList(from, p.messages.size()).stream().map(PluginTestBase::strip).collect(Collectors.toList()));
			expected.add(tag + " " + price);
			// Added twice: once for the cancelled attempt and once for the real purchase.
			expected.add(tag + " " + price);
		}
		// Legend costs exactly 250, and after rich only 7 money is left, so the balance is reset
		// first.
		server.setMoney(p, 250);
		p.chat("/tags");
		click(p, 26);
		click(p, 11);
		assertEquals("You bought Legend ([Legend] ) for 250.0.", lastMessage(p));
		assertTrue(p.messages.get(p.messages.size() - 1).contains("(\u00a76\u00a7l[Legend] "), lastMessage(p));
		expected.add("legend 250.0");
		// Five tags twice each, plus legend once: 11 entries.
		assertEquals(expected, events);
		server.quit(p);
		VaultHook vault = new VaultHook(plugin.economy);
		// Alice is offline now, and her balance is 0 after Legend. Adding 20 and withdrawing 15
		// leaves 5.
		assertTrue(vault.add(p.getUniqueId(), 20));
		assertTrue(vault.hasEnough(p.getUniqueId(), 20));
		assertTrue(vault.withdraw(p.getUniqueId(), 15));
		assertEquals(5, get(p, 0));
	}

	/** A bought tag shows unlocked when the menu reopens and is selected again without paying. */
	@Test
	void boughtTagStaysUnlocked() {
		start();
		Player p = joinListening();
		server.setMoney(p, 150);
		p.chat("/tags");
		assertEquals("Rich (locked)", name(p, 13));
		click(p, 13);
		p.chat("/tags");
		assertEquals("Rich", name(p, 13));
		// The next click on 13 selects Rich without paying: money stays at 50 and no second event
		// fires.
		click(p, 21);
		click(p, 13);
		assertEquals("Your tag is now [Rich] .", lastMessage(p));
		assertEquals(50, get(p, 0));
		assertEquals(1, events.size());
	}

	/** A missing backend with fallback DISABLED leaves the tag unbuyable; with fallback LEVEL the token tag costs levels. */
	@Test
	void currencyNotAvailableAndFallback() throws Exception {
		configure("config.yml", y -> y.set("Options.Economy.Fallback-cost-type", "DISABLED"));
		start("TokenManager");
		Player p = join("Alice");
		p.setLevel(30);
		buy(p, 4);
		assertEquals("That tag can't be bought right now.", lastMessage(p));
		assertEquals(30, p.getLevel());
		// The server field is replaced by the second start, so the @AfterEach check would see only
		// the last server; errors are checked here by hand.
		server.stop();
		assertTrue(server.getErrors().isEmpty(), () -> "" + server.getErrors());
		// config.yml exists now, so configure edits the saved file instead of the bundled one.
		configure("config.yml", y -> y.set("Options.Economy.Fallback-cost-type", "LEVEL"));
		start("TokenManager");
		p = join("Alice");
		p.setLevel(24);
		buy(p, 4);
		// With fallback LEVEL, the 25-token price becomes 25 levels: 24 is short, and 30 leaves 5.
		assertEquals("You need 25.0 levels for this tag.", lastMessage(p));
		p.setLevel(30);
		buy(p, 4);
		assertEquals(5, p.getLevel());
		assertEquals("token", plugin.getDataMap().get(p.getUniqueId()).getEnabledTag());
	}

	private static CostType type(String name, CostType fallback, Material material) {
		CurrencyManager m = CurrencyManager.initializeManager(name, fallback, material);
		return m == null ? null : m.getType();
	}

	/** initializeManager: bad names take the default, DISABLED/null give null, missing backends fall back. */
	@Test
	void initializeManagerRules() {
		// All three plugin backends are left out, so each of those cost types must take the
		// fallback.
		start("Vault", "PlayerPoints", "TokenManager");
		Material d = Material.DIAMOND;
		CostType L = CostType.LEVEL, D = CostType.DISABLED;
		assertEquals(L, type(null, L, d));
		// Names are case-sensitive: "vault" is not recognised, so the fallback MATERIAL is used,
		// which works because a material is given.
		assertEquals(CostType.MATERIAL, type("vault", CostType.MATERIAL, d));
		assertNull(type("bogus", D, d));
		// A DISABLED name gives null whatever the fallback is.
		assertNull(type("DISABLED", L, d));
		assertNull(type(null, null, d));
		assertEquals(L, type("VAULT", L, d));
		assertNull(type("VAULT", D, d));
		assertNull(type("VAULT", null, d));
		assertEquals(L, type("PLAYER_POINTS", L, d));
		assertNull(type("PLAYER_POINTS", D, d));
		assertEquals(L, type("TOKEN_MANAGER", L, d));
		assertNull(type("TOKEN_MANAGER", D, d));
		// MATERIAL without a material acts like a missing backend.
		assertEquals(L, type("MATERIAL", L, null));
		assertNull(type("MATERIAL", D, null));
		assertEquals(CostType.MATERIAL, type("MATERIAL", L, d));
	}

	/** MaterialHook takes over several stacks, never counts or takes renamed items, and a failed withdraw changes nothing. */
	@Test
	void materialHookWithdrawsOverStacks() {
		start();
		Player p = join("Alice");
		// The renamed stack of 64 counts for get but not for the hook, which sees only 6 + 8 = 14.
		ItemStack named = new ItemStack(Material.DIAMOND, 64);
		ItemMeta meta = named.getItemMeta();
		meta.setDisplayName("Shiny");
		named.setItemMeta(meta);
		p.getInventory().setItem(0, named);
		p.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 6));
		p.getInventory().setItem(2, new ItemStack(Material.DIAMOND, 8));
		MaterialHook hook = new MaterialHook(Material.DIAMOND);
		assertFalse(hook.hasEnough(p, 15));
		assertFalse(hook.withdraw(p, 15));
		// The failed withdraw of 15 left all 64 + 6 + 8 = 78 diamonds in place.
		assertEquals(78, get(p, 2));
		assertTrue(hook.hasEnough(p, 14));
		// The hook takes all 6 from slot 1, then 4 from slot 2, and leaves the renamed stack
		// untouched.
		assertTrue(hook.withdraw(p, 10));
		assertEquals(64, p.getInventory().getItem(0).getAmount());
		assertNull(p.getInventory().getItem(1));
		assertEquals(4, p.getInventory().getItem(2).getAmount());
	}
}
