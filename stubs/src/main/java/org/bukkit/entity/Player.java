// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    boolean hasPermission(String name);
}
