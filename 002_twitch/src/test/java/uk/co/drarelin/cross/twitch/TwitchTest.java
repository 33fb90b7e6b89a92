/*
 * Runs the shared tests against the TwitchTV build, which logs in with a password line, and adds
 * two of its own. A twitch-channel the plug-in rejects makes it log one warning and disable
 * itself. Dual mode relays two channels, each line tagged with its channel.
 */
package uk.co.drarelin.cross.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer.StandInPlayer;

/** The /tv plug-in in the stand-in server, talking to the inspircd stand-in for Twitch chat. */
class TwitchTest extends PluginTestBase {
	static final String TAG = "§f[§bTV§f] ";

	TwitchTest() {
		super("TwitchTV", "tv", TAG, "password: standin", () -> Twitch.IRCUsers, () -> Twitch.bot);
	}

	@Test
	void aChannelWithAnUnknownHostDisablesThePlugin() throws Exception {
		enable("twitch-channel: NoChannel");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		await(logged, "twitch-channel is not correct");
		// One more tick lets any sync task queued along with the warning run before the log is
		// checked to hold exactly that line.
		server.tick(1);
		assertEquals(List.of("WARNING twitch-channel is not correct or stream is offline!"), logged);
		server.say("alice", "/tv toggle");
		assertEquals(List.of("Unknown command. Type \"/help\" for help."), alice.received);
	}

	@Test
	void channelMessagesCarryTheTagTheOwnerMarkAndInDualModeTheChannel() throws Exception {
		Viewer owner = new Viewer("Owner", "mychannel", "#mychannel", "#otherchannel");
		enable("enable-for-new-players: true", "dual-mode: true", "twitch-channel-2: OtherChannel");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		await(owner.lines, "chatbot!chatbot@127.0.0.1 JOIN :#otherchannel");
		owner.sendRawLine("PRIVMSG #mychannel :first");
		owner.sendRawLine("PRIVMSG #otherchannel :second");
		await(alice.received, TAG + "§f[§b#mychannel§f] §6**§bOwner§f: first");
		// The "**" mark appears only on the #mychannel line; on #otherchannel the nick follows §6
		// with nothing between.
		await(alice.received, TAG + "§f[§b#otherchannel§f] §6§bOwner§f: second");
	}
}
