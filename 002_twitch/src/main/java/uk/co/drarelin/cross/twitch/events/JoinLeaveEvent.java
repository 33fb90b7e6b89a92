/*
 * Keeps the shared IRC list in step with who is online. Joining players are added automatically
 * only when enable-for-new-players is on, and quitting players are always removed.
 */
package uk.co.drarelin.cross.twitch.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import uk.co.drarelin.cross.twitch.Twitch;

public class JoinLeaveEvent implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        if (Twitch.enablefornewplayers) {
            if (e.getPlayer().hasPermission("tv.read")) { 
                Twitch.IRCUsers.add(e.getPlayer());
            }
        }
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        // Removing the player keeps the list from broadcasting to, or holding, players who are
        // offline.
        if (Twitch.IRCUsers.contains(e.getPlayer())) {
        	Twitch.IRCUsers.remove(e.getPlayer());
        }
    }   
}
