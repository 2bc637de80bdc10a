/* Stand-in for the solar regulator itself (a Bluetooth LE device, so nothing can serve it): it
 * advertises names, answers each text command (ended by '\r') with the reply a rule file gives,
 * and sends the status frame by itself every few seconds while it is out of configuration mode
 * (from "$" until "exit"). Both Bluetooth replacements (com.zentri.*, com.silabs.bgxpress.*)
 * talk to this one instance. Replies and frames are delivered as one chunk each on the main
 * looper.
 *
 * Rule file (plain text, UTF-8), chosen with -Dregulator=FILE (a relative path is taken from the
 * working directory); without the property stubs/regulator-v3.txt is read if it exists, else the
 * regulator has no rules (advertises nothing). Tests may call load(text) or rule(prefix, reply).
 *   # comment, blank lines ignored
 *   @name -> NAME                 a name it advertises (one line per name)
 *   @frame MS -> TEXT             the status frame, sent every MS milliseconds out of config mode
 *   PREFIX -> REPLY               reply to a command that is PREFIX or PREFIX + " " + more words
 *                                 (the longest matching PREFIX wins)
 * In TEXT/REPLY: \r \n \\ are escapes; {arg} is the rest of the command after PREFIX (trimmed),
 * {1}..{9} its words. A command without a rule gets no reply.
 * {after MS} in a REPLY splits it: the text after the marker is a further chunk, delivered MS
 * milliseconds after the chunk before it; a reply starting with the marker comes MS late. E.g.
 *   set newinvbcch -> Percent Complete: 50>{after 500}Percent Complete: 100>{after 500}DONE>
 * sends three chunks, at 0, 500 and 1000 ms. */
package com.drarador.standin;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Regulator {

    /** The side of a Bluetooth link that receives what the regulator sends. */
    public interface Link {
        void receive(String chunk);
    }

    private static final Pattern AFTER = Pattern.compile("\\{after (\\d+)\\}");

    private static Regulator instance;

    private final List<String> names = new ArrayList<>();
    private final Map<String, String> rules = new LinkedHashMap<>();
    private String frame;
    private long frameEvery;
    private Link link;
    private boolean configMode;
    private int generation;
    private final StringBuilder input = new StringBuilder();

    public static synchronized Regulator get() {
        if (instance == null) {
            instance = new Regulator();
            String path = System.getProperty("regulator", "stubs/regulator-v3.txt");
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(System.getProperty("user.dir"), path);
            }
            if (file.isFile()) {
                try {
                    instance.load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read regulator rules " + file, e);
                }
            } else if (System.getProperty("regulator") != null) {
                throw new IllegalStateException("no regulator rule file " + file);
            }
        }
        return instance;
    }

    /** Replaces all rules by the ones in text (rule file format) and drops any link. */
    public synchronized void load(String text) {
        names.clear();
        rules.clear();
        frame = null;
        link = null;
        generation++;
        for (String line : text.split("\r?\n")) {
            int arrow = line.indexOf(" -> ");
            if (line.trim().isEmpty() || line.startsWith("#") || arrow < 0) {
                continue;
            }
            rule(line.substring(0, arrow).trim(), unescape(line.substring(arrow + 4)));
        }
    }

    /** Adds or replaces one rule; prefix and reply as in the rule file, reply already unescaped. */
    public synchronized void rule(String prefix, String reply) {
        if (prefix.equals("@name")) {
            names.add(reply);
        } else if (prefix.startsWith("@frame")) {
            String every = prefix.substring("@frame".length()).trim();
            frameEvery = every.isEmpty() ? 5000 : Long.parseLong(every);
            frame = reply;
        } else {
            rules.put(prefix, reply);
        }
    }

    public synchronized List<String> names() {
        return new ArrayList<>(names);
    }

    /** The Bluetooth address a name is advertised with (locally administered, one per name). */
    public synchronized String address(String name) {
        return String.format("02:00:00:00:00:%02X", names.indexOf(name) + 1);
    }

    /** Opens the link if nameOrAddress is advertised; the regulator starts out of config mode. */
    public synchronized boolean connect(String nameOrAddress, Link newLink) {
        boolean known = false;
        for (String name : names) {
            known |= name.equals(nameOrAddress) || address(name).equalsIgnoreCase(nameOrAddress);
        }
        if (!known) {
            return false;
        }
        link = newLink;
        configMode = false;
        input.setLength(0);
        scheduleFrames();
        return true;
    }

    public synchronized void disconnect(Link oldLink) {
        if (link == oldLink) {
            link = null;
            generation++;
        }
    }

    public synchronized boolean isConnected(Link l) {
        return link != null && link == l;
    }

    /** Takes bytes written over the link; every '\r' ends a command. */
    public synchronized void write(Link from, String data) {
        if (from != link) {
            return;
        }
        for (char c : data.toCharArray()) {
            if (c == '\r') {
                answer(input.toString().trim());
                input.setLength(0);
            } else if (c != '\n') {
                input.append(c);
            }
        }
    }

    private void answer(String command) {
        String best = null;
        for (String prefix : rules.keySet()) {
            boolean matches = command.equals(prefix) || command.startsWith(prefix + " ");
            if (matches && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (command.equals("$")) {
            configMode = true;
            generation++;
        } else if (command.equals("exit")) {
            configMode = false;
            scheduleFrames();
        }
        if (best != null) {
            String arg = command.substring(best.length()).trim();
            String reply = rules.get(best).replace("{arg}", arg);
            String[] words = arg.split("\\s+");
            for (int i = 1; i <= 9; i++) {
                reply = reply.replace("{" + i + "}", i <= words.length ? words[i - 1] : "");
            }
            Matcher after = AFTER.matcher(reply);
            long at = 0;
            int from = 0;
            while (after.find()) {
                if (after.start() > from) {
                    send(reply.substring(from, after.start()), at, -1);
                }
                at += Long.parseLong(after.group(1));
                from = after.end();
            }
            if (from == 0 || from < reply.length()) {
                send(reply.substring(from), at, -1);
            }
        }
    }

    private void scheduleFrames() {
        generation++;
        if (frame != null) {
            send(null, frameEvery, generation);
        }
    }

    /** Posts text to the current link; a frame (text null) repeats while its generation lasts. */
    private void send(final String text, long delay, final int frameGeneration) {
        final Link target = link;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (Regulator.this) {
                    if (link != target || target == null
                            || (frameGeneration >= 0 && (frameGeneration != generation || configMode))) {
                        return;
                    }
                    if (frameGeneration >= 0) {
                        send(null, frameEvery, frameGeneration);
                    }
                }
                target.receive(text != null ? text : frame);
            }
        }, delay);
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
