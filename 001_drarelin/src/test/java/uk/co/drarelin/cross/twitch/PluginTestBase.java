package uk.co.drarelin.cross.twitch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.jibble.pircbot.PircBot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in of the test classpath in the stand-in server, beside viewers on the inspircd
 * stand-in for Twitch chat (started by stubs/ircd).
 */
public abstract class PluginTestBase {
	@TempDir
	protected File root;
	protected StandInServer server;
	/** What the server logged, as "LEVEL message". */
	protected final List<String> logged = new CopyOnWriteArrayList<>();
	private final List<Viewer> viewers = new ArrayList<>();
	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			logged.add(record.getLevel() + " " + record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	/** Enables the plug-in with its default config.yml, enabled and changed by the given lines if any. */
	protected JavaPlugin start(String name, String... lines) throws Exception {
		server = new StandInServer(root);
		Logger.getLogger("Minecraft").addHandler(handler);
		if (lines.length > 0) {
			File config = new File(root, "plugins/" + name + "/config.yml");
			config.getParentFile().mkdirs();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				Files.writeString(config.toPath(), new String(in.readAllBytes()) + "\nenabled: true\n" + String.join("\n", lines));
			}
		}
		return server.load(getClass().getClassLoader());
	}

	@AfterEach
	void stop() {
		if (server != null) {
			server.stop();
		}
		for (Viewer viewer : viewers) {
			viewer.disconnect();
			viewer.dispose();
		}
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	/** Waits up to ten seconds for a line that contains the text. */
	protected static void await(List<String> lines, String text) throws InterruptedException {
		for (int i = 0; lines.stream().noneMatch(line -> line.contains(text)); i++) {
			assertTrue(i < 100, "no line with " + text + " in " + lines);
			Thread.sleep(100);
		}
	}

	/** A viewer in the channel, keeping every line the IRC server sends it. */
	protected class Viewer extends PircBot {
		public final List<String> lines = new CopyOnWriteArrayList<>();

		public Viewer(String nick, String login, String channel) throws Exception {
			viewers.add(this);
			setName(nick);
			setLogin(login);
			connect("irc.twitch.tv", 6667, "standin");
			joinChannel(channel);
			await(lines, " JOIN ");
		}

		@Override
		protected void handleLine(String line) {
			lines.add(line);
			super.handleLine(line);
		}
	}
}
