// Stand-in for the Bukkit API's Command: name, aliases, usage.
package org.bukkit.command;

import java.util.*;

public class Command {
    private final String name;
    private final List<String> aliases = new ArrayList<>();
    /**
     * Starts empty, whereas Bukkit starts the usage as "/" plus the command name.
     */
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String text) {
        usage = text == null ? "" : text;
        return this;
    }
}
