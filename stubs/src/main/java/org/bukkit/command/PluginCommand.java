// Stand-in for the Bukkit API's PluginCommand: a plugin.yml command and its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor newExecutor) {
        executor = newExecutor;
    }

    public CommandExecutor getExecutor() {
        return executor != null ? executor : (CommandExecutor) owner;
    }

    /** Runs the executor; on false the sender gets the usage, if any. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, this skips the permission test and the check that the owning plugin is
        // enabled.
        boolean done = getExecutor().onCommand(sender, this, label, args);
        if (!done && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return done;
    }
}
