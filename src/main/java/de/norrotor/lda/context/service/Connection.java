/*
 * Holds the one socket to the server named in Settings and speaks its line protocol. connect
 * retries, with growing randomized pauses, until a socket is open, the greeting is read and the
 * HELO, optional STARTTLS and AGENT exchange succeeds. It then signals the condition
 * HostStatePolling waits on. Socket and streams are replaced under a reentrant lock, and close,
 * connect, read and write report to AspectConnection.
 */
package de.norrotor.lda.context.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.codec.Coder;
import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.in.Options;
import de.norrotor.lda.context.service.out.HeloData;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.service.parser.sync.ParseException;
import de.norrotor.lda.context.service.parser.sync.SyncParser;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.NetUtils;
import de.norrotor.lda.utils.logging.Counter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Connection {
    private static final Logger log = LoggerFactory.getLogger(Connection.class);

    private static final Random RANDOM = new Random();

    private final Coder coder = new Coder();
    private final Condition condition;
    private final ReentrantLock lock = new ReentrantLock();
    private BufferedReader reader;
    private Socket socket;
    private PrintWriter writer;

    Connection() {
        condition = lock.newCondition();
    }

    void close() {
        // The disconnect notice is queued before the streams are closed, even when nothing was
        // open.
        AspectConnection.aspectOf().onClose();
        lock.lock();
        try {
            NetUtils.closeQuietly(reader);
            reader = null;
            NetUtils.closeQuietly(writer);
            writer = null;
            NetUtils.closeQuietly(socket);
            socket = null;
        } finally {
            lock.unlock();
        }
    }

    void connect() {
        lock.lock();
        try {
            // The lock is held across every attempt and every sleep, so other threads calling
            // isConnected, isShutdown or close wait until connect returns.
            int timeout = 0;
            do {
                try {
                    log.info(Localization.getLocalizedString("logging_connect_to", Settings.SERVER_HOST, Settings.SERVER_PORT));
                    socket = new Socket(Settings.SERVER_HOST, Settings.SERVER_PORT);
                    reconfigureStreams();

                    //// The server sends a greeting first.

                    new SyncParser(read()).parse();

                    handshake();
                } catch (Throwable _t) {
                    // Any failure, including a parse error in the handshake, closes the half-open
                    // socket so isShutdown is true and the loop retries.
                    log.error("", _t);
                    close();
                }

                if (isConnected()) {
                    condition.signalAll();
                }

                if (isShutdown()) {
                    // The first pause is MIN plus a random part r1, and the second is min(2·MIN +
                    // r1, MAX) plus r2. Once the cap is hit, each pause is MAX plus a fresh random
                    // part.
                    timeout = Math.min(timeout + Settings.SERVER_RECONNECT_TIMEOUT_MIN, Settings.SERVER_RECONNECT_TIMEOUT_MAX);
                    timeout += RANDOM.nextInt(Settings.SERVER_RECONNECT_TIMEOUT_RANDOM);

                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException _ie) {
                        // An interrupt only cuts the pause short; the loop still retries while the
                        // socket is shut.
                        log.error("", _ie);
                    }
                }
            } while (isShutdown());
        } finally {
            lock.unlock();
        }

        AspectConnection.aspectOf().onConnected();
    }

    Condition getCondition() {
        return condition;
    }

    ReentrantLock getLock() {
        return lock;
    }

    private void handshake() throws ParseException, IOException {
        // Each step writes one line and reads one reply, so the server's answers must arrive in
        // this order.
        Out helo = new Out(false, Command.COMMAND_HELO);
        helo.setData(new HeloData());
        write(helo);

        In heloIn = new SyncParser(read()).parse();
        ObjectMapper omapper = new ObjectMapper();
        // The HELO reply's data is a JSON string; it is decoded and mapped onto Options to learn
        // whether TLS is wanted.
        Options options = omapper.convertValue(coder.decodeJson((String) heloIn.getData()), Options.class);
        if (options.isSsl()) {
            Out startTLS = new Out(false, Command.COMMAND_STARTTLS);
            write(startTLS);

            new SyncParser(read()).parse();

            try {
                // The STARTTLS reply is read on the plain stream before wrapping; the streams are
                // then rebuilt so AGENT travels over TLS.
                socket = NetUtils.startTLS(socket);
                reconfigureStreams();
            } catch (final GeneralSecurityException _gse) {
                throw new IOException(_gse);
            }
        }

        Out agent = new Out(false, Command.COMMAND_AGENT);
        write(agent);

        new SyncParser(read()).parse();
    }

    boolean isConnected() {
        boolean connected = false;
        lock.lock();
        try {
            connected = socket != null && socket.isConnected();
        } finally {
            lock.unlock();
        }
        return connected;
    }

    boolean isShutdown() {
        boolean shutdown = true;
        lock.lock();
        try {
            // No socket, a closed one, or one with either half shut down all count as shut, which
            // keeps connect retrying.
            shutdown = socket == null || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown();
        } finally {
            lock.unlock();
        }
        return shutdown;
    }

    String read() throws IOException {
        String _line;
        // End of stream becomes an IOException, so callers always get a non-null line.
        AspectConnection.aspectOf().onRead(_line = reader.readLine());
        if (_line == null) {
            throw new IOException("end of stream");
        }
        return _line;
    }

    private void reconfigureStreams() throws IOException {
        lock.lock();
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new PrintWriter(socket.getOutputStream(), true);
        } finally {
            lock.unlock();
        }
    }

    @Counter
    void reconnect() {
        // Holding the lock across close and connect keeps other threads from seeing the gap
        // between them.
        lock.lock();
        try {
            close();
            connect();
        } finally {
            lock.unlock();
        }
    }

    void write(final Out _out) {
        StringBuilder line = new StringBuilder();

        // Async messages get an id prefix. For example, id 7, command STATE? and data give "#7
        // STATE? data=<encoded>", while a sync message without data is just the command.
        if (_out.isAsync()) {
            line.append(Command.KEY_ID).append(_out.getId());
            line.append(" ");
        }

        line.append(_out.getCommand());

        if (_out.getData() != null) {
            line.append(" ");
            line.append(Command.KEY_DATA).append("=").append(coder.encode(_out.getData(), _out.getJsonView()));
        }

        _out.setTime(System.currentTimeMillis());
        write(line.toString());
    }

    void write(String _line) {
        AspectConnection.aspectOf().onWrite(_line);
        writer.println(_line);
    }
}
