// Stand-in for the Bukkit API, which only a Minecraft server provides: the members this project calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);

    boolean isPluginEnabled(Plugin plugin);
}
