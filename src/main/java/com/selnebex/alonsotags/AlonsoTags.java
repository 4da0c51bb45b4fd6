/*
 * Bukkit plugin main class: onEnable reads config.yml, the books folder, colours and tags into
 * in-memory maps, picks a database backend and creates ClickListener and ConnectionListener before
 * taking the tags command. All tags are laid out once into pages over the configured slots. The
 * tags menu shows either that full layout or a per-player layout of unlocked tags, and each open
 * menu carries a TagHolder with its type, page, mode and unlocked layout for later reuse. Player
 * data lives in dataMap by UUID, and onDisable saves every modified entry over one connection
 * before closing the database.
 */
package com.selnebex.alonsotags;

import com.selnebex.alonsotags.economy.CurrencyManager;
import com.selnebex.alonsotags.enums.CostType;
import com.selnebex.alonsotags.enums.FilterMode;
import com.selnebex.alonsotags.listeners.ClickListener;
import com.selnebex.alonsotags.listeners.ConnectionListener;
import com.selnebex.alonsotags.others.ColorData;
import com.selnebex.alonsotags.others.CommandData;
import com.selnebex.alonsotags.others.Database;
import com.selnebex.alonsotags.others.FileManager;
import com.selnebex.alonsotags.others.PlayerData;
import com.selnebex.alonsotags.others.TagData;
import com.selnebex.alonsotags.others.TagHolder;
import com.selnebex.alonsotags.utils.AlonsoUtils;
import com.selnebex.alonsotags.utils.BungeeUtils;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AlonsoTags extends JavaPlugin {

	/**
	 * Set first thing in onEnable so code run during loading, such as
	 * PlayerData.getParsedCurrentTag, can reach the plugin; it is null before that.
	 */
	private static AlonsoTags instance;
	private AlonsoUtils.PluginUtils pluginUtils;
	private FileManager files;
	private Database.Data database;
	private ConnectionListener connectionListener;
	public ClickListener clickListener;
	public Object metrics;
	public Economy economy;

	/**
	 * Player data by UUID; a ConcurrentHashMap, so it can be read and changed from more than one
	 * thread without an outer lock. onCommand refuses the menu to a player with no entry here.
	 */
	private final ConcurrentHashMap<UUID, PlayerData> dataMap = new ConcurrentHashMap<>();
	/**
	 * Tags by their raw config key in file order; that order is the order they fill slots and
	 * pages in.
	 */
	private final LinkedHashMap<String, TagData> tagsMap = new LinkedHashMap<>();
	/**
	 * Colours by lower-cased config key.
	 */
	private final HashMap<String, ColorData> colorsMap = new HashMap<>();
	/**
	 * Colours by menu slot; a later colour on the same slot replaces the earlier one here while
	 * both stay in colorsMap.
	 */
	private final HashMap<Integer, ColorData> colorsSlotsMap = new HashMap<>();
	/**
	 * Every tag by page, then slot, replaced in loadTags and used as the all-tags view of the
	 * menu.
	 */
	private HashMap<Integer, TreeMap<Integer, TagData>> tagSlotPagesMap = new HashMap<>();
	/**
	 * Book SNBT by lower-cased file name with .txt removed.
	 */
	public HashMap<String, String> booksMap = new HashMap<>();

	// Settings (config.yml)
	public boolean debugMode, hikariEnabled, parseOutput;
	public int joinDelay;
	public int previousSlot, nextSlot, closeSlot, playerSlot, filterSlot, closeColorsSlot, backToTagsSlot;
	public boolean closeItemEnabled, closeOnClear, closeOnSelect, closeColorsOnSelect, closeOnPreviewTag;
	public boolean forceStateEnabled, previewEnabled, previewIgnorePermission, previewTitleEnabled, previewChatEnabled;
	public FilterMode forcedState;
	public CommandData closeCommand, closeColorsCommand;
	public Messages messages;
	public Permissions permissions;
	/**
	 * Inventory slots that tags fill, in list order; loadTags needs it set.
	 */
	private List<Integer> tagSlots;

	@Override
	public void onEnable() {
		instance = this;
		pluginUtils = new AlonsoUtils.PluginUtils();
		files = new FileManager(this);
		FileConfiguration config = files.getConfig().get();
		debugMode = config.getBoolean("Debug-mode", false);
		// Order matters: loadSettings fills messages and tagSlots, which loadColors and loadTags
		// read, so both must run after it.
		loadBooks();
		loadSettings(config);
		loadDatabase(config);
		loadColors();
		loadTags(config);
		// Bukkit only lets a plugin send messages on a channel it registered as outgoing.
		getServer().getMessenger().registerOutgoingPluginChannel(this, BungeeUtils.CHANNEL);
		clickListener = new ClickListener(this);
		connectionListener = new ConnectionListener(this);
		// getCommand returns null unless tags is declared in plugin.yml.
		getCommand("tags").setExecutor(this);
		LocalUtils.logp("Loaded " + tagsMap.size() + " tags and " + colorsMap.size() + " colors.");
	}

	@Override
	public void onDisable() {
		// database stays null if onEnable stopped before loadDatabase, so there is nothing to save
		// or close.
		if(database == null) return;
		// Every modified player is saved over one connection before the database is closed.
		try(Connection connection = database.getConnection(false)) {
			for(PlayerData data : dataMap.values()) {
				// Unmodified entries are skipped; an exception ends the loop, leaving later
				// players unsaved, and is only logged.
				if(data.isModified()) connectionListener.savePlayerWithConnection(connection, data);
			}
		}catch(Exception e) {
			LocalUtils.loge("Couldn't save player data: " + e.getMessage());
		}
		// Still runs when saving failed, since the catch lets control fall through to here.
		database.closeConnection(true);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only players have an inventory to open; any other sender gets onlyPlayers.
		if(!(sender instanceof Player)) {
			sender.sendMessage(messages.onlyPlayers);
			return true;
		}
		Player player = (Player) sender;
		PlayerData data = dataMap.get(player.getUniqueId());
		// Without an entry in dataMap the menu can't be built, so the player is told the data
		// isn't loaded.
		if(data == null) {
			player.sendMessage(messages.dataNotLoaded);
			return true;
		}
		// Page 1 with no holder and refresh on, so openTags works out the unlocked tags afresh.
		openTags(player, data, 1, null, true);
		return true;
	}

	/**
	 * Looks up the Vault economy; true when a provider is registered.
	 */
	public boolean setupEconomy() {
		// Without the Vault plugin there is no economy registration to look up.
		if(getServer().getPluginManager().getPlugin("Vault") == null) return false;
		RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
		if(provider == null) return false;
		economy = provider.getProvider();
		// Also false when the registered provider yields null.
		return economy != null;
	}

	private void loadSettings(FileConfiguration config) {
		// Booleans fall back to the defaults given here; the slot options below have none, so a
		// missing slot reads as 0.
		joinDelay = config.getInt("Options.Join-delay", 0);
		parseOutput = config.getBoolean("Options.Parse-output", false);
		closeOnClear = config.getBoolean("Options.Close-on-clear", false);
		closeOnSelect = config.getBoolean("Options.Close-on-select", true);
		closeColorsOnSelect = config.getBoolean("Options.Close-colors-on-select", true);
		closeOnPreviewTag = config.getBoolean("Options.Close-on-preview", false);
		forceStateEnabled = config.getBoolean("Options.Force-state.Enabled", false);
		forcedState = FilterMode.getFilterMode(config.getString("Options.Force-state.State"), FilterMode.ALL);
		previewEnabled = config.getBoolean("Options.Preview.Enabled", true);
		previewIgnorePermission = config.getBoolean("Options.Preview.Ignore-permission", false);
		previewTitleEnabled = config.getBoolean("Options.Preview.Title", true);
		previewChatEnabled = config.getBoolean("Options.Preview.Chat", true);
		tagSlots = config.getIntegerList("Tags-menu.Tag-slots");
		previousSlot = config.getInt("Tags-menu.Previous-item.Slot");
		nextSlot = config.getInt("Tags-menu.Next-item.Slot");
		closeItemEnabled = config.getBoolean("Tags-menu.Close-item.Enabled", true);
		closeSlot = config.getInt("Tags-menu.Close-item.Slot");
		playerSlot = config.getInt("Tags-menu.Player-item.Slot");
		filterSlot = config.getInt("Tags-menu.Filter-item.Slot");
		closeColorsSlot = config.getInt("Colors-menu.Close-item.Slot");
		backToTagsSlot = config.getInt("Colors-menu.Back-item.Slot");
		// A blank or missing close command gives null, meaning no command.
		closeCommand = loadCommand(config.getString("Tags-menu.Close-item.Command", ""));
		closeColorsCommand = loadCommand(config.getString("Colors-menu.Close-item.Command", ""));
		messages = new Messages(config.getConfigurationSection("Messages"));
		permissions = new Permissions();
		permissions.filterPermission = config.getString("Permissions.Filter", "");
		permissions.forceFilterBypassPermission = config.getString("Permissions.Force-filter-bypass", "");
	}

	private CommandData loadCommand(String line) {
		// Null, empty and blank lines give null; for example "  " trims to "" and gives null.
		return line == null || line.trim().isEmpty() ? null : new CommandData(line);
	}

	private void loadDatabase(FileConfiguration config) {
		String type = config.getString("Database.Type", "sqlite");
		// HikariCP pools MySQL or SQLite itself, as Database.Type says.
		hikariEnabled = type.equalsIgnoreCase("hikaricp") || config.getBoolean("Database.HikariCP.Enabled", false);
		if(hikariEnabled) {
			database = new Database().new HikariCP(this);
		}else if(type.equalsIgnoreCase("mysql")) {
			database = new Database().new MySQL(this);
		}else {
			// Any type other than hikaricp or mysql, unknown ones included, ends up as SQLite.
			database = new Database().new SQLite(this);
		}
	}

	/**
	 * Each books/NAME.txt holds the SNBT of one written book, looked up by "[BOOK]name".
	 */
	private void loadBooks() {
		File folder = new File(getDataFolder(), "books");
		// The sample book is copied only when the books folder doesn't exist, so deleting
		// rules.txt from an existing folder doesn't bring it back.
		if(!folder.exists()) saveResource("books/rules.txt", false);
		// The suffix check ignores case, so RULES.TXT is read too; listFiles gives null when the
		// folder can't be listed.
		File[] books = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".txt"));
		if(books == null) return;
		for(File book : books) {
			try {
				// Key example: Rules.TXT lower-cases to rules.txt and becomes rules; the content
				// is read as UTF-8 and trimmed.
				booksMap.put(book.getName().toLowerCase().replace(".txt", ""), new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8).trim());
			}catch(IOException e) {
				LocalUtils.loge("Couldn't read book " + book.getName() + ": " + e.getMessage());
			}
		}
	}

	private void loadColors() {
		ConfigurationSection colors = files.getColors().get();
		// Top-level keys only; a key that isn't a section is skipped.
		for(String key : colors.getKeys(false)) {
			ConfigurationSection section = colors.getConfigurationSection(key);
			if(section == null) continue;
			// Name defaults to the key and the no-permission message to Color-no-permission, which
			// is why messages must already be loaded.
			ColorData colorData = new ColorData(key.toLowerCase(Locale.ROOT), key, section.getString("Color", ""),
					LocalUtils.colorize(section.getString("Name", key)), section.getString("Permission"),
					LocalUtils.colorize(section.getString("No-permission-message", messages.colorNoPermission)),
					buildItem(section.getConfigurationSection("Locked-item"), Collections.emptyMap()),
					buildItem(section.getConfigurationSection("Unlocked-item"), Collections.emptyMap()));
			colorsMap.put(colorData.getColorIdentifier(), colorData);
			// A missing Slot reads as 0.
			colorsSlotsMap.put(section.getInt("Slot"), colorData);
		}
	}

	private void loadTags(FileConfiguration config) {
		// Read once and shared by every tag: the default cost type, the fallback cost type and the
		// cost material.
		String defaultCostType = config.getString("Options.Economy.Default-cost-type", "VAULT");
		CostType fallbackCostType = CostType.getType(config.getString("Options.Economy.Fallback-cost-type", "DISABLED"), CostType.DISABLED);
		Material costMaterial = Material.matchMaterial(config.getString("Options.Economy.Cost-material", "DIAMOND"));
		ConfigurationSection tags = files.getTags().get();
		for(String key : tags.getKeys(false)) {
			ConfigurationSection section = tags.getConfigurationSection(key);
			if(section == null) continue;
			String tag = section.getString("Tag", "");
			String defaultColor = section.getString("Default-color", "&f");
			boolean purchasable = section.getBoolean("Purchasable", false);
			double price = section.getDouble("Price", 0);
			// Only purchasable tags get a currency manager, using the tag's Cost-type or else the
			// default.
			CurrencyManager currencyManager = purchasable ? CurrencyManager.initializeManager(section.getString("Cost-type", defaultCostType), fallbackCostType, costMaterial) : null;
			// The not-enough message is picked by the currency's config key; with no manager it is
			// empty.
			String notEnough = currencyManager == null ? "" : messages.notEnough.get(currencyManager.getType().getConfigKey());
			Map<String, String> placeholders = new HashMap<>();
			// {TAG} shows the tag in its default colour, e.g. "{COLOR}[VIP]" with default "&f"
			// becomes "&f[VIP]" before colourising.
			placeholders.put("{TAG}", LocalUtils.colorize(tag.replace("{COLOR}", defaultColor)));
			placeholders.put("{TAG_NAME}", section.getString("Name", key));
			// String.valueOf on a double, so a price of 100 shows as 100.0.
			placeholders.put("{PRICE}", String.valueOf(price));
			ConfigurationSection lockedItem = section.getConfigurationSection("Locked-item");
			// Unlike colours, the key is not lower-cased; a tag without its own Locked-item uses
			// the shared Tags-menu.Locked-item.
			tagsMap.put(key, new TagData(key, LocalUtils.colorize(section.getString("Name", key)), tag, section.getString("Recognition-title", ""),
					section.getString("Permission"), LocalUtils.colorize(section.getString("No-permission-message", messages.tagNoPermission)),
					notEnough, section.getBoolean("Dyeable", false), defaultColor, purchasable, price, currencyManager,
					loadCommands(section, "Purchase-commands"), loadCommands(section, "Pre-select-commands"), loadCommands(section, "Post-select-commands"),
					buildItem(section.getConfigurationSection("Item"), placeholders),
					buildItem(lockedItem != null ? lockedItem : config.getConfigurationSection("Tags-menu.Locked-item"), placeholders)));
		}
		// Built only after every tag is in tagsMap, in that map's order.
		tagSlotPagesMap = layoutTags(new ArrayList<>(tagsMap.values()));
	}

	private List<CommandData> loadCommands(ConfigurationSection section, String path) {
		List<CommandData> commands = new ArrayList<>();
		// getStringList gives an empty list for a missing path, so a tag without commands gets an
		// empty list rather than null.
		for(String line : section.getStringList(path)) {
			commands.add(new CommandData(line));
		}
		return commands;
	}

	/**
	 * Lays the tags out in order over the tag slots, page after page (pages count from 1).
	 */
	private HashMap<Integer, TreeMap<Integer, TagData>> layoutTags(List<TagData> tags) {
		HashMap<Integer, TreeMap<Integer, TagData>> pages = new HashMap<>();
		// With n tag slots, tag i goes on page i / n + 1 at slot tagSlots[i % n]; with 10 slots,
		// tag 22 lands on page 3 in the third listed slot. n must not be 0 when there are tags, or
		// the division throws; a slot listed twice lets the later tag replace the earlier one on
		// that page.
		for(int i = 0; i < tags.size(); i++) {
			pages.computeIfAbsent(i / tagSlots.size() + 1, page -> new TreeMap<>()).put(tagSlots.get(i % tagSlots.size()), tags.get(i));
		}
		return pages;
	}

	/**
	 * A tag is unlocked when it was purchased, or when it is not for sale and needs no permission
	 * or the player holds it.
	 */
	private boolean isUnlocked(Player player, PlayerData data, TagData tagData) {
		// A purchasable tag unlocks only by purchase, never by permission alone.
		return data.getPurchasedTags().contains(tagData.getTagIdentifier())
				|| (!tagData.isPurchasable() && (!tagData.hasPermission() || player.hasPermission(tagData.getPermission())));
	}

	/**
	 * An item from a section with Material, an optional legacy Data value, Name and Lore.
	 */
	private ItemStack buildItem(ConfigurationSection section, Map<String, String> placeholders) {
		// A null item clears the slot it is set in, so a missing section leaves that slot empty.
		if(section == null) return null;
		Material material = Material.matchMaterial(section.getString("Material", "STONE"));
		// An unknown material falls back to STONE; Data is cast to short as the legacy damage
		// value.
		ItemStack item = new ItemStack(material == null ? Material.STONE : material, 1, (short) section.getInt("Data", 0));
		ItemMeta meta = item.getItemMeta();
		// Materials such as AIR have no meta, so the item comes back without name or lore.
		if(meta == null) return item;
		// Placeholders are replaced before colourising, so their values may carry colour codes
		// too.
		meta.setDisplayName(LocalUtils.colorize(LocalUtils.replace(section.getString("Name", ""), placeholders)));
		List<String> lore = new ArrayList<>();
		for(String line : section.getStringList("Lore")) {
			lore.add(LocalUtils.colorize(LocalUtils.replace(line, placeholders)));
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Opens a page of the tags menu: every tag in all-tags mode, else the player's unlocked ones.
	 * The unlocked pages are worked out anew on refresh or when coming from another menu.
	 */
	public void openTags(Player player, PlayerData data, int page, TagHolder holder, boolean refresh) {
		FileConfiguration config = files.getConfig().get();
		boolean allTagsMode = data.hasAllTagsMode();
		// A forced state overrides the player's own mode unless they hold the bypass permission.
		if(forceStateEnabled && !player.hasPermission(permissions.forceFilterBypassPermission)) {
			allTagsMode = forcedState == FilterMode.ALL;
		}
		HashMap<Integer, TreeMap<Integer, TagData>> unlockedTags;
		// The holder's layout is reused only when not refreshing and the holder is the tags menu
		// (type 0); with no holder or from the colours menu it is rebuilt.
		if(refresh || holder == null || holder.getType() != 0) {
			List<TagData> unlocked = new ArrayList<>();
			for(TagData tagData : tagsMap.values()) {
				if(isUnlocked(player, data, tagData)) unlocked.add(tagData);
			}
			unlockedTags = layoutTags(unlocked);
		}else {
			unlockedTags = holder.getUnlockedTags();
		}
		// The unlocked layout goes into the new holder even in all-tags mode, so a later openTags
		// without refresh can reuse it.
		HashMap<Integer, TreeMap<Integer, TagData>> pages = allTagsMode ? tagSlotPagesMap : unlockedTags;
		int pageCount = Math.max(1, pages.size());
		// Clamped to 1..pageCount: with 3 pages, page 5 opens page 3 and page 0 opens page 1; an
		// empty layout still counts as one page.
		page = Math.max(1, Math.min(page, pageCount));

		TagHolder tagHolder = new TagHolder(0, page, allTagsMode, unlockedTags, null);
		Inventory inventory = Bukkit.createInventory(tagHolder, config.getInt("Tags-menu.Size", 54),
				LocalUtils.colorize(config.getString("Tags-menu.Title", "Tags").replace("{PAGE}", String.valueOf(page)).replace("{PAGES}", String.valueOf(pageCount))));
		// The holder has to point at the inventory it heads, which only exists after
		// createInventory.
		tagHolder.setInventory(inventory);
		// An empty layout has no page 1, so no tag items are set.
		if(pages.containsKey(page)) {
			for(Map.Entry<Integer, TagData> entry : pages.get(page).entrySet()) {
				TagData tagData = entry.getValue();
				// In all-tags mode locked tags show their locked item; a reused cached layout is
				// still checked per tag.
				inventory.setItem(entry.getKey(), isUnlocked(player, data, tagData) ? tagData.getItem() : tagData.getLockedItem());
			}
		}
		Map<String, String> placeholders = new HashMap<>();
		// {TAG} is the parsed current tag, or the No-tag text when none is enabled.
		placeholders.put("{TAG}", data.hasEnabledTag() ? data.getParsedCurrentTag() : config.getString("Tags-menu.Player-item.No-tag", "none"));
		placeholders.put("{MODE}", config.getString(allTagsMode ? "Tags-menu.Filter-item.Mode-all" : "Tags-menu.Filter-item.Mode-unlocked", ""));
		placeholders.put("{PLAYER}", player.getName());
		// Control items are set after the tags, so one sharing a slot with a tag replaces it.
		inventory.setItem(previousSlot, buildItem(config.getConfigurationSection("Tags-menu.Previous-item"), placeholders));
		inventory.setItem(nextSlot, buildItem(config.getConfigurationSection("Tags-menu.Next-item"), placeholders));
		if(closeItemEnabled) inventory.setItem(closeSlot, buildItem(config.getConfigurationSection("Tags-menu.Close-item"), placeholders));
		inventory.setItem(playerSlot, buildItem(config.getConfigurationSection("Tags-menu.Player-item"), placeholders));
		inventory.setItem(filterSlot, buildItem(config.getConfigurationSection("Tags-menu.Filter-item"), placeholders));
		player.openInventory(inventory);
	}

	/**
	 * Opens the colours menu of a dyeable tag: a colour whose permission the player lacks shows its
	 * locked item.
	 */
	public void openColors(Player player, TagData tagData) {
		FileConfiguration config = files.getConfig().get();
		// Type 1 holder: page 1, no mode or layout, and the tag being dyed.
		TagHolder holder = new TagHolder(1, 1, false, null, tagData);
		Inventory inventory = Bukkit.createInventory(holder, config.getInt("Colors-menu.Size", 27),
				LocalUtils.colorize(config.getString("Colors-menu.Title", "Colors").replace("{TAG_NAME}", tagData.getTagName())));
		holder.setInventory(inventory);
		// Every slotted colour is shown; the lock check uses the colour's own permission.
		for(Map.Entry<Integer, ColorData> entry : colorsSlotsMap.entrySet()) {
			ColorData colorData = entry.getValue();
			inventory.setItem(entry.getKey(), LocalUtils.hasPermission(player, colorData.getPermission()) ? colorData.getUnlockedItem() : colorData.getLockedItem());
		}
		// Set after the colours, so these replace a colour on the same slot.
		inventory.setItem(closeColorsSlot, buildItem(config.getConfigurationSection("Colors-menu.Close-item"), Collections.emptyMap()));
		inventory.setItem(backToTagsSlot, buildItem(config.getConfigurationSection("Colors-menu.Back-item"), Collections.emptyMap()));
		player.openInventory(inventory);
	}

	public static AlonsoTags getInstance() {
		return instance;
	}

	public AlonsoUtils.PluginUtils getPluginUtils() {
		return pluginUtils;
	}

	public FileManager getFiles() {
		return files;
	}

	public Database.Data getDatabase() {
		return database;
	}

	public ConcurrentHashMap<UUID, PlayerData> getDataMap() {
		return dataMap;
	}

	public LinkedHashMap<String, TagData> getTagsMap() {
		return tagsMap;
	}

	public HashMap<String, ColorData> getColorsMap() {
		return colorsMap;
	}

	public HashMap<Integer, ColorData> getColorsSlotsMap() {
		return colorsSlotsMap;
	}

	public HashMap<Integer, TreeMap<Integer, TagData>> getTagSlotPagesMap() {
		return tagSlotPagesMap;
	}

	/**
	 * The player-facing messages of config.yml, colourised.
	 */
	public static class Messages {
		public String tagCleared, tagNotSelected, filterNoPermission, alreadySelected, previewNoPermissionForTag, tagPurchased,
				errorPurchasing, currencyNotAvailable, tagSelected, previewTitle, previewSubtitle, tagNoPermission, colorNoPermission,
				onlyPlayers, dataNotLoaded;
		public List<String> previewChat = new ArrayList<>();
		/** By CostType config key; "{COST}" stands for the price. */
		public HashMap<String, String> notEnough = new HashMap<>();

		public Messages(ConfigurationSection section) {
			tagCleared = get(section, "Tag-cleared");
			tagNotSelected = get(section, "Tag-not-selected");
			filterNoPermission = get(section, "Filter-no-permission");
			alreadySelected = get(section, "Already-selected");
			previewNoPermissionForTag = get(section, "Preview-no-permission");
			tagPurchased = get(section, "Tag-purchased");
			errorPurchasing = get(section, "Error-purchasing");
			currencyNotAvailable = get(section, "Currency-not-available");
			tagSelected = get(section, "Tag-selected");
			previewTitle = get(section, "Preview-title");
			previewSubtitle = get(section, "Preview-subtitle");
			tagNoPermission = get(section, "Tag-no-permission");
			colorNoPermission = get(section, "Color-no-permission");
			onlyPlayers = get(section, "Only-players");
			dataNotLoaded = get(section, "Data-not-loaded");
			for(String line : section.getStringList("Preview-chat")) {
				previewChat.add(LocalUtils.colorize(line));
			}
			// One entry per CostType, read from Not-enough.<key>, so every cost type has a
			// message, if only an empty one.
			for(CostType type : CostType.values()) {
				notEnough.put(type.getConfigKey(), get(section, "Not-enough." + type.getConfigKey()));
			}
		}

		/**
		 * A missing path gives "", colourised.
		 */
		private static String get(ConfigurationSection section, String path) {
			return LocalUtils.colorize(section.getString(path, ""));
		}
	}

	/**
	 * Permission nodes read in loadSettings; each defaults to "" when absent.
	 */
	public static class Permissions {
		public String filterPermission, forceFilterBypassPermission;
	}
}
