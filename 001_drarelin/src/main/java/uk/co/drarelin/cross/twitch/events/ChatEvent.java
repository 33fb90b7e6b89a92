/*
 * Sends in-game chat lines that start with a colon to Twitch instead of the server chat, when
 * enabled.
 */
package uk.co.drarelin.cross.twitch.events;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import uk.co.drarelin.cross.twitch.SettingsManager;
import uk.co.drarelin.cross.twitch.Twitch;

public class ChatEvent implements Listener {

	@EventHandler
	public void onPlayerMessage(AsyncPlayerChatEvent e) {
		// Needs the leading colon, the write-with-colon setting and the tv.talk permission.
		// Messages are always sent to the first channel, even in dual mode.
		if (e.getMessage().startsWith(":") && SettingsManager.getInstance().getConfig().getBoolean("write-with-colon") && e.getPlayer().hasPermission("tv.talk")) {
			// strip the leading colon that marks the message for Twitch
			String message = e.getMessage().substring(1);
			// A lone ":" leaves nothing to send, so the event is not cancelled and the line goes
			// to normal chat.
			if (!message.isEmpty()) {
				e.setCancelled(true);
				Twitch.bot.sendMessage("#" + Twitch.streamer, message);
				Twitch.SendMessage(Twitch.prefix + ChatColor.AQUA + Twitch.login + ChatColor.WHITE + ": " + message);
			}
		}
	}
}
