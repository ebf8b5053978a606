import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the LD server, the server that commands the classroom computers (not rebuilt). It speaks
 * the agent's line protocol (context.service.Connection, AsyncParser, codec.Coder), one line each way:
 * [#id ]COMMAND[ data=%b:Base64(%j:JSON)].
 *
 * Usage: java stubs/ldserver/LdServer.java [port] [--greeting WORD] [--ssl file.p12 password]
 * - port defaults to 4285 (the agent's server_port); the greeting (default LDSERVER) must be one word.
 * - HELO is answered with REPLY data={"ssl":false} (true with --ssl; the agent must then trust the
 *   certificate, e.g. -Djavax.net.ssl.trustStore=file.p12), STARTTLS and AGENT with REPLY, "#n STATE?"
 *   with "#n REPLY data=<last pushed state, else {}>", other lines with a non-zero id with "#id REPLY".
 *   Every agent line is printed decoded: "<< #1 STATE?", "<< #0 STATE {json}".
 * - One agent at a time: a new connection replaces the old one.
 * - stdin lines "state JSON", "message JSON", "dialog JSON" are sent encoded with a fresh id, "raw LINE"
 *   as is, each printed as ">> ...". The last state JSON, without its power command, is the STATE?
 *   answer. Stop with Ctrl-C.
 */
public class LdServer {

    private static final AtomicLong IDS = new AtomicLong();
    private static final Object LOCK = new Object();
    private static String greeting = "LDSERVER";
    private static SSLContext ssl;
    private static volatile String lastState = "{}";
    private static Socket current;
    private static PrintWriter out;

    /** Starts the server: reads commands from stdin in the background and accepts agents. */
    public static void main(final String[] _args) throws Exception {
        int port = 4285;
        for (int i = 0; i < _args.length; i++) {
            switch (_args[i]) {
                case "--greeting" -> greeting = _args[++i];
                case "--ssl" -> ssl = sslContext(_args[++i], _args[++i].toCharArray());
                default -> port = Integer.parseInt(_args[i]);
            }
        }
        final ServerSocket server = new ServerSocket(port);
        System.out.println("LD server stand-in on port " + port + (ssl != null ? " (ssl)" : ""));
        new Thread(LdServer::console, "stdin").start();
        while (true) {
            final Socket socket = server.accept();
            System.out.println("** agent connected from " + socket.getRemoteSocketAddress());
            synchronized (LOCK) {
                if (current != null) {
                    current.close();
                }
                current = socket;
                out = null;
            }
            new Thread(() -> serve(socket), "agent").start();
        }
    }

    /** Sends the commands read from stdin until its end (the server keeps running). */
    private static void console() {
        try {
            final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = stdin.readLine()) != null) {
                final String[] cmd = line.trim().split(" ", 2);
                final String arg = cmd.length > 1 ? cmd[1].trim() : "";
                switch (cmd[0]) {
                    case "state" -> {
                        // a power state is a command: it is pushed once, not kept for STATE? answers
                        lastState = arg.replaceAll("\"power\"\\s*:\\s*\\{[^}]*}\\s*,?", "").replaceAll(",\\s*}$", "}");
                        send("#" + IDS.incrementAndGet() + " STATE data=" + encode(arg));
                    }
                    case "message" -> send("#" + IDS.incrementAndGet() + " MESSAGE data=" + encode(arg));
                    case "dialog" -> send("#" + IDS.incrementAndGet() + " DIALOG data=" + encode(arg));
                    case "raw" -> send(arg);
                    default -> System.out.println("?? use: state|message|dialog JSON, raw LINE");
                }
            }
        } catch (final Exception _e) {
            System.out.println("** stdin: " + _e);
        }
    }

    /** Runs the handshake and then answers the agent's lines until it disconnects. */
    private static void serve(final Socket _socket) {
        try {
            BufferedReader in = streams(_socket, _socket);
            send(greeting);
            String line;
            while ((line = in.readLine()) != null) {
                final String[] parts = show("<< ", line);
                final String id = parts[0];
                switch (parts[1]) {
                    case "HELO" -> send("REPLY data=" + encode("{\"ssl\":" + (ssl != null) + "}"));
                    case "STARTTLS" -> {
                        send("REPLY");
                        final SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(_socket, null, _socket.getPort(), true);
                        tls.setUseClientMode(false);
                        tls.startHandshake();
                        in = streams(_socket, tls);
                        System.out.println("** " + tls.getSession().getProtocol());
                    }
                    case "AGENT" -> send("REPLY");
                    case "STATE?" -> send("#" + id + " REPLY data=" + encode(lastState));
                    default -> {
                        if (!"REPLY".equals(parts[1]) && !id.isEmpty() && !"0".equals(id)) {
                            send("#" + id + " REPLY");
                        }
                    }
                }
            }
            System.out.println("** agent disconnected");
        } catch (final Exception _e) {
            System.out.println("** connection ended: " + _e);
        }
        synchronized (LOCK) {
            if (current == _socket) {
                current = null;
                out = null;
            }
        }
    }

    /** Sends with _io's writer while _socket is the current agent; returns _io's reader. */
    private static BufferedReader streams(final Socket _socket, final Socket _io) throws Exception {
        synchronized (LOCK) {
            if (current == _socket) {
                out = new PrintWriter(new OutputStreamWriter(_io.getOutputStream(), StandardCharsets.UTF_8), true);
            }
        }
        return new BufferedReader(new InputStreamReader(_io.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Writes one line to the current agent and prints it decoded. */
    private static void send(final String _line) {
        synchronized (LOCK) {
            if (out == null) {
                System.out.println("!! no agent connected, not sent: " + _line);
                return;
            }
            out.println(_line);
        }
        show(">> ", _line);
    }

    /** Prints a line with its payload decoded; returns id ("" when absent), command and payload. */
    private static String[] show(final String _prefix, final String _line) {
        String rest = _line.trim();
        String id = "";
        if (rest.startsWith("#") && rest.indexOf(' ') > 0) {
            id = rest.substring(1, rest.indexOf(' '));
            rest = rest.substring(rest.indexOf(' ') + 1).trim();
        }
        final String[] cmd = rest.split(" ", 2);
        String tail = cmd.length > 1 ? cmd[1].trim() : "";
        tail = tail.startsWith("data=") ? tail.substring(5) : tail;
        System.out.println(_prefix + (id.isEmpty() ? "" : "#" + id + " ") + cmd[0] + " " + decode(tail));
        return new String[] {id, cmd[0], tail};
    }

    private static String encode(final String _json) {
        return "%b:" + Base64.getEncoder().encodeToString(("%j:" + _json).getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(final String _payload) {
        String content = _payload.trim();
        if (content.startsWith("%b:")) {
            content = new String(Base64.getMimeDecoder().decode(content.substring(3)), StandardCharsets.UTF_8).trim();
        }
        return content.startsWith("%j:") ? content.substring(3) : content;
    }

    private static SSLContext sslContext(final String _file, final char[] _password) throws Exception {
        final KeyStore store = KeyStore.getInstance(new File(_file), _password);
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, _password);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
