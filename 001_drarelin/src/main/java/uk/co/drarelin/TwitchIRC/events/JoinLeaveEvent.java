/*
 * Keeps IRCUsers in step with who is online: joining players with tv.read are added when
 * enable-for-new-players is set, and quitting players are removed.
 */
package uk.co.drarelin.TwitchIRC.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import uk.co.drarelin.TwitchIRC.Twitch;

public class JoinLeaveEvent implements Listener
{
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		// A toggle does not survive a rejoin: quit removes the player, and this adds them back
		// only under the config switch.
		if (Twitch.enableForNewPlayers)
		{
			if (e.getPlayer().hasPermission("tv.read"))
			{
				Twitch.IRCUsers.add(e.getPlayer());
			}
		}

	}

	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e)
	{
		if (Twitch.IRCUsers.contains(e.getPlayer()))
		{
			Twitch.IRCUsers.remove(e.getPlayer());
		}
	}
}
