/*
 * Loads, registers and saves each player's tag, color, purchased tags and filter mode between a
 * SQL table and the plugin's in-memory data map, driven by Bukkit join and quit events. On join a
 * player's row is read either at once on an async task or after plugin.joinDelay ticks on a
 * delayed async task kept in loadingProcess, so a rejoin or quit can cancel it. The row is checked
 * against the current tag and color maps and the player's permissions, and the resulting
 * PlayerData is stored under the player's UUID, marked modified when it no longer matches the row.
 * A missing row makes registerPlayer insert one. On quit, a modified entry is written back by
 * savePlayer before onQuitRemove drops it, and every database method branches on
 * plugin.hikariEnabled.
 */
package com.selnebex.alonsotags.listeners;

import com.selnebex.alonsotags.AlonsoTags;
import com.selnebex.alonsotags.api.events.PlayerRegisterEvent;
import com.selnebex.alonsotags.others.ColorData;
import com.selnebex.alonsotags.others.PlayerData;
import com.selnebex.alonsotags.others.TagData;
import com.selnebex.alonsotags.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ConnectionListener implements Listener {

    private AlonsoTags plugin;
    /**
     * Maps a player's UUID to the delayed load task scheduled for them. Entries are added and
     * cancelled from event handlers on the main thread and removed by the task itself on an async
     * thread, which is why a concurrent map is used. An entry exists only while a delayed load is
     * still pending or running.
     */
    public ConcurrentHashMap<UUID,BukkitTask> loadingProcess = new ConcurrentHashMap<>();
    public ConnectionListener(AlonsoTags plugin) {
        this.plugin = plugin;
        // The constructor registers this instance as a listener, so creating the object is enough
        // for the join and quit handlers below to start receiving events; creating a second
        // instance would register them a second time.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }

    public void reloadMessages(){

    }

    /**
     * MONITOR runs after handlers at every other priority, so loading starts only once other
     * listeners have handled the join.
     */
    @EventHandler(priority= EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // A delay of 0 uses loadPlayer, which schedules its own async task; any other value is
        // used as a tick count for the delayed branch.
        if(plugin.joinDelay == 0) {
            if(event.getPlayer().isOnline()) {
                loadPlayer(event.getPlayer()); //we call load of player here so it can be async
            }
        }else {
            if(loadingProcess.containsKey(event.getPlayer().getUniqueId())) { //just in case couldnt load before delay
                // remove returns the task stored for this UUID, so the earlier pending load is
                // cancelled before a new one replaces it.
                loadingProcess.remove(event.getPlayer().getUniqueId()).cancel();
            }
            // The delay is in server ticks; for example a joinDelay of 40 is about two seconds at
            // 20 ticks per second. The returned task is stored so onQuit or a later join can
            // cancel it.
            loadingProcess.put(event.getPlayer().getUniqueId(), Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                if(event.getPlayer().isOnline()) {
                    // The task already runs off the main thread, so the synchronous loader is used
                    // here to run the query directly on this thread instead of scheduling yet
                    // another task.
                    loadPlayerSync(event.getPlayer()); //we call load of player here so it can be async
                }
                // The task removes its own entry whether or not the player was still online, so a
                // finished load never leaves a handle behind.
                loadingProcess.remove(event.getPlayer().getUniqueId());
            }, plugin.joinDelay));
        }
    }

    /**
     * LOWEST runs before MONITOR, so this handler sees the player's data while it is still in the
     * map, before onQuitRemove deletes it.
     */
    @EventHandler(priority= EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        // Cancelling a pending delayed load here keeps it from running after the player has left.
        if(loadingProcess.containsKey(event.getPlayer().getUniqueId())) {
            loadingProcess.remove(event.getPlayer().getUniqueId()).cancel();
        }
        if(plugin.getDataMap().containsKey(event.getPlayer().getUniqueId())) {
            PlayerData data = plugin.getDataMap().get(event.getPlayer().getUniqueId());
            // Only data flagged by markModified is written, so a player whose row already matched
            // what was loaded causes no database write on quit.
            if(data.isModified()) {
                // savePlayer reads the tag and color choices on this thread and hands the same
                // PlayerData object to its async task, so removing the map entry right after does
                // not stop the write.
                savePlayer(data); //we call update of player here so it can be async
            }
        }
    }

    /**
     * Runs after onQuit for the same event because of the higher priority, so the entry is only
     * dropped once the save has been queued.
     */
    @EventHandler(priority= EventPriority.MONITOR)
    public void onQuitRemove(PlayerQuitEvent event) {
        plugin.getDataMap().remove(event.getPlayer().getUniqueId());
    }

    /**
     * Runs the whole read on an async task; the body matches loadPlayerSync branch by branch, plus
     * a final online check after the load.
     */
    public void loadPlayer(Player player) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if(plugin.hikariEnabled) { //using HikariCP
                // In this branch try-with-resources closes the connection itself when the block
                // ends, whichever way it ends.
                try(Connection connection = plugin.getDatabase().getConnection(false)) {
                    // The table name is joined into the SQL because identifiers cannot be bound as
                    // parameters, while the UUID is bound as a parameter.
                    PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?");
                    preparedStatement.setString(1, player.getUniqueId().toString());
                    ResultSet resultSet = preparedStatement.executeQuery();
                    // At most the first matching row is read. When there is none, the player is
                    // new and registerPlayer inserts a row and creates the map entry on this same
                    // thread.
                    if(resultSet.next()) {
                        String selectedTagName = resultSet.getString("selected_tag");
                        String playerName = resultSet.getString("playername");
                        String purchasedTagsData = resultSet.getString("purchased_tags");
                        String selectedColor = resultSet.getString("selected_color");
                        // A stored selected_filter of 0 means all-tags mode. A player without the
                        // filter permission is also put in all-tags mode, whatever the stored
                        // value.
                        boolean allTagsMode = (resultSet.getInt("selected_filter") == 0) || (!LocalUtils.hasPermission(player, plugin.permissions.filterPermission));
                        List<String> purchasedTags = new ArrayList<>();
                        // The length check is needed because splitting an empty string yields one
                        // empty element; with it, "" gives an empty list and "a,b" gives ["a",
                        // "b"].
                        if(purchasedTagsData.length() > 0) Collections.addAll(purchasedTags, purchasedTagsData.split(","));
                        // A stored "none", in any letter case, means no tag. The entry is marked
                        // modified only when the stored name differs from the current one, so a
                        // renamed player gets the new name written on quit.
                        if(selectedTagName.equalsIgnoreCase("none")) {
                            PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                            if(!player.getName().equals(playerName)) data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(), data);
                        }else {
                            // A tag name missing from the current tags map, for example one
                            // removed from the configuration, falls to the last branch, which
                            // clears the selection.
                            if(plugin.getTagsMap().containsKey(selectedTagName)) {
                                TagData tagData = plugin.getTagsMap().get(selectedTagName);
                                // The color lookup may return null when the stored color is not in
                                // the colors map; the branches below treat that the same as no
                                // color chosen.
                                ColorData colorData = plugin.getColorsMap().get(selectedColor);
                                // The tag is kept when any one of three holds: the player bought
                                // it, the tag requires no permission, or the player has its
                                // permission.
                                if(purchasedTags.contains(tagData.getTagIdentifier())
                                        || !tagData.hasPermission()
                                        || player.hasPermission(tagData.getPermission())) {
                                    // Both strings start as templates that may hold a {COLOR}
                                    // placeholder, which is filled in only for dyeable tags.
                                    String theTag = tagData.getTag(), recog = tagData.getRecognitionTitle();
                                    boolean needToUpdate = false;
                                    if(tagData.isDyeable()) {
                                        // With no usable color, the tag's default color fills the
                                        // placeholder; for example a template "{COLOR}Hero" with
                                        // default color "&b" becomes "&bHero".
                                        if(colorData == null) {
                                            //no color selected
                                            theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                            recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                        }else {
                                            //enabled color
                                            if(colorData.hasPermission() && !player.hasPermission(colorData.getPermission())) {
                                                colorData = null; //set to default due to no permission
                                                needToUpdate = true;
                                                theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                                recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                            }else {
                                                // A color flagged as the default color defers to
                                                // this tag's own default instead of the color string
                                                // stored on the color entry.
                                                String color = colorData.isDefaultColor() ? tagData.getDefaultColor() : colorData.getColor();
                                                theTag = theTag.replace("{COLOR}", color);
                                                recog = recog.replace("{COLOR}", color);
                                            }
                                        }
                                    }else {
                                        // For a tag that cannot be dyed, any chosen color other
                                        // than the one with identifier "default" is cleared and
                                        // flagged for saving; the {COLOR} placeholder is left as
                                        // it is in this branch.
                                        if(colorData == null || !colorData.getColorIdentifier().equals("default")) {
                                            colorData = null; //set to default due to not dyeable
                                            needToUpdate = true;
                                        }
                                    }
                                    // When colorData ended up null the entry stores color
                                    // identifier "default" and an empty color string.
                                    PlayerData data = new PlayerData(player, tagData.getTagIdentifier(), theTag,
                                            recog, colorData == null ? "default" : colorData.getColorIdentifier(),
                                            colorData == null ? "" : colorData.getColor(),allTagsMode,purchasedTags);
                                    // Marking here makes onQuit write the row back, either to
                                    // store the current name or to store the color that was reset
                                    // above.
                                    if(!player.getName().equals(playerName) || needToUpdate) data.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(), data);
                                }else {
                                    //no permission to selected tag
                                    PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                    // The selection is cleared in memory and marked so that
                                    // savePlayer writes "none" for this player on quit.
                                    data.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(), data);
                                }
                            }else {
                                //invalid/no tag selected
                                PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                // Marked for the same reason: the stored name did not resolve, so
                                // "none" is written back on quit.
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }
                        }
                        // Logged only in debug mode, after the map entry has been put.
                        if(plugin.debugMode) LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                    }else {
                        //player not in database so lets register it
                        registerPlayer(player);
                    }
                } catch (SQLException throwables) {
                    // On a database error no map entry is put for the player, so later lookups in
                    // the data map find nothing for them.
                    if(plugin.debugMode) LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                    throwables.printStackTrace();
                }
            }else {
                // Same steps as the HikariCP branch. The statement is closed, but the connection
                // from getConnection is not closed here.
                try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false)
                            .prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?")) {
                    preparedStatement.setString(1, player.getUniqueId().toString());
                    ResultSet resultSet = preparedStatement.executeQuery();
                    if(resultSet.next()) {
                        String selectedTagName = resultSet.getString("selected_tag");
                        String playerName = resultSet.getString("playername");
                        String purchasedTagsData = resultSet.getString("purchased_tags");
                        String selectedColor = resultSet.getString("selected_color");
                        // Same rule as above: the stored flag 0 or a missing filter permission
                        // both give all-tags mode.
                        boolean allTagsMode = (resultSet.getInt("selected_filter") == 0) || (!LocalUtils.hasPermission(player, plugin.permissions.filterPermission));
                        List<String> purchasedTags = new ArrayList<>();
                        if(purchasedTagsData.length() > 0) Collections.addAll(purchasedTags, purchasedTagsData.split(","));
                        if(selectedTagName.equalsIgnoreCase("none")) {
                            PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                            if(!player.getName().equals(playerName)) data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(), data);
                        }else {
                            if(plugin.getTagsMap().containsKey(selectedTagName)) {
                                TagData tagData = plugin.getTagsMap().get(selectedTagName);
                                ColorData colorData = plugin.getColorsMap().get(selectedColor);
                                // Same three-way access rule as the HikariCP branch: purchased,
                                // permission-free, or permitted.
                                if(purchasedTags.contains(tagData.getTagIdentifier())
                                        || !tagData.hasPermission()
                                        || player.hasPermission(tagData.getPermission())) {
                                    String theTag = tagData.getTag(), recog = tagData.getRecognitionTitle();
                                    boolean needToUpdate = false;
                                    if(tagData.isDyeable()) {
                                        if(colorData == null) {
                                            //no color selected
                                            theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                            recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                        }else {
                                            //enabled color
                                            if(colorData.hasPermission() && !player.hasPermission(colorData.getPermission())) {
                                                colorData = null; //set to default due to no permission
                                                needToUpdate = true;
                                                theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                                recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                            }else {
                                                String color = colorData.isDefaultColor() ? tagData.getDefaultColor() : colorData.getColor();
                                                theTag = theTag.replace("{COLOR}", color);
                                                recog = recog.replace("{COLOR}", color);
                                            }
                                        }
                                    }else {
                                        // Same non-dyeable rule: a color is kept only when its
                                        // identifier is exactly "default".
                                        if(colorData == null || !colorData.getColorIdentifier().equals("default")) {
                                            colorData = null; //set to default due to not dyeable
                                            needToUpdate = true;
                                        }
                                    }
                                    PlayerData data = new PlayerData(player, tagData.getTagIdentifier(), theTag,
                                            recog, colorData == null ? "default" : colorData.getColorIdentifier(),
                                            colorData == null ? "" : colorData.getColor(),allTagsMode,purchasedTags);
                                    if(!player.getName().equals(playerName) || needToUpdate) data.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(), data);
                                }else {
                                    //no permission to selected tag
                                    PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                    data.markModified();
                                    plugin.getDataMap().put(player.getUniqueId(), data);
                                }
                            }else {
                                //invalid/no tag selected
                                PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }
                        }
                        if(plugin.debugMode) LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                    }else {
                        //player not in database so lets register it
                        registerPlayer(player);
                    }
                } catch (SQLException throwables) {
                    if(plugin.debugMode) LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                    throwables.printStackTrace();
                }
            }
            // A player who quit while this load ran has already had the entry removed by
            // onQuitRemove, so the entry put here would stay behind.
            if(!player.isOnline()) plugin.getDataMap().remove(player.getUniqueId());
        });
    }

    /**
     * Performs the same read as loadPlayer on the calling thread, so it blocks that thread for the
     * length of the query; onJoin calls it from its delayed async task. It has no trailing online
     * check of its own.
     */
    public void loadPlayerSync(Player player) {
        if(plugin.hikariEnabled) { //using HikariCP
            // The connection is closed when this block ends; the statement and result set come
            // from it.
            try(Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?");
                preparedStatement.setString(1, player.getUniqueId().toString());
                ResultSet resultSet = preparedStatement.executeQuery();
                if(resultSet.next()) {
                    String selectedTagName = resultSet.getString("selected_tag");
                    String playerName = resultSet.getString("playername");
                    String purchasedTagsData = resultSet.getString("purchased_tags");
                    String selectedColor = resultSet.getString("selected_color");
                    // All-tags mode when stored as 0 or when the player lacks the filter
                    // permission.
                    boolean allTagsMode = (resultSet.getInt("selected_filter") == 0) || (!LocalUtils.hasPermission(player, plugin.permissions.filterPermission));
                    List<String> purchasedTags = new ArrayList<>();
                    // For example a stored "gold,silver,bronze" gives three purchased entries, and
                    // "" gives none.
                    if(purchasedTagsData.length() > 0) Collections.addAll(purchasedTags, purchasedTagsData.split(","));
                    // equalsIgnoreCase means "NONE" and "None" are treated the same as "none".
                    if(selectedTagName.equalsIgnoreCase("none")) {
                        PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                        if(!player.getName().equals(playerName)) data.markModified();
                        plugin.getDataMap().put(player.getUniqueId(), data);
                    }else {
                        // Only names present in the current tags map are restored; anything else
                        // is cleared and marked for saving.
                        if(plugin.getTagsMap().containsKey(selectedTagName)) {
                            TagData tagData = plugin.getTagsMap().get(selectedTagName);
                            ColorData colorData = plugin.getColorsMap().get(selectedColor);
                            // Purchased tags bypass the permission check, so a bought tag stays
                            // selected even without its permission.
                            if(purchasedTags.contains(tagData.getTagIdentifier())
                                    || !tagData.hasPermission()
                                    || player.hasPermission(tagData.getPermission())) {
                                String theTag = tagData.getTag(), recog = tagData.getRecognitionTitle();
                                boolean needToUpdate = false;
                                if(tagData.isDyeable()) {
                                    if(colorData == null) {
                                        //no color selected
                                        theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                        recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                    }else {
                                        //enabled color
                                        if(colorData.hasPermission() && !player.hasPermission(colorData.getPermission())) {
                                            // The color reset here is what sets needToUpdate, so
                                            // the default color gets saved back on quit.
                                            colorData = null; //set to default due to no permission
                                            needToUpdate = true;
                                            theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                            recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                        }else {
                                            // isDefaultColor decides which string fills the
                                            // placeholder: the tag's default or the color's own
                                            // value.
                                            String color = colorData.isDefaultColor() ? tagData.getDefaultColor() : colorData.getColor();
                                            theTag = theTag.replace("{COLOR}", color);
                                            recog = recog.replace("{COLOR}", color);
                                        }
                                    }
                                }else {
                                    // A non-dyeable tag keeps a color only if its identifier
                                    // equals "default"; a null lookup is also flagged for saving.
                                    if(colorData == null || !colorData.getColorIdentifier().equals("default")) {
                                        colorData = null; //set to default due to not dyeable
                                        needToUpdate = true;
                                    }
                                }
                                PlayerData data = new PlayerData(player, tagData.getTagIdentifier(), theTag,
                                        recog, colorData == null ? "default" : colorData.getColorIdentifier(),
                                        colorData == null ? "" : colorData.getColor(),allTagsMode,purchasedTags);
                                // A single mark covers both reasons, a changed player name or a
                                // color that had to be reset.
                                if(!player.getName().equals(playerName) || needToUpdate) data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }else {
                                //no permission to selected tag
                                PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }
                        }else {
                            //invalid/no tag selected
                            PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                            data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(), data);
                        }
                    }
                    if(plugin.debugMode) LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                }else {
                    //player not in database so lets register it
                    registerPlayer(player);
                }
            } catch (SQLException throwables) {
                if(plugin.debugMode) LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                throwables.printStackTrace();
            }
        }else {
            // Same load as the HikariCP branch. Only the statement is closed, not the connection.
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false)
                        .prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?")) {
                preparedStatement.setString(1, player.getUniqueId().toString());
                ResultSet resultSet = preparedStatement.executeQuery();
                if(resultSet.next()) {
                    String selectedTagName = resultSet.getString("selected_tag");
                    String playerName = resultSet.getString("playername");
                    String purchasedTagsData = resultSet.getString("purchased_tags");
                    String selectedColor = resultSet.getString("selected_color");
                    // Same all-tags rule: stored 0, or the filter permission is missing.
                    boolean allTagsMode = (resultSet.getInt("selected_filter") == 0) || (!LocalUtils.hasPermission(player, plugin.permissions.filterPermission));
                    List<String> purchasedTags = new ArrayList<>();
                    if(purchasedTagsData.length() > 0) Collections.addAll(purchasedTags, purchasedTagsData.split(","));
                    if(selectedTagName.equalsIgnoreCase("none")) {
                        PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                        if(!player.getName().equals(playerName)) data.markModified();
                        plugin.getDataMap().put(player.getUniqueId(), data);
                    }else {
                        if(plugin.getTagsMap().containsKey(selectedTagName)) {
                            TagData tagData = plugin.getTagsMap().get(selectedTagName);
                            ColorData colorData = plugin.getColorsMap().get(selectedColor);
                            if(purchasedTags.contains(tagData.getTagIdentifier())
                                    || !tagData.hasPermission()
                                    || player.hasPermission(tagData.getPermission())) {
                                String theTag = tagData.getTag(), recog = tagData.getRecognitionTitle();
                                boolean needToUpdate = false;
                                if(tagData.isDyeable()) {
                                    if(colorData == null) {
                                        //no color selected
                                        theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                        recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                    }else {
                                        //enabled color
                                        if(colorData.hasPermission() && !player.hasPermission(colorData.getPermission())) {
                                            colorData = null; //set to default due to no permission
                                            needToUpdate = true;
                                            theTag = theTag.replace("{COLOR}", tagData.getDefaultColor());
                                            recog = recog.replace("{COLOR}", tagData.getDefaultColor());
                                        }else {
                                            // Chooses the tag's default color for a
                                            // default-flagged color, otherwise the color's own
                                            // string.
                                            String color = colorData.isDefaultColor() ? tagData.getDefaultColor() : colorData.getColor();
                                            theTag = theTag.replace("{COLOR}", color);
                                            recog = recog.replace("{COLOR}", color);
                                        }
                                    }
                                }else {
                                    if(colorData == null || !colorData.getColorIdentifier().equals("default")) {
                                        colorData = null; //set to default due to not dyeable
                                        needToUpdate = true;
                                    }
                                }
                                PlayerData data = new PlayerData(player, tagData.getTagIdentifier(), theTag,
                                        recog, colorData == null ? "default" : colorData.getColorIdentifier(),
                                        colorData == null ? "" : colorData.getColor(),allTagsMode,purchasedTags);
                                // Marked when the name changed or a color had to be reset, so
                                // onQuit writes the corrected row.
                                if(!player.getName().equals(playerName) || needToUpdate) data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }else {
                                //no permission to selected tag
                                PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                                data.markModified();
                                plugin.getDataMap().put(player.getUniqueId(), data);
                            }
                        }else {
                            //invalid/no tag selected
                            PlayerData data = new PlayerData(player, null, null, "", null, "",allTagsMode,purchasedTags);
                            data.markModified();
                            plugin.getDataMap().put(player.getUniqueId(), data);
                        }
                    }
                    if(plugin.debugMode) LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
                }else {
                    //player not in database so lets register it
                    registerPlayer(player);
                }
            } catch (SQLException throwables) {
                if(plugin.debugMode) LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
                throwables.printStackTrace();
            }
        }
    }

    /**
     * An older load path with no color handling: every color is "default", and all-tags mode
     * ignores the filter permission. Nothing in this class calls it.
     */
    public void loadPlayerUnused(Player player) {
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false)
                    .prepareStatement("SELECT * FROM "+plugin.getDatabase().getTable()+" WHERE uuid=?")) {
            preparedStatement.setString(1, player.getUniqueId().toString());
            ResultSet resultSet = preparedStatement.executeQuery();
            if(resultSet.next()) {
                String selectedTagName = resultSet.getString("selected_tag");
                String playerName = resultSet.getString("playername");
                String purchasedTagsData = resultSet.getString("purchased_tags");
                // All-tags mode comes only from the stored flag, with no permission check.
                boolean allTagsMode = resultSet.getInt("selected_filter") == 0;
                List<String> purchasedTags = new ArrayList<>();
                if(purchasedTagsData.length() > 0) Collections.addAll(purchasedTags, purchasedTagsData.split(","));
                if(selectedTagName.equalsIgnoreCase("none")) {
                    // Unlike the other loaders, the cleared selection stores color identifier
                    // "default" rather than null.
                    PlayerData data = new PlayerData(player, null, null, "", "default", "",allTagsMode,purchasedTags);
                    if(!player.getName().equals(playerName)) data.markModified();
                    plugin.getDataMap().put(player.getUniqueId(), data);
                }else {
                    if(plugin.getTagsMap().containsKey(selectedTagName)) {
                        TagData tagData = plugin.getTagsMap().get(selectedTagName);
                        // The tag templates are used as stored, so any {COLOR} placeholder is not
                        // replaced, and tag permissions and purchases are not checked.
                        PlayerData data = new PlayerData(player, tagData.getTagIdentifier(), tagData.getTag(),
                                tagData.getRecognitionTitle(), "default", "", allTagsMode, purchasedTags);
                        // Only a changed player name marks this entry; the tag itself is never
                        // rechecked here.
                        if(!player.getName().equals(playerName)) data.markModified();
                        plugin.getDataMap().put(player.getUniqueId(), data);
                    }else {
                        //invalid/no tag selected
                        PlayerData data = new PlayerData(player, null, null, "", "default", "",allTagsMode,purchasedTags);
                        // An unknown tag name is cleared and marked so "none" is saved back.
                        data.markModified();
                        plugin.getDataMap().put(player.getUniqueId(), data);
                    }
                }
                if(plugin.debugMode) LocalUtils.logp("&aSuccessfully loaded player '"+player.getName()+"' from database!");
            }else {
                //player not in database so lets register it
                registerPlayer(player);
            }
        } catch (SQLException throwables) {
            // This path logs a load failure whether or not debug mode is on.
            LocalUtils.logp("&cCouldn't load player '"+player.getName()+"' from database!");
            throwables.printStackTrace();
        }
    }

    /**
     * Works out what to store on the calling thread, where the permission checks on the Player
     * run, and then writes the row on an async task.
     */
    public void savePlayer(PlayerData data) {
        String tagIdentifier = "none";
        String colorIdentifier = "default";
        // The tag identifier stays "none" unless the enabled tag still exists and the player
        // either bought it or may use it. For example, an enabled tag removed from the tags map is
        // written as "none".
        if(data.hasEnabledTag() && plugin.getTagsMap().containsKey(data.getEnabledTag())) {
            if(data.getPurchasedTags().contains(data.getEnabledTag())) {
                tagIdentifier = data.getEnabledTag();
            }else {
                TagData tagData = plugin.getTagsMap().get(data.getEnabledTag());
                if(!tagData.hasPermission() || data.getPlayer().hasPermission(tagData.getPermission())) {
                    tagIdentifier = data.getEnabledTag();
                }
            }
        }
        // The color stays "default" unless the enabled color still exists and needs no permission
        // or the player has it; whether the tag can be dyed is not checked here.
        if(data.hasEnabledColor() && plugin.getColorsMap().containsKey(data.getEnabledColor())) {
            ColorData colorData = plugin.getColorsMap().get(data.getEnabledColor());
            if(!colorData.hasPermission() || data.getPlayer().hasPermission(colorData.getPermission())) {
                colorIdentifier = data.getEnabledColor();
            }
        }
        // The lambda can only capture effectively final locals, so the reassigned identifiers are
        // copied into final variables.
        final String finalTagIdentifier = tagIdentifier;
        final String finalColor = colorIdentifier;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if(plugin.hikariEnabled) {
                // The connection is closed at the end of this block; the statement is created from
                // it.
                try (Connection connection = plugin.getDatabase().getConnection(false)) {
                    PreparedStatement preparedStatement = connection.prepareStatement("UPDATE "+
                            plugin.getDatabase().getTable() + " SET playername=?,selected_tag=?,"
                            + "purchased_tags=?,selected_color=?,selected_filter=? WHERE uuid=?");
                    preparedStatement.setString(1, data.getPlayer().getName());
                    preparedStatement.setString(2, finalTagIdentifier);
                    // Joining with commas is the reverse of the split in the loaders; an empty
                    // list becomes "", which the loaders read back as no purchases.
                    preparedStatement.setString(3, data.getPurchasedTags().isEmpty() ? "" : String.join(",", data.getPurchasedTags()));
                    preparedStatement.setString(4, finalColor);
                    // All-tags mode is stored as 0 and filtered mode as 1, matching the loaders,
                    // where 0 means all-tags.
                    preparedStatement.setInt(5, data.hasAllTagsMode() ? 0 : 1);
                    // Only an UPDATE is issued, so the row must already exist from registerPlayer;
                    // with no matching row nothing is written and no error is raised.
                    preparedStatement.setString(6, data.getPlayer().getUniqueId().toString());
                    preparedStatement.executeUpdate();
                    // The flag is cleared only after executeUpdate returns; a failed update throws
                    // before this line and leaves the data marked modified.
                    data.markUpdated();
                    if(plugin.debugMode) LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                } catch (SQLException throwables) {
                    // Save failures are logged whether or not debug mode is on.
                    LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                    throwables.printStackTrace();
                }
            }else {
                // Same UPDATE. Only the statement is closed here, not the connection.
                try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,selected_tag=?,purchased_tags=?,selected_color=?,selected_filter=? WHERE uuid=?")) {
                    preparedStatement.setString(1, data.getPlayer().getName());
                    preparedStatement.setString(2, finalTagIdentifier);
                    preparedStatement.setString(3, data.getPurchasedTags().isEmpty() ? "" : String.join(",", data.getPurchasedTags()));
                    preparedStatement.setString(4, finalColor);
                    preparedStatement.setInt(5, data.hasAllTagsMode() ? 0 : 1);
                    preparedStatement.setString(6, data.getPlayer().getUniqueId().toString());
                    preparedStatement.executeUpdate();
                    data.markUpdated();
                    if(plugin.debugMode) LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
                } catch (SQLException throwables) {
                    LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                    throwables.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes one player's row on the caller's thread using a connection the caller supplies. Only
     * the statement is closed here, so the connection stays open for the caller to reuse or close.
     */
    public void savePlayerWithConnection(Connection connection, PlayerData data) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE "+
                    plugin.getDatabase().getTable() + " SET playername=?,selected_tag=?,"
                    + "purchased_tags=?,selected_color=?,selected_filter=? WHERE uuid=?")) {
            // Same selection rules as savePlayer: "none" and "default" unless the enabled tag and
            // color still exist and are allowed.
            String tagIdentifier = "none";
            String colorIdentifier = "default";
            if(data.hasEnabledTag() && plugin.getTagsMap().containsKey(data.getEnabledTag())) {
                if(data.getPurchasedTags().contains(data.getEnabledTag())) {
                    tagIdentifier = data.getEnabledTag();
                }else {
                    TagData tagData = plugin.getTagsMap().get(data.getEnabledTag());
                    if(!tagData.hasPermission() || data.getPlayer().hasPermission(tagData.getPermission())) {
                        tagIdentifier = data.getEnabledTag();
                    }
                }
            }
            if(data.hasEnabledColor() && plugin.getColorsMap().containsKey(data.getEnabledColor())) {
                ColorData colorData = plugin.getColorsMap().get(data.getEnabledColor());
                if(!colorData.hasPermission() || data.getPlayer().hasPermission(colorData.getPermission())) {
                    colorIdentifier = data.getEnabledColor();
                }
            }
            preparedStatement.setString(1, data.getPlayer().getName());
            preparedStatement.setString(2, tagIdentifier);
            preparedStatement.setString(3, data.getPurchasedTags().isEmpty() ? "" : String.join(",", data.getPurchasedTags()));
            preparedStatement.setString(4, colorIdentifier);
            preparedStatement.setInt(5, data.hasAllTagsMode() ? 0 : 1);
            preparedStatement.setString(6, data.getPlayer().getUniqueId().toString());
            // A successful update is followed by markUpdated, so the entry is not written again
            // until changed.
            preparedStatement.executeUpdate();
            data.markUpdated();
            if(plugin.debugMode) LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
        } catch (Throwable throwable) {
            // The throw keyword lets the compiler treat the call as ending the method; sneakyThrow
            // itself never returns normally.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same validation and UPDATE as savePlayer, but everything, the query included, runs on the
     * calling thread and is finished when the method returns.
     */
    public void savePlayerSync(PlayerData data) {
        if(plugin.hikariEnabled) {
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement preparedStatement = connection.prepareStatement("UPDATE "+
                        plugin.getDatabase().getTable() + " SET playername=?,selected_tag=?,"
                        + "purchased_tags=?,selected_color=?,selected_filter=? WHERE uuid=?");
                // Here the identifiers are computed inside the try block, after the statement has
                // been prepared.
                String tagIdentifier = "none";
                String colorIdentifier = "default";
                if(data.hasEnabledTag() && plugin.getTagsMap().containsKey(data.getEnabledTag())) {
                    if(data.getPurchasedTags().contains(data.getEnabledTag())) {
                        tagIdentifier = data.getEnabledTag();
                    }else {
                        TagData tagData = plugin.getTagsMap().get(data.getEnabledTag());
                        if(!tagData.hasPermission() || data.getPlayer().hasPermission(tagData.getPermission())) {
                            tagIdentifier = data.getEnabledTag();
                        }
                    }
                }
                if(data.hasEnabledColor() && plugin.getColorsMap().containsKey(data.getEnabledColor())) {
                    ColorData colorData = plugin.getColorsMap().get(data.getEnabledColor());
                    if(!colorData.hasPermission() || data.getPlayer().hasPermission(colorData.getPermission())) {
                        colorIdentifier = data.getEnabledColor();
                    }
                }
                // Parameter order follows the SQL: name, tag, purchases, color, filter flag, then
                // the UUID in the WHERE clause.
                preparedStatement.setString(1, data.getPlayer().getName());
                preparedStatement.setString(2, tagIdentifier);
                preparedStatement.setString(3, data.getPurchasedTags().isEmpty() ? "" : String.join(",", data.getPurchasedTags()));
                preparedStatement.setString(4, colorIdentifier);
                preparedStatement.setInt(5, data.hasAllTagsMode() ? 0 : 1);
                preparedStatement.setString(6, data.getPlayer().getUniqueId().toString());
                preparedStatement.executeUpdate();
                data.markUpdated();
                if(plugin.debugMode) LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
            } catch (SQLException throwables) {
                LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                throwables.printStackTrace();
            }
        }else {
            // Same UPDATE on the connection returned by getConnection; the steps match the
            // HikariCP branch.
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE "+plugin.getDatabase().getTable()+" SET playername=?,selected_tag=?,purchased_tags=?,selected_color=?,selected_filter=? WHERE uuid=?")) {
                String tagIdentifier = "none";
                String colorIdentifier = "default";
                if(data.hasEnabledTag() && plugin.getTagsMap().containsKey(data.getEnabledTag())) {
                    if(data.getPurchasedTags().contains(data.getEnabledTag())) {
                        tagIdentifier = data.getEnabledTag();
                    }else {
                        TagData tagData = plugin.getTagsMap().get(data.getEnabledTag());
                        if(!tagData.hasPermission() || data.getPlayer().hasPermission(tagData.getPermission())) {
                            tagIdentifier = data.getEnabledTag();
                        }
                    }
                }
                if(data.hasEnabledColor() && plugin.getColorsMap().containsKey(data.getEnabledColor())) {
                    ColorData colorData = plugin.getColorsMap().get(data.getEnabledColor());
                    if(!colorData.hasPermission() || data.getPlayer().hasPermission(colorData.getPermission())) {
                        colorIdentifier = data.getEnabledColor();
                    }
                }
                preparedStatement.setString(1, data.getPlayer().getName());
                preparedStatement.setString(2, tagIdentifier);
                // An empty purchase list is stored as "", the value the loaders read back as no
                // purchases.
                preparedStatement.setString(3, data.getPurchasedTags().isEmpty() ? "" : String.join(",", data.getPurchasedTags()));
                preparedStatement.setString(4, colorIdentifier);
                preparedStatement.setInt(5, data.hasAllTagsMode() ? 0 : 1);
                preparedStatement.setString(6, data.getPlayer().getUniqueId().toString());
                preparedStatement.executeUpdate();
                data.markUpdated();
                if(plugin.debugMode) LocalUtils.logp("&aSuccessfully saved player '"+data.getPlayer().getName()+"' in database!");
            } catch (SQLException throwables) {
                LocalUtils.logp("&cCouldn't save player '"+data.getPlayer().getName()+"' in database!");
                throwables.printStackTrace();
            }
        }
    }

    /**
     * Inserts a row holding only the UUID and current name, then puts default data in the map and
     * announces the new player. It runs on whichever thread the calling loader used.
     */
    private void registerPlayer(Player player) {
        if(plugin.hikariEnabled) {
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO "+plugin.getDatabase().getTable()+" (uuid,playername) VALUES (?,?)");
                preparedStatement.setString(1, player.getUniqueId().toString());
                preparedStatement.setString(2, player.getName());
                // The map entry is put only after the insert succeeds; a failed insert throws
                // before it.
                preparedStatement.execute();
                // The in-memory defaults mirror a fresh row: no tag, color "default", and
                // all-tags mode.
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, null, null, "", "default", "", true, new ArrayList<>()));
                if(plugin.debugMode){
                    LocalUtils.logp("&aSuccessfully registered player '" + player.getName() + "' in database!");
                }
                // runTask hands the event to the main server thread, since this method itself runs
                // on the loader's thread.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    PlayerRegisterEvent registerEvent = new PlayerRegisterEvent(player);
                    Bukkit.getPluginManager().callEvent(registerEvent);
                });
            } catch (SQLException throwables) {
                // A failed insert leaves no map entry and fires no event.
                LocalUtils.logp("&cCouldn't register player '"+player.getName()+"' in database!");
                throwables.printStackTrace();
            }
        }else {
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("INSERT INTO "+plugin.getDatabase().getTable()+" (uuid,playername) VALUES (?,?)")) {
                preparedStatement.setString(1, player.getUniqueId().toString());
                preparedStatement.setString(2, player.getName());
                preparedStatement.execute();
                // Same defaults as the HikariCP branch: no tag, color "default", all-tags mode and
                // no purchases.
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(player, null, null, "", "default", "", true, new ArrayList<>()));
                if(plugin.debugMode){
                    LocalUtils.logp("&aSuccessfully registered player '" + player.getName() + "' in database!");
                }
                // The register event is again fired through runTask on the main thread.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    PlayerRegisterEvent registerEvent = new PlayerRegisterEvent(player);
                    Bukkit.getPluginManager().callEvent(registerEvent);
                });
            } catch (SQLException throwables) {
                // Registration failures are logged whether or not debug mode is on.
                LocalUtils.logp("&cCouldn't register player '"+player.getName()+"' in database!");
                throwables.printStackTrace();
            }
        }
    }

    /**
     * Rethrows any throwable without the compiler requiring it to be declared. At the call site T
     * is inferred as RuntimeException, and because the cast to T is erased at run time, the
     * original checked exception is thrown unchanged. The RuntimeException return type lets
     * callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable)
            throws T {
        throw (T) throwable;
    }
}
