package peer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A program of this project in its own JVM, started as the README starts it: its own folder as
 * working directory and, when given, its own copy of the config first on the classpath.
 */
public class PeerProcess {
	private final Process process;
	private final StringBuffer output = new StringBuffer();
	private final Writer input;

	public PeerProcess(File dir, boolean ownConfig, String mainClass, String... args) throws IOException {
		// Both properties pin the program to loopback. With ownConfig, dir/conf comes first on the
		// classpath, so its minervaconfig.xml is found before the shipped one.
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-DMINERVA_LOCAL_IP=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1", "-cp",
				(ownConfig ? new File(dir, "conf") + File.pathSeparator : "") + System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Error output joins standard output so that one reader drains both; an undrained pipe can
		// block the child.
		process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		// The reader appends until the stream ends. StringBuffer is synchronized, so await can
		// read it meanwhile.
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = lines.readLine()) != null;)
					output.append(line).append('\n');
			} catch (IOException e) {
			}
		});
		// A daemon, so a reader still blocked does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Writes dir/conf/resources/conf/minervaconfig.xml: the shipped config with the given values. */
	public static void config(File dir, Map<String, String> values) throws IOException {
		String xml = new String(PeerProcess.class.getResourceAsStream("/resources/conf/minervaconfig.xml").readAllBytes(), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> e : values.entrySet())
			xml = xml.replaceAll("<" + e.getKey() + ">[^<]*<", "<" + e.getKey() + ">" + e.getValue() + "<");
		File file = new File(dir, "conf/resources/conf/minervaconfig.xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static final Set<Integer> given = new HashSet<Integer>();

	/** A free port, never the same twice: a port is still free until its program binds it. */
	public static synchronized int freePort() throws IOException {
		// Each port is bound only for the check and released at once. The loop retries until the
		// system gives one not yet handed out.
		while (true)
			try (ServerSocket socket = new ServerSocket(0)) {
				if (given.add(socket.getLocalPort()))
					return socket.getLocalPort();
			}
	}

	public void send(String line) throws IOException {
		input.write(line + "\n");
		// Flushed so the program sees the line at once.
		input.flush();
	}

	public void closeInput() throws IOException {
		input.close();
	}

	/** Waits until the output holds text, counted from the given offset; fails with the output as it is when time runs out. */
	public void await(String text, int from, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 100 ms; the match may start at or after from.
		while (output.indexOf(text, from) < 0) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no \"" + text + "\" within " + millis + " ms:\n" + output);
			Thread.sleep(100);
		}
	}

	public void await(String text, long millis) throws InterruptedException {
		await(text, 0, millis);
	}

	public String output() {
		return output.toString();
	}

	public int length() {
		return output.length();
	}

	/** Waits for the program to end; fails with its output as it is when time runs out. */
	public void exited(long millis) throws InterruptedException {
		if (!process.waitFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS))
			throw new AssertionError("still running after " + millis + " ms:\n" + output);
	}

	public void stop() {
		// This has no effect on a process that has already ended.
		process.destroyForcibly();
	}
}
