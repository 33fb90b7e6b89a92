// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
