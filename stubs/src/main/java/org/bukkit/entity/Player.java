// Stand-in for the Bukkit API's Player: records and prints what a real server would send the client.
package org.bukkit.entity;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    // What the client received, raw, in order (nothing while offline).
    public final List<String> messages = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    /** The subtitle sent with titles.get(i). */
    public final List<String> subtitles = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    /** "SOUND [CATEGORY] volume pitch". */
    public final List<String> sounds = new ArrayList<>();
    /** The SNBT text of each book opened ("" when it has none). */
    public final List<String> books = new ArrayList<>();
    public final List<Map.Entry<String, byte[]>> pluginMessages = new ArrayList<>();
    public final List<String> menus = new ArrayList<>();
    /** Each command line the player ran (no slash). */
    public final List<String> commands = new ArrayList<>();
    public final Set<String> permissions = new HashSet<>();

    private final StandInServer server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView;
    private final Spigot spigot = new Spigot();
    private InventoryView openView;
    private boolean online;
    private boolean playedBefore;
    private boolean op;
    private int level;

    public Player(StandInServer server, String name) {
        // The id is always the offline-mode id of the name, as an offline-mode server gives it,
        // whereas online-mode servers use the account's id.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                new Location(server.getWorld(), 0.5, 64, 0.5));
        this.server = server;
        this.name = name;
        this.craftingView = new InventoryView(this, new Inventory(this, 5, "Crafting"), inventory);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    /** Stand-in only: going offline closes the menu and marks played-before. */
    public void setOnline(boolean nowOnline) {
        if (online && !nowOnline) {
            openView = null;
            playedBefore = true;
        }
        online = nowOnline;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public void givePermission(String node) {
        permissions.add(node.toLowerCase(Locale.ROOT));
    }

    /** A granted node, else the default a plugin.yml declares for it (true/false/op/not op); undeclared: op. */
    @Override
    public boolean hasPermission(String node) {
        if (node == null) {
            throw new IllegalArgumentException("Permission name cannot be null");
        }
        if (permissions.contains(node.toLowerCase(Locale.ROOT))) {
            return true;
        }
        String def = server.getPermissionDefault(node);
        if (def == null || def.equals("op")) {
            return op;
        }
        return def.equals("true") || (def.equals("not op") || def.equals("!op")) && !op;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int newLevel) {
        level = newLevel;
    }

    @Override
    public void sendMessage(String message) {
        deliver(messages, "message", message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // fadeIn, stay and fadeOut are ignored, whereas Bukkit sends them to the client as the
        // title's timings.
        if (online) {
            titles.add(title == null ? "" : title);
            subtitles.add(subtitle == null ? "" : subtitle);
            show("title", titles.get(titles.size() - 1) + " | " + subtitles.get(subtitles.size() - 1));
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sound(location, sound == null ? null : sound.name(), "", volume, pitch);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        sound(location, sound == null ? null : sound.name(), category, volume, pitch);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        sound(location, sound, "", volume, pitch);
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        sound(location, sound, category, volume, pitch);
    }

    private void sound(Location location, String sound, Object category, float volume, float pitch) {
        if (location != null && sound != null && category != null) {
            deliver(sounds, "sound", sound + (category.equals("") ? "" : " " + category) + " " + volume + " " + pitch);
        }
    }

    public void openBook(ItemStack book) {
        if (book == null || book.getType() != Material.WRITTEN_BOOK) {
            throw new IllegalArgumentException("Book must be Material.WRITTEN_BOOK");
        }
        deliver(books, "book", book.getNbt() == null ? "" : book.getNbt());
    }

    /** Needs the channel registered; BungeeCord messages print as their UTF strings. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException(source.getName() + " is not registered to send on channel " + channel);
        }
        // There is no size check here, whereas Bukkit rejects an over-large message with
        // MessageTooLargeException.
        if (online) {
            pluginMessages.add(new AbstractMap.SimpleImmutableEntry<>(channel, message.clone()));
            StringBuilder text = new StringBuilder();
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
                while (channel.equals("BungeeCord") && in.available() > 0) {
                    text.append(text.length() == 0 ? "" : " | ").append(in.readUTF());
                }
            } catch (IOException e) {
                text.append(" (and bytes that are no UTF string)");
            }
            show("plugin message " + channel, text.length() > 0 ? text.toString() : message.length + " bytes");
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
        // The stand-in client always sees the inventory as it is.
    }

    /** Shows the menu (title, then each non-empty slot); null while offline. */
    @Override
    public InventoryView openInventory(Inventory menu) {
        if (!online) {
            return null;
        }
        // A menu already open is simply replaced, with no close step and no InventoryCloseEvent,
        // which Bukkit fires for the old view.
        openView = new InventoryView(this, menu, inventory);
        menus.add(menu.getTitle());
        show("opens menu", menu.getTitle() + " (" + menu.getSize() + " slots)");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            if (menu.getItem(slot) != null) {
                show("  slot " + slot, menu.getItem(slot).toString());
            }
        }
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            // No InventoryCloseEvent is fired, unlike Bukkit.
            show("closes menu", openView.getTitle());
            openView = null;
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    public InventoryView getOpenMenu() {
        return openView;
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    public void chat(String message) {
        // Commands and chat go straight to the server with no chat or command-preprocess events,
        // which Bukkit's chat fires.
        if (message.startsWith("/")) {
            performCommand(message.substring(1));
        } else {
            server.broadcastMessage("<" + name + "> " + message);
        }
    }

    public void clearReceived() {
        for (List<?> list : Arrays.asList(messages, titles, subtitles, actionBars, sounds, books, pluginMessages,
                menus, commands)) {
            list.clear();
        }
    }

    private void deliver(List<String> list, String kind, String text) {
        if (online) {
            list.add(text);
            show(kind, text);
        }
    }

    private void show(String kind, String text) {
        server.print("[" + name + "] " + kind + ": " + text);
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) {
                deliver(actionBars, "action bar", text);
            } else {
                Player.this.sendMessage(text);
            }
        }
    }
}
