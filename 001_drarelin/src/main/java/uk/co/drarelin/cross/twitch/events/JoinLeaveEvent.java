/*
 * Keeps IRCUsers in step with players joining and leaving the server.
 */
package uk.co.drarelin.cross.twitch.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import uk.co.drarelin.cross.twitch.Twitch;

public class JoinLeaveEvent implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		if (Twitch.enablefornewplayers){
			Twitch.IRCUsers.add(e.getPlayer());
		}
	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e){
		// Removes leaving players so the list holds no stale Player objects.
		if (Twitch.IRCUsers.contains(e.getPlayer())){
			Twitch.IRCUsers.remove(e.getPlayer());
		}
	}
}
