// Stand-in for the TV: a small program that accepts the remote app on a loopback port, prints one
// readable line for every message it receives, keeps a text field from the app's keyboard edits and
// answers its queries from it, and sends the TV's events from typed commands:
//   input [hint]            starts text input, answering queries
//   input-noqueries [hint]  starts text input without answering queries
//   finish                  finishes text input
//   voice on | voice off    starts or ends a voice session
// Run: java stubs/tvstandin/TvStandIn.java [port]   (port 7531 by default)
package tvstandin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TvStandIn implements Closeable {
    // The message numbers of the app's messages.RemoteMessages.
    static final byte KEY = 1, IME = 18, VOICE_START = 19, VOICE_STOP = 20;
    static final byte INPUT_START = 30, INPUT_FINISH = 31, REPLY = 32, VOICE_STATE = 33;
    static final byte REPLY_INT = 0, REPLY_TEXT = 1, REPLY_EXTRACTED = 2;
    static final int TYPE_CLASS_TEXT = 1, CAP_MODE_SENTENCES = 0x4000;

    /** Every line printed, also kept for whoever runs the stand-in in-process. */
    public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private volatile DataOutputStream out;
    private volatile Socket client;
    // The text field, changed by the app's edits.
    private final StringBuilder text = new StringBuilder();
    private int selStart, selEnd, composeStart = -1, composeEnd = -1;

    public TvStandIn(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "TvStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                out = new DataOutputStream(socket.getOutputStream());
                print("connected");
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] message = new byte[in.readInt()];
                    in.readFully(message);
                    receive(ByteBuffer.wrap(message));
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    print("disconnected");
                }
            }
        }
    }

    private synchronized void receive(ByteBuffer m) throws IOException {
        byte type = m.get();
        if (type == KEY) {
            int keyCode = m.getInt();
            print("key " + keyCode + (m.getInt() == 0 ? " down" : " up"));
        } else if (type == VOICE_START) {
            print("voice start");
        } else if (type == VOICE_STOP) {
            print("voice stop");
        } else if (type == IME) {
            ime(m);
        } else {
            print("unknown message " + type);
        }
    }

    private void ime(ByteBuffer m) throws IOException {
        byte command = m.get();
        switch (command) {
            case 1: print("ime editor action " + m.getInt()); break;
            case 2: {
                String t = text(m);
                int cursor = m.getInt();
                int start = replace(t, cursor);
                composeStart = start;
                composeEnd = start + t.length();
                print("ime composing \"" + t + "\" " + cursor);
                break;
            }
            case 3: {
                String t = text(m);
                int cursor = m.getInt();
                replace(t, cursor);
                composeStart = composeEnd = -1;
                print("ime commit \"" + t + "\" " + cursor);
                break;
            }
            case 4: {
                int before = m.getInt(), after = m.getInt();
                int end = Math.min(text.length(), selEnd + after);
                text.delete(selEnd, end);
                int start = Math.max(0, selStart - before);
                text.delete(start, selStart);
                selStart = selEnd = start;
                print("ime delete " + before + " " + after);
                break;
            }
            case 5: print("ime batch begin"); break;
            case 6: {
                long id = m.getLong();
                int position = m.getInt();
                String t = text(m);
                text(m);
                print("ime completion " + id + " " + position + " \"" + t + "\"");
                break;
            }
            case 7: print("ime batch end"); break;
            case 8: composeStart = composeEnd = -1; print("ime finish composing"); break;
            case 9: print("ime cursor updates " + m.getInt()); break;
            case 10: {
                int start = clamp(m.getInt()), end = clamp(m.getInt());
                composeStart = Math.min(start, end);
                composeEnd = Math.max(start, end);
                print("ime composing region " + start + " " + end);
                break;
            }
            // Positions out of range are clamped to the text here. Android's
            // BaseInputConnection.setSelection instead ignores a selection whose start or end lies
            // outside the text and leaves the selection as it was.
            case 11: selStart = clamp(m.getInt()); selEnd = clamp(m.getInt()); print("ime selection " + selStart + " " + selEnd); break;
            case 12: {
                long id = m.getLong();
                int length = m.getInt();
                m.getInt();
                print("ime query text before cursor " + length);
                replyText(id, text.substring(Math.max(0, selStart - length), selStart));
                break;
            }
            case 13: {
                long id = m.getLong();
                int length = m.getInt();
                m.getInt();
                print("ime query text after cursor " + length);
                replyText(id, text.substring(selEnd, Math.min(text.length(), selEnd + length)));
                break;
            }
            case 14: {
                long id = m.getLong();
                int modes = m.getInt();
                print("ime query caps mode " + modes);
                String before = text.substring(0, selStart).trim();
                // Only sentence caps are given here, and only when the trimmed text before the
                // cursor is empty or ends with a full stop. Android's TextUtils.getCapsMode also
                // returns character caps whenever they are asked for, and word caps at the start
                // of a word.
                reply(id, REPLY_INT, b -> b.writeInt(before.isEmpty() || before.endsWith(".") ? modes & CAP_MODE_SENTENCES : 0));
                break;
            }
            case 15: {
                long id = m.getLong();
                print("ime query extracted text");
                reply(id, REPLY_EXTRACTED, b -> putField(b));
                break;
            }
            case 16: {
                long id = m.getLong();
                m.getInt();
                print("ime query selected text");
                replyText(id, text.substring(selStart, selEnd));
                break;
            }
            default: print("ime unknown " + command);
        }
    }

    /** Puts t in place of the composing text, or else of the selection; returns where it starts. */
    private int replace(String t, int newCursorPosition) {
        int start = composeStart >= 0 ? composeStart : selStart;
        int end = composeStart >= 0 ? composeEnd : selEnd;
        text.replace(start, end, t);
        int cursor = newCursorPosition > 0 ? start + t.length() + newCursorPosition - 1 : start + newCursorPosition;
        selStart = selEnd = clamp(cursor);
        return start;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(text.length(), position));
    }

    private static String text(ByteBuffer m) {
        int length = m.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        m.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void putText(DataOutputStream b, String t) throws IOException {
        byte[] bytes = t.getBytes(StandardCharsets.UTF_8);
        b.writeInt(bytes.length);
        b.write(bytes);
    }

    private void putField(DataOutputStream b) throws IOException {
        putText(b, text.toString());
        b.writeInt(selStart);
        b.writeInt(selEnd);
    }

    interface Body {
        void write(DataOutputStream b) throws IOException;
    }

    private void replyText(long id, String value) throws IOException {
        reply(id, REPLY_TEXT, b -> putText(b, value));
    }

    private void reply(long id, byte kind, Body body) throws IOException {
        send(REPLY, b -> {
            b.writeLong(id);
            b.writeByte(kind);
            body.write(b);
        });
    }

    private synchronized void send(byte type, Body body) throws IOException {
        DataOutputStream target = out;
        if (target == null) {
            print("not connected");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(bytes);
        b.writeByte(type);
        body.write(b);
        target.writeInt(bytes.size());
        bytes.writeTo(target);
        target.flush();
    }

    /** Carries out one typed command. */
    public synchronized void command(String line) throws IOException {
        String[] parts = line.trim().split(" ", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "input":
            case "input-noqueries": {
                boolean queries = parts[0].equals("input");
                send(INPUT_START, b -> {
                    b.writeInt(TYPE_CLASS_TEXT);
                    b.writeInt(0);
                    putText(b, argument);
                    putField(b);
                    b.writeByte(queries ? 1 : 0);
                });
                break;
            }
            case "finish": send(INPUT_FINISH, b -> { }); break;
            case "voice": send(VOICE_STATE, b -> b.writeByte(argument.equals("on") ? 1 : 0)); break;
            default: print("commands: input [hint], input-noqueries [hint], finish, voice on, voice off");
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket current = client;
        if (current != null) {
            current.close();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TvStandIn tv = new TvStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 7531);
        System.out.println("TV stand-in listening on port " + tv.port());
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = commands.readLine()) != null; ) {
            tv.command(line);
        }
        // With no more commands it goes on serving until it is stopped.
        Thread.currentThread().join();
    }
}
