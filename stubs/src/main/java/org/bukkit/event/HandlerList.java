// Stand-in for the Bukkit API's HandlerList: empty; the stand-in PluginManager keeps the handlers.
package org.bukkit.event;

public class HandlerList {
}
