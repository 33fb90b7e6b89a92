/*
 * Holds a harness and tests that JUnit runs once for each TwitchTest subclass. Each subclass
 * passes in its plug-in's name, command, chat tag and login config line, plus suppliers for the
 * plug-in's readers and bot. Each test builds a StandInServer in a fresh temp folder through start
 * or enable, joins players and advances ticks. It then checks what players received, what Viewer
 * IRC clients saw and what the Minecraft logger recorded, polling with await because IRC traffic
 * arrives on other threads. stop runs after every test.
 */
package uk.co.drarelin.cross.twitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jibble.pircbot.PircBot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/**
 * Runs the plug-in of the test classpath in the stand-in server, beside viewers on the inspircd
 * stand-in for Twitch chat (started by stubs/ircd), through the jobs both parts' plug-ins offer.
 */
public abstract class PluginTestBase {
	protected static final String NO_PERMISSIONS = "§4TwitchIRC§f: No permissions.";
	/**
	 * Each test gets a new empty folder, so no config.yml is left over from an earlier test; the
	 * first-start test needs it to be absent.
	 */
	@TempDir
	protected File root;
	protected StandInServer server;
	/** What the server logged, as "LEVEL message". */
	protected final List<String> logged = new CopyOnWriteArrayList<>();
	/**
	 * Each Viewer's constructor adds itself here, so stop can disconnect all of them.
	 */
	private final List<Viewer> viewers = new ArrayList<>();
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// getMessage gives the raw text with no parameters filled in, and the level prints as
			// its name, which gives lines such as "WARNING TwitchIRC is disabled, please set up
			// config.yml!".
			logged.add(record.getLevel() + " " + record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	private final String name, label, tag, credentials;
	private final Supplier<List<Player>> readers;
	private final Supplier<PircBot> bot;

	/**
	 * The plug-in's name, its command, its tag before Twitch lines, the config line that logs in, its
	 * readers of Twitch chat and its bot.
	 */
	protected PluginTestBase(String name, String label, String tag, String credentials, Supplier<List<Player>> readers,
			Supplier<PircBot> bot) {
		this.name = name;
		this.label = label;
		this.tag = tag;
		this.credentials = credentials;
		this.readers = readers;
		this.bot = bot;
	}

	/** Starts the plug-in with its default config.yml, enabled and changed by the given lines if any. */
	protected JavaPlugin start(String... lines) throws Exception {
		server = new StandInServer(root);
		// Attached to the static "Minecraft" logger that StandInServer uses, after the server
		// exists but before load, so messages from onEnable are caught; stop must remove it again.
		Logger.getLogger("Minecraft").addHandler(handler);
		// With no lines nothing is written, and saveDefaultConfig copies the bundled config.yml
		// unchanged; otherwise the file is the bundled text, then "enabled: true", then the given
		// lines.
		if (lines.length > 0) {
			File config = new File(root, "plugins/" + name + "/config.yml");
			config.getParentFile().mkdirs();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				Files.writeString(config.toPath(), new String(in.readAllBytes()) + "\nenabled: true\n" + String.join("\n", lines));
			}
		}
		// load enables the plug-in at once, but the bot waits for tick to run its scheduled
		// connect, forty ticks in these tests.
		return server.load(getClass().getClassLoader());
	}

	/** Starts the plug-in enabled for #mychannel as chatbot. */
	protected JavaPlugin enable(String... lines) throws Exception {
		// For enable("dual-mode: true"), start gets "twitch-channel: MyChannel", "login: chatbot",
		// the subclass's credentials line and "dual-mode: true", in that order.
		List<String> config = new ArrayList<>(List.of("twitch-channel: MyChannel", "login: chatbot", credentials));
		config.addAll(List.of(lines));
		return start(config.toArray(new String[0]));
	}

	@AfterEach
	void stop() {
		if (server != null) {
			// Disabling the plug-in first lets it quit IRC while the viewers are still connected,
			// and the log handler stays attached for anything it logs then.
			server.stop();
		}
		for (Viewer viewer : viewers) {
			viewer.disconnect();
			viewer.dispose();
		}
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	/** Waits up to ten seconds for the plug-in's bot to join its channel. */
	protected void awaitJoin() throws InterruptedException {
		// The supplier is read on each poll, so it sees whatever bot the plug-in holds at that
		// moment; getChannels lists a channel once PircBot has handled the bot's JOIN.
		await(() -> bot.get().getChannels().length > 0, () -> "the bot did not join");
	}

	/** Waits up to ten seconds for a line that contains the text. */
	protected static void await(List<String> lines, String text) throws InterruptedException {
		await(() -> lines.stream().anyMatch(line -> line.contains(text)), () -> "no line with " + text + " in " + lines);
	}

	private static void await(BooleanSupplier done, Supplier<String> failure) throws InterruptedException {
		// The condition is checked before each 100 ms sleep; when it is still false with i at 100,
		// after 100 sleeps or about ten seconds, assertTrue fails with the supplied message.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 100, failure);
			Thread.sleep(100);
		}
	}

	/** A viewer in the channel, keeping every line the IRC server sends it. */
	protected class Viewer extends PircBot {
		/**
		 * PircBot's input thread writes this list while the test thread reads it, hence
		 * copy-on-write.
		 */
		public final List<String> lines = new CopyOnWriteArrayList<>();

		public Viewer(String nick, String login, String... channels) throws Exception {
			viewers.add(this);
			setName(nick);
			setLogin(login);
			connect("irc.twitch.tv", 6667, "standin");
			// With no channels given the viewer joins #mychannel; each join waits for the server's
			// echo of its own JOIN, so the viewer is in the channel before the test goes on.
			for (String channel : channels.length > 0 ? channels : new String[] {"#mychannel"}) {
				joinChannel(channel);
				await(lines, " JOIN :" + channel);
			}
		}

		@Override
		protected void handleLine(String line) {
			// The line is stored before PircBot parses it, so tests can match raw protocol text
			// such as a JOIN or QUIT.
			lines.add(line);
			super.handleLine(line);
		}
	}

	@Test
	void firstStartWritesTheConfigAndDisablesThePlugin() throws Exception {
		// With the bundled config the plug-in disables itself, and StandInServer then no longer
		// finds its command, hence the "Unknown command" reply.
		start();
		assertTrue(new File(root, "plugins/" + name + "/config.yml").isFile());
		assertEquals(List.of("WARNING TwitchIRC is disabled, please set up config.yml!"), logged);
		StandInPlayer alice = server.join("alice", "tv.read");
		server.tick(40);
		server.say("alice", "/" + label + " toggle");
		assertEquals(List.of("Unknown command. Type \"/help\" for help."), alice.received);
	}

	@Test
	void connectsFortyTicksLaterAndJoinsTheChannel() throws Exception {
		Viewer viewer = new Viewer("viewer", "viewer");
		enable();
		server.tick(39);
		assertTrue(viewer.lines.stream().noneMatch(line -> line.contains("chatbot")));
		server.tick(1);
		await(viewer.lines, ":chatbot!chatbot@127.0.0.1 JOIN :#mychannel");
	}

	@Test
	void toggleNeedsTvRead() throws Exception {
		enable();
		StandInPlayer alice = server.join("alice", "tv.read"), bob = server.join("bob");
		server.tick(40);
		server.say("alice", "/" + label + " toggle");
		assertEquals(List.of(alice), readers.get());
		server.say("alice", "/" + label + " toggle");
		server.say("bob", "/" + label + " toggle");
		assertEquals(List.of(), readers.get());
		assertEquals(List.of("§bTwitchIRC §fenabled!", "§bTwitchIRC §fdisabled!"), alice.received);
		assertEquals(List.of(NO_PERMISSIONS), bob.received);
	}

	@Test
	void sendNeedsTvTalkAndReachesTheChannelAndReaders() throws Exception {
		Viewer viewer = new Viewer("viewer", "viewer");
		enable("enable-for-new-players: true");
		StandInPlayer alice = server.join("alice", "tv.talk"), bob = server.join("bob", "tv.read");
		server.tick(40);
		awaitJoin();
		// StandInServer splits on single spaces, so the double space leaves an empty word between
		// "hello" and "there"; the test expects both spaces to reach IRC.
		server.say("alice", "/" + label + " s hello  there");
		server.say("bob", "/" + label + " s hi");
		await(viewer.lines, "PRIVMSG #mychannel :hello  there");
		assertEquals(List.of(tag + "§bchatbot§f: hello  there", NO_PERMISSIONS), bob.received);
		// alice holds tv.talk but not tv.read, so she is no reader and gets no echo; bob is a
		// reader without tv.talk.
		assertEquals(List.of(), alice.received);
	}

	@Test
	void helpForNoOrAnUnknownSubcommandAndOneLineForTheConsole() throws Exception {
		JavaPlugin plugin = enable();
		StandInPlayer alice = server.join("alice");
		server.tick(40);
		server.say("alice", "/" + label);
		server.say("alice", "/" + label + " what");
		String send = "/" + label + " s <message> - Sends message";
		String toggle = "/" + label + " toggle - Enables/disables Twitch chat for you";
		assertEquals(List.of(send, toggle, send, toggle), alice.received);
		List<String> console = new ArrayList<>();
		// CommandSender has a single method here, so console::add acts as a non-player sender, and
		// it gets only the one refusal line.
		plugin.getCommand(label).execute(console::add, label, new String[] {"toggle"});
		assertEquals(1, console.size());
	}

	@Test
	void colonChatGoesToTwitchAndOtherChatIsKeptBack() throws Exception {
		Viewer viewer = new Viewer("viewer", "viewer");
		enable("write-with-colon: true", "disable-normal-chat: true", "enable-for-new-players: true");
		server.join("alice", "tv.talk");
		StandInPlayer bob = server.join("bob", "tv.read");
		server.tick(40);
		awaitJoin();
		server.say("alice", ":hi all");
		server.say("bob", "plain chat");
		// bob's plain chat is cancelled and never echoed, and his colon line, sent without
		// tv.talk, leaves no line for him.
		server.say("bob", ":no talk");
		await(viewer.lines, "PRIVMSG #mychannel :hi all");
		assertEquals(List.of(tag + "§bchatbot§f: hi all"), bob.received);
	}

	@Test
	void aFailedLoginIsRetriedWhileTheServerRunsOn() throws Exception {
		Viewer occupant = new Viewer("chatbot", "occupant");
		enable("enable-for-new-players: true");
		StandInPlayer alice = server.join("alice", "tv.read");
		// The occupant holds the nick "chatbot", so the bot's login fails; the timeout shows that
		// the retrying does not hold up the ticks, and the bot gets in once the occupant leaves.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> server.tick(40));
		await(alice.received, "§4TwitchIRC§f: Error, check console");
		occupant.disconnect();
		awaitJoin();
	}

	@Test
	void newPlayersWithTvReadAreReadersUntilTheyQuit() throws Exception {
		enable("enable-for-new-players: true");
		StandInPlayer alice = server.join("alice", "tv.read");
		server.join("carol");
		server.tick(40);
		StandInPlayer dave = server.join("dave", "tv.read");
		server.join("erin");
		assertEquals(List.of(alice, dave), readers.get());
		server.quit("alice");
		assertEquals(List.of(dave), readers.get());
	}

	@Test
	void disablingThePluginQuitsTheIrcServer() throws Exception {
		Viewer viewer = new Viewer("viewer", "viewer");
		enable();
		server.tick(40);
		await(viewer.lines, "chatbot!");
		server.stop();
		await(viewer.lines, ":chatbot!chatbot@127.0.0.1 QUIT");
	}
}
