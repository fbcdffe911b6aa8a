/*
 * Stand-in for an ELM327 OBD-II adapter (a device). It reads the commands the app writes, each
 * ended by '\r', and answers them as an adapter with echo off, spaces off and linefeeds on:
 * ATZ and ATI with its identification, other AT commands with OK, and an OBD request with the
 * car's replies its caller gave for it (handed out in turn, the last one repeating), else
 * NO DATA. Every answer ends with the prompt. It records every command it received.
 */
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Elm327 {
	private final Map<String, List<String>> replies = new HashMap<>();
	private final Map<String, Integer> handedOut = new HashMap<>();
	private final List<String> received = new ArrayList<>();

	/** Adds the car's replies to a request such as "010C"; lines of one reply are joined with "\r\n". */
	public synchronized Elm327 answer(String request, String... carReplies) {
		replies.computeIfAbsent(request, k -> new ArrayList<>()).addAll(Arrays.asList(carReplies));
		return this;
	}

	/** The commands received so far, in order. */
	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	synchronized String respond(String command) {
		received.add(command);
		if (command.equals("ATZ") || command.equals("ATI"))
			return "ELM327 v1.5";
		// Any other AT command gets OK, even ones a real ELM327 answers with a question mark.
		// Commands such as ATE1 or ATS1 change nothing: no echo is added, and replies keep the
		// form their caller gave.
		if (command.startsWith("AT"))
			return "OK";
		List<String> list = replies.get(command);
		if (list == null || list.isEmpty())
			return "NO DATA";
		int index = Math.min(handedOut.getOrDefault(command, 0), list.size() - 1);
		handedOut.put(command, index + 1);
		return list.get(index);
	}

	/** Serves one link on a thread of its own until the app closes it. */
	public void serve(InputStream fromApp, OutputStream toApp) {
		Thread thread = new Thread(() -> {
			StringBuilder command = new StringBuilder();
			try {
				int c;
				while ((c = fromApp.read()) >= 0) {
					if (c != '\r') {
						if (c != '\n' && c != ' ')
							command.append(Character.toUpperCase((char) c));
						continue;
					}
					if (command.length() > 0) {
						String answer = respond(command.toString()) + "\r\n\r\n>";
						command.setLength(0);
						toApp.write(answer.getBytes(StandardCharsets.US_ASCII));
						toApp.flush();
					}
				}
			} catch (IOException closed) {
				// the app closed the link
			}
		}, "ELM327 stand-in");
		thread.setDaemon(true);
		thread.start();
	}
}
