// Stand-in for the Bukkit API's ConsoleCommandSender: what the console is sent is printed.
package org.bukkit.command;

import java.util.*;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final StandInServer server;

    public ConsoleCommandSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // The message is kept in the messages list as well as printed, which Bukkit's console does
        // not do.
        messages.add(message);
        server.print(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
