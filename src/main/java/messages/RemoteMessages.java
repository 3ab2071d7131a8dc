package messages;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Messages between the app and the TV: a type byte, then the fields in write order, big-endian.
 * Text is its UTF-8 length and bytes, null is length -1. On the wire each message is its length,
 * then its bytes. Builders are used on the main thread only, since they share one buffer.
 */
public final class RemoteMessages {
    // App to TV.
    /** Key code int, action int. */
    public static final byte KEY = 1;
    /** A sub-command byte, then its fields (see RemoteInputFragment.imeInterceptor). */
    public static final byte IME = 18;
    public static final byte VOICE_START = 19;
    public static final byte VOICE_STOP = 20;

    // Sub-commands of IME.
    public static final byte IME_EDITOR_ACTION = 1;
    public static final byte IME_COMPOSING_TEXT = 2;
    public static final byte IME_COMMIT_TEXT = 3;
    public static final byte IME_DELETE_SURROUNDING = 4;
    public static final byte IME_BATCH_BEGIN = 5;
    public static final byte IME_COMPLETION = 6;
    public static final byte IME_BATCH_END = 7;
    public static final byte IME_FINISH_COMPOSING = 8;
    public static final byte IME_CURSOR_UPDATES = 9;
    public static final byte IME_COMPOSING_REGION = 10;
    public static final byte IME_SELECTION = 11;
    public static final byte IME_TEXT_BEFORE_CURSOR = 12;
    public static final byte IME_TEXT_AFTER_CURSOR = 13;
    public static final byte IME_CURSOR_CAPS_MODE = 14;
    public static final byte IME_EXTRACTED_TEXT = 15;
    public static final byte IME_SELECTED_TEXT = 16;

    // TV to app.
    /** Input type int, IME options int, hint text, text, selection start int, end int, queries byte. */
    public static final byte INPUT_START = 30;
    public static final byte INPUT_FINISH = 31;
    /** Query id long, kind byte, then the value of that kind. */
    public static final byte REPLY = 32;
    /** Active byte. */
    public static final byte VOICE_STATE = 33;

    // Kinds of a reply's value.
    /** An int. */
    public static final byte REPLY_INT = 0;
    /** A text. */
    public static final byte REPLY_TEXT = 1;
    /** A text, selection start int, selection end int. */
    public static final byte REPLY_EXTRACTED = 2;

    public static final ByteBuffer buffer = ByteBuffer.allocate(1 << 16);

    public static final byte[] startVoice = new Builder(VOICE_START).build();
    public static final byte[] stopVoice = new Builder(VOICE_STOP).build();

    public static final class Builder {
        public Builder(byte type) {
            buffer.clear();
            buffer.put(type);
        }

        public Builder putByte(byte value) {
            buffer.put(value);
            return this;
        }

        public Builder putInt(int value) {
            buffer.putInt(value);
            return this;
        }

        public Builder putText(CharSequence text) {
            if (text == null) {
                return putInt(-1);
            }
            byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
            return this;
        }

        public byte[] build() {
            return Arrays.copyOf(buffer.array(), buffer.position());
        }
    }

    public static String getText(ByteBuffer source) {
        int length = source.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        source.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
