// Stand-in for the Bukkit API's PluginManager: plugins by name; events to @EventHandler methods by priority.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;

import org.bukkit.event.*;

import standin.StandInServer;

/**
 * Handlers are matched by parameter type when an event is called, and no HandlerList is consulted.
 * A handler whose event class has no getHandlerList therefore registers here and receives every
 * subclass event, whereas Bukkit rejects such a handler when it is registered.
 */
public class PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>(); // listener, method, EventHandler, plugin

    public PluginManager(StandInServer server) {
        this.server = server;
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler mark = m.getAnnotation(EventHandler.class);
                if (mark != null && !m.isBridge() && !Modifier.isStatic(m.getModifiers())) {
                    if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                        throw new IllegalArgumentException(plugin.getName() + " has an invalid EventHandler " + m);
                    }
                    m.setAccessible(true);
                    handlers.add(new Object[] {listener, m, mark, plugin});
                }
            }
        }
    }

    /** By priority, then registration order; a handler that throws is reported. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Object[] h : new ArrayList<>(handlers)) {
                Method method = (Method) h[1];
                EventHandler mark = (EventHandler) h[2];
                if (mark.priority() != priority || !method.getParameterTypes()[0].isInstance(event)
                        || !((Plugin) h[3]).isEnabled()
                        || mark.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                    continue;
                }
                try {
                    method.invoke(h[0], event);
                } catch (InvocationTargetException e) {
                    server.reportError("Could not pass event " + event.getEventName() + " to " + ((Plugin) h[3]).getName(),
                            e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(h -> h[3] == plugin);
    }
}
