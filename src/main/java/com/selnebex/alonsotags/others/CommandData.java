/*
 * Parses one configured action string into a typed, ready-to-run action, then carries it out for a
 * player on request. A constructor trims the text and settles the action type and connection type.
 * It then calls process(), which copies type-specific settings into fields: sound name, volume,
 * pitch and category; title and subtitle; book text; or firework effects, power and delay. Either
 * performCommand overload first filters on new versus returning player, then fills placeholders
 * into the stored text and dispatches on the type. The two dispatchers share every branch and
 * differ only in how placeholders are resolved.
 */
package com.selnebex.alonsotags.others;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.enums.CommandType;
import com.selnebex.alonsotags.utils.AlonsoUtils;
import com.selnebex.alonsotags.utils.BungeeUtils;
import com.selnebex.alonsotags.utils.LocalUtils;
import com.selnebex.alonsotags.utils.ProtocolLibUtils;

import de.tr7zw.nbtapi.NBTContainer;
import de.tr7zw.nbtapi.NBTItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * No field is written after the constructor returns, so one instance can be performed any number
 * of times, for different players, with the same parsed settings.
 */
public class CommandData {

    /**
     * Read once per instance. Its debugMode flag gates the extra logging, and its booksMap
     * supplies the text for BOOK actions.
     */
    private AlonsoTags plugin = AlonsoTags.getInstance();
    /**
     * command holds the action body with any connection and type prefix already removed. title and
     * subtitle start empty, so a title body without a separator sends an empty subtitle.
     */
    private String command,title="",subtitle="";
    private CommandType commandType;
    /**
     * Stays null unless the type is one of the three plain sound types, and only those branches of
     * performCommand read it.
     */
    private Sound sound = null;
    /**
     * One effect for each firework segment that is neither power nor delay; all of them go onto a
     * single rocket.
     */
    private List<FireworkEffect> fireWorkEffects = new ArrayList<>();
    /**
     * Defaults used when a sound body omits its second or third comma part or when that part does
     * not parse as a float.
     */
    private float volume=1.0f,pitch=1.0f;
    private CommandType.ConnectionType connectionType;
    private String bookData = null;
    /**
     * Power starts at 1 and is clamped to 0–20. Delay is in server ticks, starts at 5 and is
     * clamped to 0–100, where 0 makes the rocket detonate at once.
     */
    private int power = 1,delay=5;
    /**
     * Raw sound name handed as a string to playSound, so names outside the Sound enum can be
     * played.
     */
    private String customSound = null;
    private SoundCategory soundCategory;
    /**
     * Becomes true only after SoundCategory.valueOf succeeds. performCommand checks it before
     * using soundCategory, which stays null otherwise.
     */
    private boolean soundCategorySpecified = false;

    /**
     * Builds from a body whose types are already known. A null command type becomes PLAYER. The
     * connection type is stored as given, and a null one passes both checks in performCommand, so
     * the action runs for every player.
     */
    public CommandData(String command,CommandType commandType,CommandType.ConnectionType connectionType) {
        command = command.trim();
        this.command = command;
        this.commandType = commandType == null ? CommandType.PLAYER : commandType;
        this.connectionType = connectionType;
        // The result only picks which debug line is logged; the instance is kept and usable even
        // when process returns false.
        boolean result = process();
        if(result) {
            if(plugin.debugMode) {
                LocalUtils.logp("Successfully loaded command '"+command+"&r&7' with type '"+this.commandType.name()+"'!");
            }
        }else {
            if(plugin.debugMode) {
                LocalUtils.logp("Couldn't load command '"+command+"&r&7' with type '"+this.commandType.name()+"'!");
            }
        }
    }

    /**
     * Fills the type-specific fields from command and reports success. Only a BOOK whose text
     * cannot be found returns false; every other type returns true, including types with nothing
     * to parse.
     */
    private boolean process() {
        if(this.commandType == CommandType.SOUND_BROADCAST || this.commandType == CommandType.SOUND || 
           this.commandType == CommandType.SOUND_WORLD_BROADCAST) {
            // Layout is name, volume, pitch, separated by commas. "NAME, 0.5, 2" gives volume 0.5
            // and pitch 2.0. "NAME,loud" keeps volume 1.0 because the parse error is swallowed. A
            // third part is only read when a second exists.
            String[] soundStuff = command.split(",");
            // The name is trimmed and handed to LocalUtils.getSound together with the sound of the
            // Sounds.LEVEL_UP entry.
            this.sound = LocalUtils.getSound(soundStuff[0].trim(), Sounds.LEVEL_UP.getSound());
            if(soundStuff.length >= 2) {
                try {
                    this.volume = Float.parseFloat(soundStuff[1].trim());
                }catch (Throwable ignored) {}
                if(soundStuff.length >= 3) {
                    try {
                        this.pitch = Float.parseFloat(soundStuff[2].trim());
                    }catch (Throwable ignored) {}
                }
            }
            return true;
        }else if(this.commandType == CommandType.CUSTOM_SOUND_BROADCAST || this.commandType == CommandType.CUSTOM_SOUND || 
                 this.commandType == CommandType.CUSTOM_SOUND_WORLD_BROADCAST) {
                // Same layout as plain sounds, plus an optional fourth part naming a
                // SoundCategory. The name and category are not trimmed here, so "name, 1, 1,
                // MASTER" hands " MASTER" to valueOf. That throws, the error is swallowed, and the
                // category stays unspecified; write the category with no space after the comma.
                String[] customSoundStuff = command.split(",");
                this.customSound = customSoundStuff[0];
                if(customSoundStuff.length >= 2) {
                    try {
                        this.volume = Float.parseFloat(customSoundStuff[1].trim());
                    }catch (Throwable ignored) {}
                    if(customSoundStuff.length >= 3) {
                        try {
                            this.pitch = Float.parseFloat(customSoundStuff[2].trim());
                        }catch (Throwable ignored) {}
                        if(customSoundStuff.length >= 4) {
                            // The category is only parsed where LocalUtils reports SoundCategory
                            // support; elsewhere the fourth part is ignored.
                            if(LocalUtils.isSoundCategoryAvailable()) {
                                try {
                                    this.soundCategory = SoundCategory.valueOf(customSoundStuff[3]);
                                    this.soundCategorySpecified = true;
                                }catch (Throwable ignored) {}
                            }
                        }
                    }
                }
                return true;
        }else if(this.commandType == CommandType.TITLE || this.commandType == CommandType.TITLE_BROADCAST || 
                 this.commandType == CommandType.TITLE_WORLD_BROADCAST) {
            // Splits on <SEPARATOR> in any letter case. "Hi<separator>There" gives title "Hi" and
            // subtitle "There". Any third part is ignored. "Hi<SEPARATOR>" yields one part because
            // split drops the trailing empty string, so the subtitle stays empty.
            String[] titleParts = command.split("(?i)<SEPARATOR>");
            this.title = titleParts[0];
            if(titleParts.length >= 2) {
                this.subtitle = titleParts[1];
            }
            return true;
        }else if(this.commandType == CommandType.BOOK) {
            // The lookup key is lowercased and has ".txt" removed, so a body of "Welcome.TXT"
            // looks up "welcome".
            this.bookData = plugin.booksMap.get(command.toLowerCase().replace(".txt", ""));
            // A missing book makes bookData null; performCommand then skips the BOOK branch
            // silently.
            return this.bookData != null;
        }else if(this.commandType == CommandType.FIREWORK) {
            // Segments are split on '|'. Each one is power=N, delay=N or an effect spec, in any
            // order. For example, "power=3|BALL:a:b:yes:trail|delay=250" gives power 3, delay 100
            // after clamping, and one effect.
            for(String firework : command.split("\\|")) {
                // The pattern accepts digits only, so "power=-1" does not match and is read as an
                // effect spec instead. A value too large for int, such as power=99999999999,
                // matches the pattern, but valueOf throws and power resets to 1.
                if(firework.matches("(?i)^power=\\d+$")) {
                    try {
                        int newPower = Integer.valueOf(firework.replaceAll("(?i)^power=", ""));
                        newPower = Math.max(0, newPower);
                        this.power = Math.min(20, newPower);
                    }catch (Throwable e) {
                        this.power = 1;
                    }
                }else if(firework.matches("(?i)^delay=\\d+$")) {
                    try {
                        int newDelay = Integer.valueOf(firework.replaceAll("(?i)^delay=", ""));
                        newDelay = Math.max(0, newDelay);
                        this.delay = Math.min(100, newDelay);
                    }catch (Throwable e) {
                        this.delay = 1;
                    }
                }else {
                    FireworkEffect.Builder builder = FireworkEffect.builder();
                    FireworkEffect.Type effectType = null;
                    Color primaryColor = null, fadeColor = null;
                    boolean flicker = false, trail = false;
                    // The spec is TYPE:primary:fade:flicker:trail, and every part after the type
                    // is optional. Parts are read by position, so giving a fade color requires a
                    // primary color before it.
                    String[] fireworkValue = firework.split(":");
                    if(fireworkValue.length >= 1) {
                        try {
                            // valueOf is case-sensitive, so the type must match the enum constant
                            // exactly. An unknown name leaves effectType null, and CREEPER is used
                            // below.
                            effectType = FireworkEffect.Type.valueOf(fireworkValue[0]);
                        }catch (Throwable ignored) {}
                        if(fireworkValue.length >= 2) {
                            primaryColor = LocalUtils.getColor(fireworkValue[1]);
                            if(fireworkValue.length >= 3) {
                                try {
                                    fadeColor = LocalUtils.getColor(fireworkValue[2]);
                                }catch (Throwable ignored) {}
                                if(fireworkValue.length >= 4) {
                                    // Flicker and trail accept "true", "yes" or their own name in
                                    // any case; any other word means false.
                                    flicker = fireworkValue[3].equalsIgnoreCase("true") || 
                                              fireworkValue[3].equalsIgnoreCase("yes") 
                                              || fireworkValue[3].equalsIgnoreCase("flicker");
                                    if(fireworkValue.length >= 5) {
                                        trail = fireworkValue[4].equalsIgnoreCase("true") || 
                                                fireworkValue[4].equalsIgnoreCase("yes") || fireworkValue[4].equalsIgnoreCase("trail");
                                    }
                                }
                            }
                        }
                    }

                    // Defaults fill any gap. "STAR" alone gives a white star with a white fade, no
                    // flicker and no trail; "nonsense" gives the same but as a CREEPER shape.
                    if(effectType != null) {
                        builder.with(effectType);
                    }else {
                        builder.with(FireworkEffect.Type.CREEPER);
                    }
                    if(primaryColor != null) {
                        builder.withColor(primaryColor);
                    }else {
                        builder.withColor(Color.WHITE);
                    }

                    if(fadeColor != null) {
                        builder.withFade(fadeColor);
                    }else {
                        builder.withFade(Color.WHITE);
                    }
                    builder.flicker(flicker);
                    builder.trail(trail);

                    this.fireWorkEffects.add(builder.build());
                    if(plugin.debugMode) {
                        LocalUtils.logp("Type: "+(effectType == null ? effectType : effectType.name())+" | "+
                                "Color: "+(primaryColor == null ? primaryColor : primaryColor.asRGB())+" | "+
                                "Fade color:"+(fadeColor == null ? fadeColor : fadeColor.asRGB())+" | "+
                                "Flicker: "+flicker+" | "+
                                "Trail: "+trail);
                    }

                    if(plugin.debugMode) {
                        LocalUtils.logp("Successfully built firework("+builder.build().toString()+").");
                    }
                }
            }
            // This count is logged whether or not debug mode is on.
            LocalUtils.logp("Successfully loaded "+this.fireWorkEffects.size()+" effects for fireworks!");
            return true;
        }
        // Types with nothing to parse (commands, chat, messages, action bars, JSON and proxy
        // actions) keep command unchanged.
        return true;
    }

    /**
     * Reads a connection prefix first, then a type prefix from what remains. Each prefix is
     * removed by cutting as many leading characters as its getToRemove() text has. Missing
     * prefixes default to NORMAL and PLAYER.
     */
    public CommandData(String command) {
        command = command.trim();
        this.command = command;
        this.connectionType = CommandType.ConnectionType.getFromCommand(command);
        // The cut counts characters from the front of the string, so it relies on the detected
        // prefix being at the very start.
        this.command = this.connectionType == null ? this.command : command.substring(this.connectionType.getToRemove().length());
        this.connectionType = this.connectionType == null ? CommandType.ConnectionType.NORMAL : this.connectionType;
        this.commandType = CommandType.getFromCommand(this.command);
        // Nothing is trimmed after this cut, so any space between the type prefix and the body
        // stays in command.
        this.command = this.commandType == null ? this.command : this.command.substring(this.commandType.getToRemove().length());
        this.commandType = this.commandType == null ? CommandType.PLAYER : this.commandType;
        boolean result = process();
        if(result) {
            if(plugin.debugMode){
                LocalUtils.logp("Successfully loaded command '"+this.command+"&r&7' with type '"+this.commandType.name()+"'!");
            }
        }else {
            if(plugin.debugMode) {
                LocalUtils.logp("Couldn't load command '"+this.command+"&r&7' with type '"+this.commandType.name()+"'!");
            }
        }
    }

    /**
     * Runs with no tag context, so {TAG_IDENTIFIER}, {TAG_NAME} and {FINAL_TAG} are left in the
     * text as written.
     */
    public void performCommand(@Nonnull Player player){
        performCommand(player,null,null);
    }

    /**
     * tagData and finalTag only feed setPlaceholders; either may be null, and the placeholders it
     * would fill are then left as written.
     */
    public void performCommand(@Nonnull Player player,TagData tagData,String finalTag){
        // A player who has played before skips FIRST_JOIN actions, and a new player skips
        // KNOWN_PLAYER actions. Any other connection type, null included, runs for both.
        if(player.hasPlayedBefore()) {
            if (this.connectionType == CommandType.ConnectionType.FIRST_JOIN)
                return;
        }else {
            if (this.connectionType == CommandType.ConnectionType.KNOWN_PLAYER)
                return;
        }
        switch (this.commandType) {
            case PLAYER:
                // Bukkit's performCommand takes the command text without a leading slash.
                player.performCommand(setPlaceholders(player, this.command, tagData, finalTag));
                break;
            // A player who is not op is made op only for this one command. Op is removed again on
            // both the normal path and the exception path. A player who is already op runs the
            // command unchanged and keeps op status.
            case OP:{
                String command = setPlaceholders(player, this.command, tagData, finalTag);
                if(!player.isOp()) {
                    player.setOp(true);
                    try {
                        player.performCommand(command);
                        player.setOp(false);
                    }catch(Throwable throwable){
                        player.setOp(false);
                        LocalUtils.logp("Error running '"+command+"' as OP! Removing OP..");
                        throwable.printStackTrace();
                    }
                } else {
                    player.performCommand(command);
                }
            }break;
            case CONSOLE:
                // Runs with console permissions, but placeholders still resolve against the
                // triggering player.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), setPlaceholders(player,this.command,tagData,finalTag));
                break;
            case MESSAGE:
                // Colorizing happens after placeholder filling, so color codes that come in
                // through placeholder values are also applied.
                player.sendMessage(LocalUtils.colorize(setPlaceholders(player,this.command,tagData,finalTag)));
                break;
            case CHAT:
                player.chat(setPlaceholders(player,this.command,tagData,finalTag));
                break;
            case MESSAGE_BROADCAST:
                Bukkit.broadcastMessage(LocalUtils.colorize(setPlaceholders(player,this.command,tagData,finalTag)));
                break;
            case MESSAGE_WORLD_BROADCAST:
                // The text is resolved once for the triggering player, and that same string goes
                // to everyone in the player's world.
                String message = LocalUtils.colorize(setPlaceholders(player, this.command, tagData, finalTag));
                for(Player p : player.getWorld().getPlayers()) {
                    p.sendMessage(message);
                }
                break;
            case SOUND:
                // Each listener hears the sound at their own location, using the volume and pitch
                // parsed in process.
                player.playSound(player.getLocation(), this.sound, this.volume, this.pitch);
                break;
            case SOUND_BROADCAST:
                for(Player p : Bukkit.getOnlinePlayers()) {
                    p.playSound(p.getLocation(), this.sound, this.volume, this.pitch);
                }
                break;
            case SOUND_WORLD_BROADCAST:
                for(Player p : player.getWorld().getPlayers()) {
                    p.playSound(p.getLocation(), this.sound, this.volume, this.pitch);
                }
                break;
            case CUSTOM_SOUND:
                // The overload with a category is used only when the server supports SoundCategory
                // and a category was parsed; otherwise the overload without one is called.
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    player.playSound(player.getLocation(), this.customSound, 
                            this.soundCategory, this.volume, this.pitch);
                }else {
                    player.playSound(player.getLocation(), this.customSound, this.volume, this.pitch);
                }
                break;
            case CUSTOM_SOUND_BROADCAST:
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    for(Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.soundCategory, this.volume, this.pitch);
                    }
                }else {
                    for(Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.volume, this.pitch);
                    }
                }
                break;
            case CUSTOM_SOUND_WORLD_BROADCAST:
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    for(Player p : player.getWorld().getPlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.soundCategory, this.volume, this.pitch);
                    }
                }else {
                    for(Player p : player.getWorld().getPlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.volume, this.pitch);
                    }
                }
                break;
            case TITLE:
                // In every title variant, title and subtitle are resolved for the triggering
                // player even when shown to others.
                LocalUtils.sendTitle(player,setPlaceholders(player,this.title,tagData,finalTag), setPlaceholders(player,this.subtitle,tagData,finalTag));
                break;
            case TITLE_BROADCAST:
                LocalUtils.sendTitle(Bukkit.getOnlinePlayers(),setPlaceholders(player,this.title,tagData,finalTag), setPlaceholders(player,this.subtitle,tagData,finalTag));
                break;
            case TITLE_WORLD_BROADCAST:
                LocalUtils.sendTitle(player.getWorld().getPlayers(),setPlaceholders(player,this.title,tagData,finalTag), setPlaceholders(player,this.subtitle,tagData,finalTag));
                break;
            case BUNGEE_CONSOLE: {
                // When the proxy channel is unavailable, the action is skipped, with a note logged
                // only in debug mode.
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    // The payload is four strings in fixed order: plugin name, action name, player
                    // name, resolved text. A DataInputStream on the receiving side must read them
                    // back with readUTF in the same order.
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_CONSOLE");
                    out.writeUTF(player.getName());
                    // writeUTF throws for a string whose modified UTF-8 form exceeds 65535 bytes;
                    // that exception is caught below and reported only in debug mode.
                    out.writeUTF(setPlaceholders(player, this.command, tagData, finalTag));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_CONSOLE. Debug mode is enabled: "+e.getMessage());
                    }
                }
                // The message is sent through the triggering player's connection.
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case BUNGEE_PLAYER_CHAT:
            {
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_PLAYER_CHAT");
                    out.writeUTF(player.getName());
                    out.writeUTF(setPlaceholders(player, this.command, tagData, finalTag));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_PLAYER_CHAT. Debug mode is enabled: "+e.getMessage());
                    }
                }
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case BUNGEE_PLAYER_COMMAND:
            {
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_PLAYER_COMMAND");
                    out.writeUTF(player.getName());
                    out.writeUTF(setPlaceholders(player, this.command, tagData, finalTag));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_PLAYER_COMMAND. Debug mode is enabled: "+e.getMessage());
                    }
                }
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case ACTION_BAR:
                // Action bars also take the plugin instance, and the text is resolved once for the
                // triggering player.
                LocalUtils.sendActionBar(plugin,player,setPlaceholders(player,this.command,tagData,finalTag));
                break;
            case ACTION_BAR_BROADCAST:
                LocalUtils.sendActionBar(plugin,Bukkit.getOnlinePlayers(),setPlaceholders(player,this.command,tagData,finalTag));
                break;
            case ACTION_BAR_WORLD_BROADCAST:
                LocalUtils.sendActionBar(plugin,player.getWorld().getPlayers(),setPlaceholders(player,this.command,tagData,finalTag));
                break;
            case FIREWORK:
                // Spawned one block above the player's feet. getLocation returns a new Location,
                // so add() does not move the player.
                Firework firework = player.getWorld().spawn(player.getLocation().add(0,1,0), Firework.class);
                FireworkMeta fireworkMeta = firework.getFireworkMeta();
                fireworkMeta.addEffects(this.fireWorkEffects);
                // Power comes from the power=N segment, or 1 when none was given.
                fireworkMeta.setPower(this.power);
                firework.setFireworkMeta(fireworkMeta);
                // A delay of 0 explodes the rocket on the spot; otherwise it flies for delay ticks
                // before the scheduled detonation.
                if(this.delay == 0) {
                    firework.detonate();
                }else {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // The rocket may already have exploded by itself or been removed before
                        // the task runs, so it is checked first.
                        if(!firework.isDead() && firework.isValid()) {
                            firework.detonate();
                        }
                    },delay);
                }
                break;
            case JSON:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                // JSON text is only sent when ProtocolLib support is present; otherwise the action
                // does nothing.
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(player,setPlaceholders(player,command,tagData,finalTag));
                }
                break;
            case JSON_BROADCAST:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(setPlaceholders(player,command,tagData,finalTag));
                }
                break;
            case JSON_WORLD_BROADCAST:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(player.getWorld().getPlayers(),setPlaceholders(player,command,tagData,finalTag));
                }
                break;
            case BOOK:
                // Needs NBT-API support and text loaded by process; if either is missing, nothing
                // happens.
                if(AlonsoUtils.PluginUtils.hasNbtApiSupport()) {
                    if(this.bookData != null) {
                        try {
                            ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
                            NBTItem nbtItem = new NBTItem(book,true);
                            // The book text is placeholder-filled first and then parsed as an NBT
                            // string, which is merged into a fresh written book, so placeholders
                            // can appear anywhere in that string.
                            nbtItem.mergeCompound(new NBTContainer(setPlaceholders(player,this.bookData,tagData,finalTag)));
                            // openBook reports false when the book could not be shown, and only
                            // that case is logged here.
                            if(!LocalUtils.openBook(player, book)) {
                                LocalUtils.logp("Custom book couldn't be sent, make sure you have required dependencies. " +
                                        "Join our discord server for support!");
                            }
                        }catch (Throwable throwable) {
                            if(plugin.debugMode) {
                                LocalUtils.logp("Error creating custom book! You are reading the next stacktrace because debug mode is enabled.");
                                throwable.printStackTrace();
                            }else {
                                LocalUtils.logp("Error creating custom book! Error: "+throwable.getMessage());
                            }
                        }
                    }
                }
                break;
        }
    }



    /**
     * Same filter and dispatch as the other overload, but placeholders come from
     * LocalUtils.setPlaceholders with the caller's map instead of this class's fixed set. A change
     * to one branch has to be mirrored in the other overload.
     */
    public void performCommand(@Nonnull Player player, HashMap<String,String> placeholdersMap){
        if(player.hasPlayedBefore()) {
            if (this.connectionType == CommandType.ConnectionType.FIRST_JOIN)
                return;
        }else {
            if (this.connectionType == CommandType.ConnectionType.KNOWN_PLAYER)
                return;
        }
        switch (this.commandType) {
            case PLAYER:
                player.performCommand(LocalUtils.setPlaceholders(player, this.command, placeholdersMap));
                break;
            case OP:{
                // As in the other overload, op is granted only when missing and is always removed
                // again afterwards.
                String command = LocalUtils.setPlaceholders(player, this.command, placeholdersMap);
                if(!player.isOp()) {
                    player.setOp(true);
                    try {
                        player.performCommand(command);
                        player.setOp(false);
                    }catch(Throwable throwable){
                        player.setOp(false);
                        LocalUtils.logp("Error running '"+command+"' as OP! Removing OP..");
                        throwable.printStackTrace();
                    }
                } else {
                    player.performCommand(command);
                }
            }break;
            case CONSOLE:
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), LocalUtils.setPlaceholders(player,this.command,placeholdersMap));
                break;
            case MESSAGE:
                player.sendMessage(LocalUtils.colorize(LocalUtils.setPlaceholders(player,this.command,placeholdersMap)));
                break;
            case CHAT:
                player.chat(LocalUtils.setPlaceholders(player,this.command,placeholdersMap));
                break;
            case MESSAGE_BROADCAST:
                Bukkit.broadcastMessage(LocalUtils.colorize(LocalUtils.setPlaceholders(player,this.command,placeholdersMap)));
                break;
            case MESSAGE_WORLD_BROADCAST:
                // Resolved once for the triggering player, then sent to everyone in that player's
                // world.
                String message = LocalUtils.colorize(LocalUtils.setPlaceholders(player, this.command, placeholdersMap));
                for(Player p : player.getWorld().getPlayers()) {
                    p.sendMessage(message);
                }
                break;
            case SOUND:
                player.playSound(player.getLocation(), this.sound, this.volume, this.pitch);
                break;
            case SOUND_BROADCAST:
                for(Player p : Bukkit.getOnlinePlayers()) {
                    p.playSound(p.getLocation(), this.sound, this.volume, this.pitch);
                }
                break;
            case SOUND_WORLD_BROADCAST:
                for(Player p : player.getWorld().getPlayers()) {
                    p.playSound(p.getLocation(), this.sound, this.volume, this.pitch);
                }
                break;
            case CUSTOM_SOUND:
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    player.playSound(player.getLocation(), this.customSound, 
                                        this.soundCategory, this.volume, this.pitch);
                }else {
                    player.playSound(player.getLocation(), this.customSound, this.volume, this.pitch);
                }
                break;
            case CUSTOM_SOUND_BROADCAST:
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    for(Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.soundCategory, this.volume, this.pitch);
                    }
                }else {
                    for(Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.volume, this.pitch);
                    }
                }
                break;
            case CUSTOM_SOUND_WORLD_BROADCAST:
                if(LocalUtils.isSoundCategoryAvailable() && this.soundCategorySpecified) {
                    for(Player p : player.getWorld().getPlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.soundCategory, this.volume, this.pitch);
                    }
                }else {
                    for(Player p : player.getWorld().getPlayers()) {
                        p.playSound(p.getLocation(), this.customSound, this.volume, this.pitch);
                    }
                }
                break;
            case TITLE:
                LocalUtils.sendTitle(player,LocalUtils.setPlaceholders(player,this.title,placeholdersMap), LocalUtils.setPlaceholders(player,this.subtitle,placeholdersMap));
                break;
            case TITLE_BROADCAST:
                LocalUtils.sendTitle(Bukkit.getOnlinePlayers(),LocalUtils.setPlaceholders(player,this.title,placeholdersMap), LocalUtils.setPlaceholders(player,this.subtitle,placeholdersMap));
                break;
            case TITLE_WORLD_BROADCAST:
                LocalUtils.sendTitle(player.getWorld().getPlayers(),LocalUtils.setPlaceholders(player,this.title,placeholdersMap), LocalUtils.setPlaceholders(player,this.subtitle,placeholdersMap));
                break;
            case BUNGEE_CONSOLE: {
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_CONSOLE");
                    out.writeUTF(player.getName());
                    // Same four-string payload as the other overload; only the placeholder source
                    // differs.
                    out.writeUTF(LocalUtils.setPlaceholders(player, this.command, placeholdersMap));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_CONSOLE. Debug mode is enabled: "+e.getMessage());
                    }
                }
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case BUNGEE_PLAYER_CHAT:
            {
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_PLAYER_CHAT");
                    out.writeUTF(player.getName());
                    out.writeUTF(LocalUtils.setPlaceholders(player, this.command, placeholdersMap));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_PLAYER_CHAT. Debug mode is enabled: "+e.getMessage());
                    }
                }
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case BUNGEE_PLAYER_COMMAND:
            {
                if(!BungeeUtils.isAvailable()){
                    if(plugin.debugMode) {
                        LocalUtils.logp("Bungee message system is not available. Ignoring..");
                    }
                    break;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeUTF("AlonsoTags");
                    out.writeUTF("BUNGEE_PLAYER_COMMAND");
                    out.writeUTF(player.getName());
                    out.writeUTF(LocalUtils.setPlaceholders(player, this.command, placeholdersMap));
                }catch (IOException e) {
                    if(plugin.debugMode) {
                        LocalUtils.logp("Error writing UTF for BUNGEE_PLAYER_COMMAND. Debug mode is enabled: "+e.getMessage());
                    }
                }
                BungeeUtils.sendBungeeMessage(player, bytes.toByteArray());
            }break;
            case ACTION_BAR:
                LocalUtils.sendActionBar(plugin,player, LocalUtils.setPlaceholders(player,this.command,placeholdersMap));
                break;
            case ACTION_BAR_BROADCAST:
                LocalUtils.sendActionBar(plugin,Bukkit.getOnlinePlayers(),LocalUtils.setPlaceholders(player,this.command,placeholdersMap));
                break;
            case ACTION_BAR_WORLD_BROADCAST:
                LocalUtils.sendActionBar(plugin,player.getWorld().getPlayers(),LocalUtils.setPlaceholders(player,this.command,placeholdersMap));
                break;
            case FIREWORK:
                // Identical spawn, power and delay handling to the other overload.
                Firework firework = player.getWorld().spawn(player.getLocation().add(0,1,0), Firework.class);
                FireworkMeta fireworkMeta = firework.getFireworkMeta();
                fireworkMeta.addEffects(this.fireWorkEffects);
                fireworkMeta.setPower(this.power);
                firework.setFireworkMeta(fireworkMeta);
                if(this.delay == 0) {
                    firework.detonate();
                }else {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if(!firework.isDead() && firework.isValid()) {
                            firework.detonate();
                        }
                    },delay);
                }
                break;
            case JSON:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(player,LocalUtils.setPlaceholders(player,command,placeholdersMap));
                }
                break;
            case JSON_BROADCAST:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(LocalUtils.setPlaceholders(player,command,placeholdersMap));
                }
                break;
            case JSON_WORLD_BROADCAST:
                if(plugin.debugMode) {
                    LocalUtils.logp("ProtocolLib is supported: "+AlonsoUtils.PluginUtils.hasProtocolLibSupport());
                }
                if(AlonsoUtils.PluginUtils.hasProtocolLibSupport()) {
                    ProtocolLibUtils.sendJSON(player.getWorld().getPlayers(),LocalUtils.setPlaceholders(player,command,placeholdersMap));
                }
                break;
            case BOOK:
                if(AlonsoUtils.PluginUtils.hasNbtApiSupport()) {
                    if(this.bookData != null) {
                        try {
                            ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
                            NBTItem nbtItem = new NBTItem(book,true);
                            // The map-based placeholders are applied to the NBT text before it is
                            // parsed.
                            nbtItem.mergeCompound(new NBTContainer(LocalUtils.setPlaceholders(player,this.bookData,placeholdersMap)));
                            if(!LocalUtils.openBook(player, book)) {
                                LocalUtils.logp("Custom book couldn't be sent, make sure you have required dependencies. " +
                                        "Join our discord server for support!");
                            }
                        }catch (Throwable throwable) {
                            if(plugin.debugMode) {
                                LocalUtils.logp("Error creating custom book! You are reading the next stacktrace because debug mode is enabled.");
                                throwable.printStackTrace();
                            }else {
                                LocalUtils.logp("Error creating custom book! Error: "+throwable.getMessage());
                            }
                        }
                    }
                }
                break;
        }
    }

    public CommandType getCommandType(){
        return this.commandType;
    }

    /**
     * Can return null when the three-argument constructor received a null connection type.
     */
    public CommandType.ConnectionType getConnectionType() {
        return this.connectionType;
    }

    /**
     * Fills placeholders in a fixed order: tag placeholders first, then the final tag, then player
     * and world values, and finally PlaceholderAPI when it is supported.
     */
    private String setPlaceholders(Player player, String string,@Nullable TagData tagData,@Nullable String finalTag) {
        String playerName = player.getName();
        String playerUUID = player.getUniqueId().toString();
        String worldName = player.getWorld().getName();
        String worldUUID = player.getWorld().getUID().toString();
        // Block coordinates are floored, so a player at x=10.7, y=64.0, z=-3.2 yields "10", "64"
        // and "-4".
        String X = String.valueOf(player.getLocation().getBlockX());
        String Y = String.valueOf(player.getLocation().getBlockY());
        String Z = String.valueOf(player.getLocation().getBlockZ());
        // Tag placeholders are replaced only when tag data is given; otherwise they stay in the
        // text as written.
        if(tagData != null) {
            string = string.replace("{TAG_IDENTIFIER}",tagData.getTagIdentifier()).replace("{TAG_NAME}",tagData.getTagName());
        }
        if(finalTag != null) {
            string = string.replace("{FINAL_TAG}",finalTag);
        }

        // Replacement is literal and case-sensitive. Values inserted earlier are replaced again
        // here, so a tag name containing {PLAYER} ends up with the player's name. "{WORLD}" does
        // not match inside "{WORLD_UUID}", so the order of these two is harmless.
        String replaced = string.replace("{PLAYER}",playerName).replace("{UUID}",playerUUID).replace("{WORLD}",worldName)
                .replace("{WORLD_UUID}",worldUUID).replace("{X}",X).replace("{Y}",Y).replace("{Z}",Z);
        // PlaceholderAPI runs last, so its placeholders see text that already has this method's
        // values filled in.
        return AlonsoUtils.PluginUtils.hasPlaceholderApiSupport() ? PlaceholderAPI.setPlaceholders(player, replaced) : replaced;
    }

}
