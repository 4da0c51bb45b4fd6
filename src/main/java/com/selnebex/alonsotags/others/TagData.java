package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.economy.CurrencyManager;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * One configured tag. The tag text and recognition title are kept as written, "{COLOR}" included;
 * a null currency manager on a purchasable tag means its currency is not available.
 */
public class TagData {

	/**
	 * The tag id, the tags-file key as written.
	 */
	private String tagIdentifier;
	private String tagName;
	/**
	 * The raw text; "{COLOR}" is filled only on preview, and only for dyeable tags.
	 */
	private String tag;
	private String recognitionTitle;
	private String permission;
	private String noPermissionMessage;
	private String notEnoughMoneyMessage;
	private boolean dyeable;
	private String defaultColor;
	private boolean purchasable;
	private double price;
	private CurrencyManager currencyManager;
	/**
	 * Run at purchase, before selection and after selection. Never null here, though they may be
	 * empty.
	 */
	private List<CommandData> purchaseCommands, preSelectCommands, postSelectCommands;
	/**
	 * The items shown in the tags menu when the tag is unlocked and when it is locked.
	 */
	private ItemStack item, lockedItem;

	public TagData(String tagIdentifier, String tagName, String tag, String recognitionTitle, String permission, String noPermissionMessage,
			String notEnoughMoneyMessage, boolean dyeable, String defaultColor, boolean purchasable, double price, CurrencyManager currencyManager,
			List<CommandData> purchaseCommands, List<CommandData> preSelectCommands, List<CommandData> postSelectCommands,
			ItemStack item, ItemStack lockedItem) {
		this.tagIdentifier = tagIdentifier;
		this.tagName = tagName;
		this.tag = tag;
		this.recognitionTitle = recognitionTitle;
		this.permission = permission;
		this.noPermissionMessage = noPermissionMessage;
		this.notEnoughMoneyMessage = notEnoughMoneyMessage;
		this.dyeable = dyeable;
		this.defaultColor = defaultColor;
		this.purchasable = purchasable;
		this.price = price;
		this.currencyManager = currencyManager;
		this.purchaseCommands = purchaseCommands;
		this.preSelectCommands = preSelectCommands;
		this.postSelectCommands = postSelectCommands;
		this.item = item;
		this.lockedItem = lockedItem;
	}

	public String getTagIdentifier() {
		return tagIdentifier;
	}

	public String getTagName() {
		return tagName;
	}

	public String getTag() {
		return tag;
	}

	public String getRecognitionTitle() {
		return recognitionTitle;
	}

	/**
	 * A null permission means anyone may use the tag.
	 */
	public boolean hasPermission() {
		return permission != null;
	}

	public String getPermission() {
		return permission;
	}

	public String getNoPermissionMessage() {
		return noPermissionMessage;
	}

	/**
	 * The message of this tag's currency; "{COST}" stands for the price.
	 */
	public String getNotEnoughMoneyMessage() {
		return notEnoughMoneyMessage;
	}

	public boolean isDyeable() {
		return dyeable;
	}

	public String getDefaultColor() {
		return defaultColor;
	}

	public boolean isPurchasable() {
		return purchasable;
	}

	public double getPrice() {
		return price;
	}

	public CurrencyManager getCurrencyManager() {
		return currencyManager;
	}

	public List<CommandData> getPurchaseCommands() {
		return purchaseCommands;
	}

	public List<CommandData> getPreSelectCommands() {
		return preSelectCommands;
	}

	public List<CommandData> getPostSelectCommands() {
		return postSelectCommands;
	}

	public ItemStack getItem() {
		return item;
	}

	public ItemStack getLockedItem() {
		return lockedItem;
	}

	/**
	 * The tag as the colour would make it once selected (null or the default colour: the tag's own
	 * default colour), colourised.
	 */
	public String getPreview(ColorData colorData) {
		return fillColor(tag, colorData);
	}

	/**
	 * Same colour rule as getPreview, applied to the recognition title.
	 */
	public String getRecognitionTitlePreview(ColorData colorData) {
		return fillColor(recognitionTitle, colorData);
	}

	private String fillColor(String text, ColorData colorData) {
		if(dyeable) {
			// A non-dyeable tag keeps "{COLOR}" as written. For example, "{COLOR}[VIP]" with a
			// colour of "&c" gives "&c[VIP]", and with null gives the default colour.
			text = text.replace("{COLOR}", colorData == null || colorData.isDefaultColor() ? defaultColor : colorData.getColor());
		}
		return LocalUtils.colorize(text);
	}
}
