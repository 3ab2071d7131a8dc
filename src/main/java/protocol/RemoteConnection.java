/*
 * Runs one TCP session with the TV. connect starts a daemon reader thread that opens the socket,
 * reports onConnected, then reads length-prefixed frames and decodes each in receive, keeping
 * input and voice state in volatile fields and replies in futures keyed by query id. Writes go
 * through a single-thread executor, so messages never interleave. Listener calls are posted to the
 * main looper. However the reader ends, it clears the state, shuts the writer down and posts
 * onClosed, and later sends are then dropped.
 */
package protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import messages.RemoteMessages;

/**
 * A TCP connection to the TV. It opens and writes off the main thread, and a reader thread takes
 * the TV's messages; the listener hears of them on the main thread.
 */
public final class RemoteConnection {
    private static final String TAG = "AtvRemote.RmtCnnctn";
    /** How long a query waits for the TV's reply. */
    public static final long RESPONSE_TIMEOUT_MS = 500;

    public interface Listener {
        void onConnected(RemoteConnection connection);

        void onClosed(RemoteConnection connection);

        void onInputStarted(EditorInfo editorInfo, ExtractedText text);

        void onInputFinished();

        void onVoiceChanged(boolean active);
    }

    /**
     * Set by INPUT_START and cleared by INPUT_FINISH or the end of the connection; written on the
     * reader thread and read from others, hence volatile.
     */
    public volatile boolean inputActive;
    public volatile boolean queriesEnabled;
    public volatile boolean voiceActive;
    public final AtomicLong requestCounter = new AtomicLong();

    private final String host;
    private final int port;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Futures for replies, keyed by query id. Either side may create the entry first, so a reply
     * that arrives before awaitResponse waits here already completed.
     */
    private final Map<Long, CompletableFuture<Object>> responses = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile boolean connected;

    public RemoteConnection(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public void connect() {
        // The socket is opened on this thread too, so connect returns at once and a failed open
        // shows only as onClosed.
        Thread reader = new Thread(this::run, "RemoteConnection " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Writes one message: its length, then its bytes. */
    public void send(byte[] message) {
        // Once the reader has ended, the executor is shut down; checking first avoids the
        // rejection that execute would throw.
        if (writer.isShutdown()) {
            return;
        }
        writer.execute(() -> {
            Socket current = socket;
            if (!connected || current == null) {
                return;
            }
            try {
                // Each message is framed as a 4-byte big-endian length followed by its bytes, so a
                // 9-byte key message (type, code, action) goes out as 13 bytes.
                DataOutputStream out = new DataOutputStream(current.getOutputStream());
                out.writeInt(message.length);
                out.write(message);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
                // A failed write closes the socket, which makes the blocked read throw, so the
                // reader runs its cleanup.
                close();
            }
        });
    }

    /** The TV's reply to the query with this id, or null when none comes in time. */
    public Object awaitResponse(long id) {
        try {
            // Creates the future if no reply has come yet, or takes the one already completed.
            // Blocks the calling thread for up to 500 ms, and a timeout, interruption or failure
            // returns null.
            return responses.computeIfAbsent(id, key -> new CompletableFuture<>()).get(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.w(TAG, "No reply to query " + id);
            return null;
        } finally {
            responses.remove(id);
        }
    }

    public void close() {
        // Clearing connected first stops the read loop and makes queued writes skip; closing the
        // socket unblocks a reader waiting in readInt.
        connected = false;
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) { }
        }
    }

    private void run() {
        try (Socket s = new Socket()) {
            // The connect timeout is 5000 ms. A timeout or refusal goes through the catch to
            // finally, so onClosed is posted without any onConnected.
            s.connect(new InetSocketAddress(host, port), 5000);
            socket = s;
            connected = true;
            mainHandler.post(() -> listener.onConnected(this));
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (connected) {
                // readFully blocks until the whole frame has arrived, so receive always gets one
                // complete message.
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                receive(ByteBuffer.wrap(message));
            }
        } catch (IOException e) {
            Log.i(TAG, "Connection to " + host + ":" + port + " ended: " + e);
        } finally {
            // Runs however the loop ends, so the flags never stay true for a dead connection and
            // the writer thread is released.
            connected = false;
            inputActive = false;
            voiceActive = false;
            writer.shutdown();
            mainHandler.post(() -> listener.onClosed(this));
        }
    }

    private void receive(ByteBuffer message) {
        byte type = message.get();
        if (type == RemoteMessages.INPUT_START) {
            EditorInfo editorInfo = new EditorInfo();
            editorInfo.inputType = message.getInt();
            editorInfo.imeOptions = message.getInt();
            editorInfo.hintText = RemoteMessages.getText(message);
            ExtractedText text = readExtractedText(message);
            queriesEnabled = message.get() != 0;
            inputActive = true;
            mainHandler.post(() -> listener.onInputStarted(editorInfo, text));
        } else if (type == RemoteMessages.INPUT_FINISH) {
            inputActive = false;
            mainHandler.post(listener::onInputFinished);
        } else if (type == RemoteMessages.VOICE_STATE) {
            boolean active = message.get() != 0;
            voiceActive = active;
            mainHandler.post(() -> listener.onVoiceChanged(active));
        } else if (type == RemoteMessages.REPLY) {
            long id = message.getLong();
            byte kind = message.get();
            // The kind byte picks the decoding: 0 is an int, 1 is a text, and any other kind is
            // read as extracted text.
            Object value = kind == RemoteMessages.REPLY_INT ? (Object) message.getInt()
                    : kind == RemoteMessages.REPLY_TEXT ? RemoteMessages.getText(message)
                    : readExtractedText(message);
            responses.computeIfAbsent(id, key -> new CompletableFuture<>()).complete(value);
        } else {
            Log.w(TAG, "Unknown message type " + type);
        }
    }

    private static ExtractedText readExtractedText(ByteBuffer message) {
        ExtractedText text = new ExtractedText();
        text.text = RemoteMessages.getText(message);
        text.selectionStart = message.getInt();
        text.selectionEnd = message.getInt();
        return text;
    }
}
