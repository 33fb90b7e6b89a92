/*
 * Runs every shared PluginTestBase test against the TwitchIRC build, whose login line is an oauth
 * value, and adds three of its own. An oauth value without its "oauth:" prefix is refused with two
 * SEVERE lines and no connection. Relayed chat carries the streamer or moderator prefix set in
 * config. Readers are told when viewers join and leave.
 */
package uk.co.drarelin.TwitchIRC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer.StandInPlayer;
import uk.co.drarelin.cross.twitch.PluginTestBase;

/** The /ttv plug-in in the stand-in server, talking to the inspircd stand-in for Twitch chat. */
class TwitchTest extends PluginTestBase {
	static final String TAG = "§f[§bTTV§f] ";

	TwitchTest() {
		// This login line keeps the "oauth:" prefix, which the first test here leaves out.
		super("TwitchIRC", "ttv", TAG, "oauth: oauth:standin", () -> Twitch.IRCUsers, () -> Twitch.bot);
	}

	@Test
	void oauthWithoutItsPrefixNeverConnects() throws Exception {
		enable("oauth: standin");
		server.tick(40);
		assertEquals(List.of("SEVERE oauth in config.yml is not valid!",
				"SEVERE Use http://www.twitchapps.com/tmi/ to generate valid OAUTH."), logged);
		assertFalse(Twitch.bot.isConnected());
	}

	@Test
	void channelMessagesCarryThePrefixAndTheSendersRole() throws Exception {
		Viewer mod = new Viewer("moderator", "moderator"), streamer = new Viewer("Streamer", "mychannel");
		enable("enable-for-new-players: true", "streamer-prefix: '&6[S]'", "mod-prefix: '&2[M]'");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		// Waiting until the moderator sees the bot's own JOIN makes sure the bot is in the channel
		// before either message is sent.
		await(mod.lines, "chatbot!");
		mod.sendRawLine("PRIVMSG #mychannel :from mod");
		streamer.sendRawLine("PRIVMSG #mychannel :from streamer");
		// The config's "&2[M]" arrives as "§2[M]", followed by a space and the nick in aqua.
		await(alice.received, TAG + "§2[M] §bmoderator§f: from mod");
		await(alice.received, TAG + "§6[S] §bStreamer§f: from streamer");
	}

	@Test
	void readersAreToldOfViewersJoiningAndLeaving() throws Exception {
		enable("enable-for-new-players: true", "join-message: true", "leave-message: true");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		awaitJoin();
		new Viewer("guest", "guest").partChannel("#mychannel");
		await(alice.received, TAG + "User guest has joined #mychannel");
		await(alice.received, TAG + "User guest has left #mychannel");
	}
}
