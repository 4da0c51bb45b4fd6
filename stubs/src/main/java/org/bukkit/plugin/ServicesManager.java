// Stand-in for the Bukkit API's ServicesManager: providers of services (Vault's Economy).
package org.bukkit.plugin;

import java.util.*;

/**
 * register fires no ServiceRegisterEvent and unregisterAll fires no ServiceUnregisterEvent here,
 * unlike Bukkit's services manager.
 */
public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** The provider of highest priority, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> p : providers) {
            if (p.getService() == service && (best == null || p.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) p;
            }
        }
        return best;
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.getPlugin() == plugin);
    }
}
