/*
 * Handles in-game chat. It can cancel all normal chat. When write-with-colon is on, it forwards
 * messages that start with a colon from tv.talk holders to the Twitch channel instead of the
 * server.
 */
package uk.co.drarelin.TwitchIRC.events;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import uk.co.drarelin.cross.twitch.SettingsManager;
import uk.co.drarelin.TwitchIRC.Twitch;

public class ChatEvent implements Listener
{
	@EventHandler
	public void onPlayerMessage(AsyncPlayerChatEvent e)
	{
		if(Twitch.disableChat)
		{
			e.setCancelled(true);
		}
		
		if(e.getMessage().startsWith(":") && SettingsManager.getInstance().getConfig().getBoolean("write-with-colon"))
		{
			if(e.getPlayer().hasPermission("tv.talk"))
			{
				// Removes only the leading colon: ":a:b" becomes "a:b".
				String message = e.getMessage().substring(1);
				// A lone ":" leaves an empty message, which is not sent; only disable-normal-chat
				// can cancel it.
				if(!message.isEmpty())
				{
					e.setCancelled(true);
					Twitch.bot.sendMessage("#" + Twitch.streamer, message);
					Twitch.SendMessage(Twitch.prefix + ChatColor.AQUA + Twitch.login + ChatColor.WHITE + ": " + message);
				}
			}
		}
	}
}
