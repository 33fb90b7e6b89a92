package uk.co.drarelin.TwitchIRC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInServer.StandInPlayer;
import uk.co.drarelin.cross.twitch.PluginTestBase;

/** The /ttv plug-in in the stand-in server, talking to the inspircd stand-in for Twitch chat. */
class TwitchTest extends PluginTestBase {
	static final String TAG = "§f[§bTTV§f] ";
	static final String NO_PERMISSIONS = "§4TwitchIRC§f: No permissions.";

	JavaPlugin enable(String... lines) throws Exception {
		List<String> config = new ArrayList<>(List.of("twitch-channel: MyChannel", "login: ttvbot", "oauth: oauth:standin"));
		config.addAll(List.of(lines));
		return start("TwitchIRC", config.toArray(new String[0]));
	}

	Viewer viewer(String nick, String login) throws Exception {
		return new Viewer(nick, login, "#mychannel");
	}

	@Test
	void firstStartWritesTheConfigAndDisablesThePlugin() throws Exception {
		start("TwitchIRC");
		assertTrue(new File(root, "plugins/TwitchIRC/config.yml").isFile());
		assertEquals(List.of("WARNING TwitchIRC is disabled, please set up config.yml!"), logged);
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		server.say("alice", "/ttv toggle");
		assertEquals(List.of("Unknown command. Type \"/help\" for help."), alice.received);
	}

	@Test
	void connectsFortyTicksLaterWithTheOauthToken() throws Exception {
		Viewer streamer = viewer("streamer", "mychannel");
		enable();
		server.tick(39);
		assertTrue(streamer.lines.stream().noneMatch(line -> line.contains("ttvbot")));
		server.tick(1);
		await(streamer.lines, ":ttvbot!ttvbot@127.0.0.1 JOIN :#mychannel");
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
	void toggleNeedsTvRead() throws Exception {
		enable();
		StandInPlayer alice = server.join("alice", "tv.read"), bob = server.join("bob");
		server.tick(40);
		server.say("alice", "/ttv toggle");
		assertEquals(List.of(alice), Twitch.IRCUsers);
		server.say("alice", "/ttv toggle");
		server.say("bob", "/ttv toggle");
		assertEquals(List.of(), Twitch.IRCUsers);
		assertEquals(List.of("§bTwitchIRC §fenabled!", "§bTwitchIRC §fdisabled!"), alice.received);
		assertEquals(List.of(NO_PERMISSIONS), bob.received);
	}

	@Test
	void sendNeedsTvTalkAndReachesTheChannelAndReaders() throws Exception {
		Viewer viewer = viewer("viewer", "viewer");
		enable("enable-for-new-players: true");
		StandInPlayer alice = server.join("alice", "tv.talk"), bob = server.join("bob", "tv.read");
		server.tick(40);
		server.say("alice", "/ttv s hello  there");
		server.say("bob", "/ttv s hi");
		await(viewer.lines, "PRIVMSG #mychannel :hello  there");
		assertEquals(List.of(TAG + "§bttvbot§f: hello  there", NO_PERMISSIONS), bob.received);
		assertEquals(List.of(), alice.received);
	}

	@Test
	void helpForNoOrAnUnknownSubcommandAndOneLineForTheConsole() throws Exception {
		JavaPlugin plugin = enable();
		StandInPlayer alice = server.join("alice");
		server.tick(40);
		server.say("alice", "/ttv");
		server.say("alice", "/ttv what");
		List<String> help = List.of("/ttv s <message> - Sends message", "/ttv toggle - Enables/disables Twitch chat for you");
		assertEquals(List.of(help.get(0), help.get(1), help.get(0), help.get(1)), alice.received);
		List<String> console = new ArrayList<>();
		plugin.getCommand("ttv").execute(console::add, "ttv", new String[] {"toggle"});
		assertEquals(1, console.size());
	}

	@Test
	void colonChatGoesToTwitchAndOtherChatIsKeptBack() throws Exception {
		Viewer viewer = viewer("viewer", "viewer");
		enable("write-with-colon: true", "disable-normal-chat: true", "enable-for-new-players: true");
		server.join("alice", "tv.talk");
		StandInPlayer bob = server.join("bob", "tv.read");
		server.tick(40);
		server.say("alice", ":hi all");
		server.say("bob", "plain chat");
		server.say("bob", ":no talk");
		await(viewer.lines, "PRIVMSG #mychannel :hi all");
		assertEquals(List.of(TAG + "§bttvbot§f: hi all"), bob.received);
	}

	@Test
	void newPlayersWithTvReadAreReadersUntilTheyQuit() throws Exception {
		enable("enable-for-new-players: true");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.join("carol");
		server.tick(40);
		StandInPlayer dave = server.join("dave", "tv.read");
		server.join("erin");
		assertEquals(List.of(alice, dave), Twitch.IRCUsers);
		server.quit("alice");
		assertEquals(List.of(dave), Twitch.IRCUsers);
	}

	@Test
	void channelMessagesCarryThePrefixAndTheSendersRole() throws Exception {
		Viewer mod = viewer("moderator", "moderator"), streamer = viewer("Streamer", "mychannel");
		enable("enable-for-new-players: true", "streamer-prefix: '&6[S]'", "mod-prefix: '&2[M]'");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		await(mod.lines, "ttvbot!");
		mod.sendRawLine("PRIVMSG #mychannel :from mod");
		streamer.sendRawLine("PRIVMSG #mychannel :from streamer");
		await(alice.received, TAG + "§2[M] §bmoderator§f: from mod");
		await(alice.received, TAG + "§6[S] §bStreamer§f: from streamer");
	}

	@Test
	void readersAreToldOfViewersJoiningAndLeaving() throws Exception {
		enable("enable-for-new-players: true", "join-message: true", "leave-message: true");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		viewer("guest", "guest").partChannel("#mychannel");
		await(alice.received, TAG + "User guest has joined #mychannel");
		await(alice.received, TAG + "User guest has left #mychannel");
	}

	@Test
	void disablingThePluginQuitsTheIrcServer() throws Exception {
		Viewer viewer = viewer("viewer", "viewer");
		enable();
		server.tick(40);
		await(viewer.lines, "ttvbot!");
		server.stop();
		await(viewer.lines, ":ttvbot!ttvbot@127.0.0.1 QUIT");
	}
}
