// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
