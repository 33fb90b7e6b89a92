// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    Logger getLogger();
}
