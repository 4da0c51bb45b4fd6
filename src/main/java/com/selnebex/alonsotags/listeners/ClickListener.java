/*
 * Handles clicks inside this plugin's tag and colour menus: paging, closing, clearing the current
 * tag, toggling the unlocked-tags filter, previewing, buying and selecting tags, and picking a
 * colour for dyeable tags. The constructor registers the listener and loads the optional sounds
 * from the config. onClick then routes each click by the holder's menu type and the raw slot
 * against slot numbers held on the plugin. State changes go through the shared PlayerData, which
 * is flagged with markModified. Other plugins can veto a selection or purchase by cancelling the
 * TagSelectEvent or TagPurchaseEvent, which is fired before anything changes.
 */
package com.selnebex.alonsotags.listeners;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.api.events.TagPurchaseEvent;
import com.selnebex.alonsotags.api.events.TagSelectEvent;
import com.selnebex.alonsotags.others.ColorData;
import com.selnebex.alonsotags.others.CommandData;
import com.selnebex.alonsotags.others.PlayerData;
import com.selnebex.alonsotags.others.TagData;
import com.selnebex.alonsotags.others.TagHolder;
import com.selnebex.alonsotags.others.sounds.BukkitSoundCategoryData;
import com.selnebex.alonsotags.others.sounds.BukkitSoundNoCategoryData;
import com.selnebex.alonsotags.others.sounds.CustomSoundCategoryData;
import com.selnebex.alonsotags.others.sounds.CustomSoundNoCategoryData;
import com.selnebex.alonsotags.others.sounds.SoundData;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ClickListener implements Listener {
	private AlonsoTags plugin;
	/**
	 * Menu-type codes compared with TagHolder.getType(); 0 is the tags menu and 1 the colours
	 * menu, and any other type gets no handling beyond the cancel.
	 */
	private int tagsType = 0;
	private int colorsType = 1;
	
	/**
	 * Each sound field is null when its config entry is missing, "none" or unparsable, and every
	 * play site null-checks it, so null simply means silence.
	 */
	private SoundData previousTagsPageSound = null;
	private SoundData nextTagsPageSound = null;
	private SoundData closeTagsSound = null;
	private SoundData resetTagSuccessSound = null;
	private SoundData resetTagFailSound = null;
	private SoundData unlockedTagsModeOnSound = null;
	private SoundData unlockedTagsModeOffSound = null;
	private SoundData unlockedTagsNoPermissionSound = null;
	
	// TAGS
	private SoundData alreadySelectedTagSound = null;
	
	private SoundData previewNoPermissionSound = null;
	private SoundData tagNoPermissionSound = null;
	private SoundData tagCurrencyNotAvailableSound = null;
	private SoundData tagNotEnoughMoneySound = null;
	private SoundData tagErrorPurchasingSound = null;
	private SoundData tagPurchasedSound = null;
	private SoundData openToSelectColorSound = null;
	private SoundData previewNoPermissionForTagSound = null;
	private SoundData tagSelectedSound = null;
	private SoundData tagPreviewSound = null;
	
	// COLORS
	private SoundData colorsBackToTagsSound = null;
	private SoundData colorNoPermissionSound = null;
	private SoundData colorSelectedSound = null;
	private SoundData closeColorsSound = null;
	
	public ClickListener(AlonsoTags plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		// Runs after registration, but both happen inside the constructor, so the sound fields are
		// filled before the constructor returns.
		reloadMessages();
	}
	
	/**
	 * Rebuilds every sound from Options.Premium.Sounds. If that section is absent, nothing is
	 * touched: the fields keep their old values, which are null on first load. A missing key
	 * inside the section falls back to "none", so it becomes null.
	 */
	public void reloadMessages() {
		ConfigurationSection soundSection = plugin.getFiles().getConfig().get().getConfigurationSection("Options.Premium.Sounds");
		if(soundSection!=null) {
			// Tags menu - sounds
			previousTagsPageSound = loadSoundData(soundSection.getString("Tags-menu.Previous-page", "none"));
			nextTagsPageSound = loadSoundData(soundSection.getString("Tags-menu.Next-page", "none"));
			closeTagsSound = loadSoundData(soundSection.getString("Tags-menu.Close-tags", "none"));
			resetTagSuccessSound = loadSoundData(soundSection.getString("Tags-menu.Reset-tag-success", "none"));
			resetTagFailSound = loadSoundData(soundSection.getString("Tags-menu.Reset-tag-fail", "none"));
			unlockedTagsModeOnSound = loadSoundData(soundSection.getString("Tags-menu.Unlocked-tags-mode-on", "none"));
			unlockedTagsModeOffSound = loadSoundData(soundSection.getString("Tags-menu.Unlocked-tags-mode-off", "none"));
			unlockedTagsNoPermissionSound = loadSoundData(soundSection.getString("Tags-menu.Unlocked-tags-no-permission", "none"));
			
			// Tags
			alreadySelectedTagSound = loadSoundData(soundSection.getString("Tags-menu.Already-selected", "none"));
			previewNoPermissionSound = loadSoundData(soundSection.getString("Tags-menu.Preview-no-permission", "none"));
			tagNoPermissionSound = loadSoundData(soundSection.getString("Tags-menu.Tag-no-permission", "none"));
			tagCurrencyNotAvailableSound = loadSoundData(soundSection.getString("Tags-menu.Currency-not-available", "none"));
			tagNotEnoughMoneySound = loadSoundData(soundSection.getString("Tags-menu.Not-enough-money", "none"));
			tagErrorPurchasingSound = loadSoundData(soundSection.getString("Tags-menu.Error-purchasing", "none"));
			tagPurchasedSound = loadSoundData(soundSection.getString("Tags-menu.Purchased", "none"));
			openToSelectColorSound = loadSoundData(soundSection.getString("Tags-menu.Open-to-select-color", "none"));
			previewNoPermissionForTagSound = loadSoundData(soundSection.getString("Tags-menu.Preview-no-permission-for-tag", "none"));
			tagSelectedSound = loadSoundData(soundSection.getString("Tags-menu.Selected", "none"));
			tagPreviewSound = loadSoundData(soundSection.getString("Tags-menu.Preview", "none"));
			
			// Colors
			colorsBackToTagsSound = loadSoundData(soundSection.getString("Colors-menu.Back-to-tags", "none"));
			colorNoPermissionSound = loadSoundData(soundSection.getString("Colors-menu.Color-no-permission", "none"));
			colorSelectedSound = loadSoundData(soundSection.getString("Colors-menu.Selected", "none"));
			closeColorsSound = loadSoundData(soundSection.getString("Colors-menu.Close-colors", "none"));
		}
	}
	
	/**
	 * Parses "sound[,volume[,pitch[,category]]]". For example, "custom=my.sound,0.5,2" gives
	 * identifier "my.sound", volume 0.5, pitch 2 and no category, so the result is a
	 * CustomSoundNoCategoryData. Returns null for null or "none", and for a first token that
	 * LocalUtils.getSound cannot resolve when it lacks the custom= prefix.
	 */
	private SoundData loadSoundData(String in){
		SoundData data = null;
		if(in!=null && !in.equalsIgnoreCase("none")){
			Sound sound = null;
			String customIdentifier = null;
			float volume = 1.0f;
			float pitch = 1.0f;
			SoundCategory category = null;
			
			// The split does not trim, and split always returns at least one element, so the
			// length>=1 check always passes.
			String[] split = in.split(",");
			if(split.length>=1){
				// The prefix test ignores case, and substring(7) drops exactly the seven
				// characters of "custom=", keeping the identifier's own casing.
				if(split[0].toLowerCase(Locale.ROOT).startsWith("custom=")){
					customIdentifier = split[0].substring(7);
				}else{
					sound = LocalUtils.getSound(split[0]);
				}
				if(split.length>=2){
					// An unparsable volume or pitch is silently ignored and keeps its default of
					// 1.0.
					try{volume = Float.parseFloat(split[1]);}catch(Throwable ignored) {}
					if(split.length>=3) {
						try{pitch = Float.parseFloat(split[2]);}catch(Throwable ignored) {}
						if(split.length>=4) {
							// The category is read only when the server supports sound categories.
							// valueOf needs the exact enum constant name with no surrounding
							// spaces, or the category stays null.
							if(LocalUtils.isSoundCategoryAvailable()) {
								try{category = SoundCategory.valueOf(split[3]);}catch(Throwable ignored) {}
							}
						}
					}
				}
			}
			
			/*
			 * Bukkit Sound
			 */
			if(sound!=null){
				// A resolved Bukkit sound takes priority; the custom identifier is only consulted
				// when sound is null, and the two are mutually exclusive anyway.
				if(category==null) {
					data = new BukkitSoundNoCategoryData(sound, volume, pitch);
				}else {
					data = new BukkitSoundCategoryData(sound, category, volume, pitch);
				}
				return data;
			}
			
			/*
			 * Custom Sound
			 */
			if(customIdentifier!=null){
				if(category==null) {
					data = new CustomSoundNoCategoryData(customIdentifier, volume, pitch);
				}else {
					data = new CustomSoundCategoryData(customIdentifier, category, volume, pitch);
				}
				return data;
			}
		}
		return data;
	}
	
	/**
	 * Cancels every click in a TagHolder inventory so items can never be moved out of the menus.
	 * The raw slot is then tested in a fixed order, so if two configured slots coincide, the
	 * earlier branch wins.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(e.getInventory().getHolder() instanceof TagHolder) {
			e.setCancelled(true);
			// A viewer with no entry in the data map gets the menu closed instead of handled,
			// because every branch below reads their PlayerData.
			if(plugin.getDataMap().containsKey(e.getWhoClicked().getUniqueId())) {
				TagHolder holder = (TagHolder)e.getInventory().getHolder();
				
				if(holder.getType()==tagsType) { // Tags menu
					if(e.getRawSlot() == plugin.previousSlot) {
						// Pages are numbered from 1, so the previous button does nothing on page
						// 1.
						if(holder.getPage()<=1) return;
						PlayerData data = plugin.getDataMap().get(e.getWhoClicked().getUniqueId());
						Player player = (Player) e.getWhoClicked();
						plugin.openTags(player, data, holder.getPage() - 1, holder, false);
						if(previousTagsPageSound!=null) previousTagsPageSound.playSound(player);
					}else if(e.getRawSlot() == plugin.nextSlot) {
						// The last page number equals the size of the page map in use: the
						// plugin-wide map in all-tags mode, otherwise the holder's map of unlocked
						// tags. With 3 pages, a click on page 3 returns without reopening.
						if(holder.getPage()>=(holder.hasAllTagsMode()?plugin.getTagSlotPagesMap().size():holder.getUnlockedTags().size())) return;
						PlayerData data = plugin.getDataMap().get(e.getWhoClicked().getUniqueId());
						Player player = (Player) e.getWhoClicked();
						plugin.openTags(player, data, holder.getPage() + 1, holder, false);
						if(nextTagsPageSound!=null) nextTagsPageSound.playSound(player);
					}else if(plugin.closeItemEnabled && e.getRawSlot()==plugin.closeSlot) { // Close item
						Player player = (Player) e.getWhoClicked();
						player.closeInventory();
						if(closeTagsSound!=null) closeTagsSound.playSound(player);
						if (plugin.closeCommand!=null) plugin.closeCommand.performCommand(player);
					}else if(e.getRawSlot() == plugin.playerSlot){
						PlayerData data = plugin.getDataMap().get(e.getWhoClicked().getUniqueId());
						Player player = (Player) e.getWhoClicked();
						if (data.hasEnabledTag()) {
							TagSelectEvent tagSelectEvent = new TagSelectEvent(player, data.getEnabledTag(),
									null, TagSelectEvent.Reason.PLAYER, false, null);
							Bukkit.getPluginManager().callEvent(tagSelectEvent);
							if (tagSelectEvent.isCancelled())
								return;
							// Enabled tag and current tag are nulled, but the recognition title is
							// set to an empty string rather than null.
							data.setEnabledTag(null);
							data.setCurrentTag(null);						
							data.setCurrentRecognitionTitle("");
							data.markModified();
							player.sendMessage(plugin.messages.tagCleared);
							if(resetTagSuccessSound!=null) resetTagSuccessSound.playSound(player);
							// Success and failure share the same ending: close or reopen the
							// current page, depending on closeOnClear.
							if(plugin.closeOnClear) {
								player.closeInventory();
							}else {
								plugin.openTags(player, data, holder.getPage(), holder, false);
							}
						}else {
							player.sendMessage(plugin.messages.tagNotSelected);
							if(resetTagFailSound!=null) resetTagFailSound.playSound(player);
							if(plugin.closeOnClear) {
								player.closeInventory();
							}else {
								plugin.openTags(player, data, holder.getPage(), holder, false);
							}
						}
					}else if(e.getRawSlot() == plugin.filterSlot) { // Unlocked tags
						Player player = (Player) e.getWhoClicked();
						// When the filter state is forced, players without the bypass permission
						// get no response at all. Leaving all-tags mode needs the filter
						// permission, while switching back to all tags does not.
						if(!plugin.forceStateEnabled || player.hasPermission(plugin.permissions.forceFilterBypassPermission)) {
							PlayerData data = plugin.getDataMap().get(player.getUniqueId());
							if(data.hasAllTagsMode()) {
								if (LocalUtils.hasPermission(player, plugin.permissions.filterPermission)) {
									data.setAllTagsMode(false);
									if(unlockedTagsModeOnSound!=null) unlockedTagsModeOnSound.playSound(player);
								}else {
									player.sendMessage(plugin.messages.filterNoPermission);
									if(unlockedTagsNoPermissionSound!=null) unlockedTagsNoPermissionSound.playSound(player);
									return;
								}
							}else {
								data.setAllTagsMode(true);
								if(unlockedTagsModeOffSound!=null) unlockedTagsModeOffSound.playSound(player);
							}
							// Only reached after a mode change, because the no-permission case
							// returns early; the page is reopened with the new mode.
							plugin.openTags(player, data, holder.getPage(), holder, true);
						}
					}else if(holder.hasAllTagsMode()?
							plugin.getTagSlotPagesMap().containsKey(holder.getPage()):
								holder.getUnlockedTags().containsKey(holder.getPage())) {
						// Tags are looked up by page and then by raw slot. A page with no entry,
						// or an empty slot on it, ends the click with no effect.
						TreeMap<Integer, TagData> slots = holder.hasAllTagsMode()?
								plugin.getTagSlotPagesMap().get(holder.getPage()):
									holder.getUnlockedTags().get(holder.getPage());
						
						if(slots.containsKey(e.getRawSlot())) {
							TagData tagData = slots.get(e.getRawSlot());
							PlayerData data = plugin.getDataMap().get(e.getWhoClicked().getUniqueId());
							Player player = (Player) e.getWhoClicked();
							
							// Re-clicking the selected tag is refused only for non-dyeable tags; a
							// dyeable one may be picked again to change its colour.
							if(data.hasEnabledTag() && data.getEnabledTag().equalsIgnoreCase(tagData.getTagIdentifier()) &&
									!tagData.isDyeable()) {
								player.sendMessage(plugin.messages.alreadySelected);
								if(alreadySelectedTagSound!=null) alreadySelectedTagSound.playSound(player);
								return;
							}else if(!data.getPurchasedTags().contains(tagData.getTagIdentifier())) {
								if(tagData.isPurchasable()) {
									// A right click previews before any purchase, permission or
									// money check. previewIgnorePermission lets players preview
									// tags they cannot use.
									if(plugin.previewEnabled && e.getClick()==ClickType.RIGHT) {
										if (!tagData.hasPermission() || player.hasPermission(tagData.getPermission()) || plugin.previewIgnorePermission) {
											sendPreviewToPlayer(player, tagData, null);
										} else {
											player.sendMessage(plugin.messages.previewNoPermissionForTag);
											if(previewNoPermissionSound!=null) previewNoPermissionSound.playSound(player);
										}
										return;
									}
									
									if (!tagData.hasPermission() || player.hasPermission(tagData.getPermission())) {
										if (tagData.getCurrencyManager() != null) {
											// Purchase order: tag permission, currency manager
											// present, balance check, then the cancellable
											// purchase event, and only then the withdrawal. A
											// failed withdraw after the event reports an error and
											// selects nothing.
											if (tagData.getCurrencyManager().hasEnough(player, tagData.getPrice())) {
												TagPurchaseEvent tagPurchaseEvent = new TagPurchaseEvent(player, tagData.getTagIdentifier(), tagData.getPrice(),
														TagPurchaseEvent.Reason.PLAYER);
												Bukkit.getPluginManager().callEvent(tagPurchaseEvent);
												if (tagPurchaseEvent.isCancelled())
													return;
												if (tagData.getCurrencyManager().withdraw(player, tagData.getPrice())) {
													// The purchase message shows the tag in its default
													// colour. When parseOutput is set, PlaceholderAPI
													// values are filled in before colour codes are
													// applied.
													final String finalTag = tagData.getTag().replace("{COLOR}", tagData.getDefaultColor());
													final String parsedFinalTag = LocalUtils.colorize(plugin.parseOutput?LocalUtils.setPlaceholders(player, finalTag):finalTag);
													player.sendMessage(plugin.messages.tagPurchased
															.replace("{TAG}", parsedFinalTag)
															.replace("{PRICE}", String.valueOf(tagData.getPrice()))
															.replace("{TAG_NAME}", tagData.getTagName()));
													if(tagPurchasedSound!=null) tagPurchasedSound.playSound(player);
													// Ownership is recorded only after a successful
													// withdraw, and the method does not return here. The
													// same click then continues into selection, so
													// buying also equips the tag or opens its colour
													// menu.
													data.getPurchasedTags().add(tagData.getTagIdentifier());
													data.markModified();
													if(!tagData.getPurchaseCommands().isEmpty()) {
														// Placeholders for the purchase commands: {TAG}
														// holds the same parsed, coloured text shown in the
														// chat message, and {PRICE} holds the price as text.
														final HashMap<String, String> placeholders = new HashMap<String, String>() {{
															put("{TAG}", parsedFinalTag);
															put("{TAG_IDENTIFIER}", tagData.getTagIdentifier());
															put("{PRICE}", String.valueOf(tagData.getPrice()));
														}};
														
														for(CommandData command : tagData.getPurchaseCommands()) {
															command.performCommand(player, placeholders);
														}
													}
												} else {
													player.sendMessage(plugin.messages.errorPurchasing);
													if(tagErrorPurchasingSound!=null) tagErrorPurchasingSound.playSound(player);
													return;
												}
											} else {
												// The cost goes into the tag's own not-enough-money
												// message through {COST}, not {PRICE}.
												player.sendMessage(tagData.getNotEnoughMoneyMessage().replace("{COST}", String.valueOf(tagData.getPrice())));
												if(tagNotEnoughMoneySound!=null) tagNotEnoughMoneySound.playSound(player);
												return;
											}
										} else {
											player.sendMessage(plugin.messages.currencyNotAvailable);
											if(tagCurrencyNotAvailableSound!=null) tagCurrencyNotAvailableSound.playSound(player);
											return;
										}
									} else {
										player.sendMessage(tagData.getNoPermissionMessage());
										if(tagNoPermissionSound!=null) tagNoPermissionSound.playSound(player);
										return;
									}
								}else {
									// Non-purchasable tags need only their permission, if they set
									// one; the same check applies to already purchased tags below.
									if(plugin.previewEnabled && e.getClick()==ClickType.RIGHT) {
										if (!tagData.hasPermission() || player.hasPermission(tagData.getPermission()) || plugin.previewIgnorePermission) {
											sendPreviewToPlayer(player, tagData, null);
										} else {
											player.sendMessage(plugin.messages.previewNoPermissionForTag);
											if(previewNoPermissionForTagSound!=null) previewNoPermissionForTagSound.playSound(player);
										}
										return;
									}else if (tagData.hasPermission() && !player.hasPermission(tagData.getPermission())) {
										player.sendMessage(tagData.getNoPermissionMessage());
										if(tagNoPermissionSound!=null) tagNoPermissionSound.playSound(player);
										return;
									}
								}
							}else {
								// Owning a tag does not bypass its permission; a bought tag whose
								// permission was lost is refused here.
								if(plugin.previewEnabled && e.getClick()==ClickType.RIGHT) {
									if (!tagData.hasPermission() || player.hasPermission(tagData.getPermission()) || plugin.previewIgnorePermission) {
										sendPreviewToPlayer(player, tagData, null);
									} else {
										player.sendMessage(plugin.messages.previewNoPermissionForTag);
										if(previewNoPermissionForTagSound!=null) previewNoPermissionForTagSound.playSound(player);
									}
									return;
								}else if (tagData.hasPermission() && !player.hasPermission(tagData.getPermission())) {
									player.sendMessage(tagData.getNoPermissionMessage());
									if(tagNoPermissionSound!=null) tagNoPermissionSound.playSound(player);
									return;
								}
							}
							
							// Non-dyeable tags are selected at once. Dyeable ones only open the
							// colour menu, and selection happens on the colour click.
							if(!tagData.isDyeable()) {
								
								// Fire TagSelectEvent event
								TagSelectEvent tagSelectEvent = new TagSelectEvent(player, data.getEnabledTag(),
										tagData.getTagIdentifier(), TagSelectEvent.Reason.PLAYER, false, "default");
								Bukkit.getPluginManager().callEvent(tagSelectEvent);
								if (tagSelectEvent.isCancelled())
									return;
								
								// The event is fired before pre-select commands and data changes,
								// so a cancelled selection runs no commands. Pre-select commands
								// receive the raw tag text, while post-select commands receive the
								// parsed tag.
								if(!tagData.getPreSelectCommands().isEmpty()) {
									for(CommandData command : tagData.getPreSelectCommands()) {
										command.performCommand(player, tagData, tagData.getTag());
									}
								}
								data.setEnabledTag(tagData.getTagIdentifier());
								data.setCurrentTag(tagData.getTag());
								data.setCurrentRecognitionTitle(tagData.getRecognitionTitle());
								// A non-dyeable selection resets the colour to the "default"
								// identifier and clears the stored colour string.
								data.setEnabledColor("default");
								data.setCurrentColor("");
								data.markModified();
								if(tagSelectedSound!=null) tagSelectedSound.playSound(player);
								// getParsedCurrentTag is read after the data is updated, so the
								// message and post-select commands show the new tag.
								final String parsedCurrentTag = data.getParsedCurrentTag();
								player.sendMessage(plugin.messages.tagSelected.replace("{TAG}", parsedCurrentTag));
								if(!tagData.getPostSelectCommands().isEmpty()) {
									for(CommandData command : tagData.getPostSelectCommands()) {
										command.performCommand(player, tagData, parsedCurrentTag);
									}
								}
								// With closeOnSelect off, the current page is reopened to reflect
								// the new selection.
								if(plugin.closeOnSelect) {
									player.closeInventory();
								}else {
									plugin.openTags(player, data, holder.getPage(), holder, true);
								}
							}else {
								// openColors receives the TagData; the colour-menu branch later
								// reads it back through holder.getTagData().
								if(openToSelectColorSound!=null) openToSelectColorSound.playSound(player);
								plugin.openColors(player, tagData);
							}
						}
					}
				}else if(holder.getType()==colorsType) { // Colors menu
					// Colour menu: the close slot runs the optional close-colours command, and
					// back-to-tags always reopens tags at page 1, not the page the player came
					// from.
					if(e.getRawSlot()==plugin.closeColorsSlot) {
						Player player = (Player) e.getWhoClicked();
						player.closeInventory();
						if(closeColorsSound!=null) closeColorsSound.playSound(player);
						if(plugin.closeColorsCommand!=null) plugin.closeColorsCommand.performCommand(player);
						return;
					}else if(e.getRawSlot()==plugin.backToTagsSlot) {
						Player player = (Player) e.getWhoClicked();
						if(colorsBackToTagsSound!=null) colorsBackToTagsSound.playSound(player);
						plugin.openTags(player, plugin.getDataMap().get(player.getUniqueId()), 1, holder, false);
						return;
					}else if(plugin.getColorsSlotsMap().containsKey(e.getRawSlot())) {
						Player player = (Player) e.getWhoClicked();
						// The colour slots come from one plugin-wide map, so the same
						// slot-to-colour layout serves every dyeable tag. The tag's own permission
						// and purchase were already checked in the tags menu before openColors.
						ColorData colorData = plugin.getColorsSlotsMap().get(e.getRawSlot());
						TagData tagData = holder.getTagData();
						
						// A right click previews the tag in the clicked colour, with the same
						// bypass flag as for tags; permission is checked against the colour, not
						// the tag.
						if(plugin.previewEnabled && e.getClick()==ClickType.RIGHT) {
							if (!colorData.hasPermission() || player.hasPermission(colorData.getPermission()) || plugin.previewIgnorePermission) {
								sendPreviewToPlayer(player, tagData, colorData);
							} else {
								player.sendMessage(plugin.messages.previewNoPermissionForTag);
								if(previewNoPermissionForTagSound!=null) previewNoPermissionForTagSound.playSound(player);
							}
							return;
						}else if (colorData.hasPermission() && !player.hasPermission(colorData.getPermission())) {
							player.sendMessage(colorData.getNoPermissionMessage());
							if(colorNoPermissionSound!=null) colorNoPermissionSound.playSound(player);
							return;
						}
						
						// The event's dyed flag is true and it carries the colour identifier, so
						// listeners can tell a colour pick from a plain tag selection.
						PlayerData data = plugin.getDataMap().get(player.getUniqueId());
						
						// Fire TagSelectEvent event
						TagSelectEvent tagSelectEvent = new TagSelectEvent(player, data.getEnabledTag(),
								tagData.getTagIdentifier(), TagSelectEvent.Reason.PLAYER, true, colorData.getColorIdentifier());
						Bukkit.getPluginManager().callEvent(tagSelectEvent);
						if (tagSelectEvent.isCancelled())
							return;
						
						// {COLOR} is substituted into both the tag and the recognition title. The
						// default colour entry uses the tag's own default colour string; any other
						// uses the colour's string. For example, a tag "[{COLOR}VIP]" with colour
						// "&b" becomes "[&bVIP]".
						String finalTag = tagData.getTag();
						String finalRecognitionTitle = tagData.getRecognitionTitle();
						
						if(colorData.isDefaultColor()) {
							finalTag = tagData.getTag().replace("{COLOR}", tagData.getDefaultColor());
							finalRecognitionTitle = tagData.getRecognitionTitle().replace("{COLOR}", tagData.getDefaultColor());
							// Pre-select commands run after the event and before the data changes,
							// and they already see the coloured tag.
							if(!tagData.getPreSelectCommands().isEmpty()) {
								for(CommandData command : tagData.getPreSelectCommands()) {
									command.performCommand(player, tagData, finalTag);
								}
							}
							data.setEnabledTag(tagData.getTagIdentifier());
							data.setEnabledColor(colorData.getColorIdentifier());
							data.setCurrentColor(tagData.getDefaultColor());
						}else {
							finalTag = tagData.getTag().replace("{COLOR}", colorData.getColor());
							finalRecognitionTitle = tagData.getRecognitionTitle().replace("{COLOR}", colorData.getColor());
							if(!tagData.getPreSelectCommands().isEmpty()) {
								for(CommandData command : tagData.getPreSelectCommands()) {
									command.performCommand(player, tagData, finalTag);
								}
							}
							data.setEnabledTag(tagData.getTagIdentifier());
							data.setEnabledColor(colorData.getColorIdentifier());
							data.setCurrentColor(colorData.getColor());
						}
						// The stored tag already has the colour applied, unlike the non-dyeable
						// path, which stores the tag text unchanged.
						data.setCurrentTag(finalTag);
						data.setCurrentRecognitionTitle(finalRecognitionTitle);
						data.markModified();
						if(colorSelectedSound!=null) colorSelectedSound.playSound(player);
						// The parsed tag is read after the update so the message and post-select
						// commands use the newly coloured tag.
						final String parsedCurrentTag = data.getParsedCurrentTag();
						player.sendMessage(plugin.messages.tagSelected.replace("{TAG}", parsedCurrentTag));
						if(!tagData.getPostSelectCommands().isEmpty()) {
							for(CommandData command : tagData.getPostSelectCommands()) {
								command.performCommand(player, tagData, parsedCurrentTag);
							}
						}
						// With closeColorsOnSelect off, the colour menu simply stays open; it is
						// not reopened.
						if(plugin.closeColorsOnSelect) {player.closeInventory();}
					}
				}
			}else {
				e.getWhoClicked().closeInventory();
			}
		}
	}
	
	/**
	 * Runs msg through PlaceholderAPI only when papi is true, otherwise returns it unchanged.
	 */
	private String parse(boolean papi, Player player, String msg) {
		return papi?PlaceholderAPI.setPlaceholders(player, msg):msg;
	}
	
	/**
	 * Shows a tag as a title and/or chat lines, optionally in a colour; colorData is null from the
	 * tags menu. The preview sound plays first, whichever outputs are enabled.
	 */
	private void sendPreviewToPlayer(Player player, TagData tagData, ColorData colorData) {
		if(tagPreviewSound!=null) tagPreviewSound.playSound(player);
		
		// Both previews come from TagData, which receives the colour or null.
		final String tag = tagData.getPreview(colorData);
		final String recognitionTitle = tagData.getRecognitionTitlePreview(colorData);
		
		// Title and subtitle get {PLAYER}, {TAG} and {RECOGNITION-TITLE} replaced first, then
		// PlaceholderAPI values when that plugin is available.
		if (plugin.previewTitleEnabled) {
			if(plugin.getPluginUtils().isPlaceholderApiSupported()) {
				LocalUtils.sendTitle(player,
						PlaceholderAPI.setPlaceholders(player,
								plugin.messages.previewTitle
								.replace("{PLAYER}", player.getName())
								.replace("{TAG}", tag)
								.replace("{RECOGNITION-TITLE}", recognitionTitle)),
						PlaceholderAPI.setPlaceholders(player,
								plugin.messages.previewSubtitle
								.replace("{PLAYER}", player.getName())
								.replace("{TAG}", tag)
								.replace("{RECOGNITION-TITLE}", recognitionTitle)),
						15, 30, 15);
			}else {
				LocalUtils.sendTitle(player,
						plugin.messages.previewTitle
						.replace("{PLAYER}", player.getName())
						.replace("{TAG}", tag)
						.replace("{RECOGNITION-TITLE}", recognitionTitle),
						plugin.messages.previewSubtitle
						.replace("{PLAYER}", player.getName())
						.replace("{TAG}", tag)
						.replace("{RECOGNITION-TITLE}", recognitionTitle),
						15, 30, 15);
			}
		}
		// Chat lines that mention the recognition title are skipped when the tag has none, so no
		// line is left with an empty gap. In the PlaceholderAPI branch, {RECOGNITION-TITLE} is
		// replaced after placeholders are applied.
		if(plugin.previewChatEnabled) {
			if(plugin.getPluginUtils().isPlaceholderApiSupported()) {
				for(String msg : plugin.messages.previewChat) {
					if(msg.contains("{RECOGNITION-TITLE}") && recognitionTitle.isEmpty())
						continue;
					player.sendMessage(PlaceholderAPI.setPlaceholders(player,
							msg
							.replace("{PLAYER}", player.getName())
							.replace("{TAG}", tag))
							.replace("{RECOGNITION-TITLE}", recognitionTitle));
				}
			}else {
				for(String msg : plugin.messages.previewChat) {
					if(msg.contains("{RECOGNITION-TITLE}") && recognitionTitle.isEmpty())
						continue;
					player.sendMessage(msg
							.replace("{PLAYER}", player.getName())
							.replace("{TAG}", tag)
							.replace("{RECOGNITION-TITLE}", recognitionTitle));
				}
			}
		}
		
		// Closing happens after the messages are sent, and it closes whichever menu the preview
		// came from.
		if (plugin.closeOnPreviewTag)
			player.closeInventory();
	}
}
