/*
 * Runs the remote-control screen: it binds the fragment's layout, wires the D-pad, trackpad,
 * gamepad and buttons to listeners, and turns their input into key events sent through the
 * ClientListenerService held in remoteService. When setImeVisible(true) is called it overlays an
 * ImeInterceptView whose interceptor relays most text edits and queries as RemoteMessages IME
 * messages, waiting for query results by request id. remoteService is the shared state: it is
 * non-null only while the service last passed to setRemoteService was connected, and the senders,
 * the interceptor and updateControlsEnabled all key off it. The host activity must implement
 * RemoteInputCallbacks and ImeInfoInterface, is cast to MainActivity, and owns the
 * gamepadFullscreen flag that overrides the layout mode read from RemotePreferences.
 */
package ua.calvatix.tvremote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.l_2;
import androidx.fragment.app.v;

import appbar.AppBar;

import callbacks.GamepadCallback;

import com.github.zagum.speechrecognitionview.RecognitionProgressViewMod;
import com.google.android.material.appbar.MaterialToolbar;

import compat.PermissionHelper;

import databinding.GamepadLayoutContainerBinding;
import databinding.RemoteInputFragmentBinding;

import handlers.ActivityClickListener;
import handlers.ButtonTouchListener;
import handlers.FragmentClickListener;
import handlers.ImeClickListener;
import handlers.ImeTextWatcher;

import java.nio.ByteBuffer;
import java.util.Objects;

import messages.RemoteMessages;

import protocol.InputWarnings;
import protocol.RemoteConnection;

import speechanimation.BarsAnimator;

import speechbars.Bar;

import support.BindingSupport;

import ua.calvatix.tvremote.remote.utils.ClientListenerService;
import ua.calvatix.tvremote.view.DpadView;
import ua.calvatix.tvremote.view.GamepadView;
import ua.calvatix.tvremote.view.ImeInterceptView;
import ua.calvatix.tvremote.view.TrackpadView;

import util.ImeInfoInterface;
import util.RemotePreferences;

import views.DeferredViewTask;

/**
 * Fragment whose input surfaces all go through one remoteService reference; each sender copies the
 * field into a local before its null check, so the check and the call always use the same object
 * even if setRemoteService replaces the field in between.
 */
public final class RemoteInputFragment extends l_2 {
    public static final int defaultRequestCode = 0;

    /**
     * Assigned in F only after every required view has been found; read through getBinding, which
     * throws while it is still null.
     */
    public RemoteInputFragmentBinding binding;

    /**
     * Supplies the stored ExtractedText and the EditorInfo that setImeVisible(true) applies to the
     * overlay; set in D from the host activity and cleared in H.
     */
    public ImeInfoInterface imeInfoProvider;

    /**
     * Non-null only when the service last given to setRemoteService had a connected connection;
     * the listeners, the IME interceptor and updateControlsEnabled all treat null as having
     * nothing to send to.
     */
    public ClientListenerService remoteService;

    /**
     * Looked up from the activity when the view is built; setImeVisible switches its navigation
     * icon between a back arrow and none, checking it for null before each use.
     */
    public MaterialToolbar toolbar;

    /**
     * The text field inside the overlay while input is shown; null whenever the overlay is hidden
     * or was never created, so IME code checks it before each use.
     */
    public ImeInterceptView imeView;

    /**
     * Root of the inflated overlay. Unlike imeView it is not cleared on hide, so it still refers
     * to the last overlay while it fades and its deferred task runs.
     */
    public View imeContainer;

    /**
     * Mirrors the last argument passed to setImeVisible, including a hide request made while no
     * overlay exists.
     */
    public boolean imeActive;

    /**
     * Implemented by the host activity, which D checks. storeExtractedText receives the overlay's
     * text and selection when input is hidden; onMicPermissionDenied is called when the microphone
     * request comes back without a grant.
     */
    public interface RemoteInputCallbacks {
        void storeExtractedText(ExtractedText extractedText);

        void onMicPermissionDenied();
    }

    /**
     * Null before D runs with an Activity and again after H; every call site checks for null
     * first.
     */
    public RemoteInputCallbacks callbacks;

    /**
     * Turns trackpad taps into the centre D-pad key: a press sends KEYCODE_DPAD_CENTER with
     * ACTION_DOWN and a release sends ACTION_UP, while onKey passes any other key and action
     * through unchanged. Each call is dropped without a log when no connected service is set.
     */
    public final TrackpadView.Listener trackpadListener = new TrackpadView.Listener() {
        @Override
        public final void onTapUp() {
            ClientListenerService service = remoteService;
            if (service != null) {
                service.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public final void onTapDown() {
            ClientListenerService service = remoteService;
            if (service != null) {
                service.sendKey(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
            }
        }

        @Override
        public final void onKey(int keyCode, int action) {
            ClientListenerService service = remoteService;
            if (service != null) {
                service.sendKey(keyCode, action);
            }
        }
    };

    /**
     * Attached to the gamepad view in F.
     */
    public final GamepadCallback gamepadListener = new GamepadCallback(this, 9);

    /**
     * Maps D-pad presses and releases to ACTION_DOWN and ACTION_UP for whichever key code the view
     * reports.
     */
    public final DpadView.DirectionListener dpadListener = new DpadView.DirectionListener() {
        @Override
        public final void onKeyReleased(int keyCode) {
            ClientListenerService service = remoteService;
            if (service != null) {
                service.sendKey(keyCode, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public final void onKeyPressed(int keyCode) {
            ClientListenerService service = remoteService;
            if (service != null) {
                service.sendKey(keyCode, KeyEvent.ACTION_DOWN);
            }
            // Haptic feedback runs on every press, even when no service is set.
            getBinding().dpad.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    };

    /**
     * One click listener and one touch listener are shared by all sixteen buttons wired in F; the
     * close-gamepad button gets its own FragmentClickListener instead.
     */
    public final FragmentClickListener buttonClickListener = new FragmentClickListener(this, 0);

    public final ButtonTouchListener buttonTouchListener = new ButtonTouchListener(this);

    /**
     * Receives the overlay field's input calls, whose names mirror Android's InputConnection, and
     * relays them to the TV. Relaying methods pass the same gates in order: no service returns
     * false or an empty result, a disconnected connection only logs a warning, and inputActive
     * false only calls warnInputNotActive. Edits are sent without waiting and return true whenever
     * a service is set, even if nothing went out. Queries also need queriesEnabled, take a fresh
     * id from requestCounter and wait in awaitResponse for the result stored under that id.
     */
    public final ImeInterceptView.Interceptor imeInterceptor = new ImeInterceptView.Interceptor() {
        @Override
        public final boolean beginBatchEdit() {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            // The connection state is re-read on every call rather than trusted from
            // setRemoteService, since the stored service's connection may be null or disconnected
            // by now.
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "beginBatchEdit");
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    // The message is only the IME_BATCH_BEGIN byte; endBatchEdit sends
                    // IME_BATCH_END the same way, so a batch reaches the TV only if both calls
                    // happen while inputActive is true.
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    messageBuilder.putByte(RemoteMessages.IME_BATCH_BEGIN);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send beginBatchEdit");
            }
            return true;
        }

        @Override
        public final boolean commitCompletion(CompletionInfo completionInfo) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", String.format("commitCompletion %s", completionInfo));
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    // Writes, in order, the IME_COMPLETION opcode, the completion id as a long,
                    // its position as an int, then the text and the label; the first three go into
                    // RemoteMessages.buffer directly and the last two through the builder.
                    ByteBuffer messageBuffer = RemoteMessages.buffer;
                    messageBuffer.put(RemoteMessages.IME_COMPLETION);
                    messageBuffer.putLong(completionInfo.getId());
                    messageBuffer.putInt(completionInfo.getPosition());
                    messageBuilder.putText(completionInfo.getText());
                    messageBuilder.putText(completionInfo.getLabel());
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send commitCompletion");
            }
            return true;
        }

        // Sends IME_COMMIT_TEXT, the text, then newCursorPosition, which per InputConnection is
        // relative to the inserted text: 1 places the cursor just after it, 0 just before it.
        @Override
        public final boolean commitText(CharSequence charSequence, int newCursorPosition) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                // Only the length is logged, the typed text may be confidential.
                Log.i("AtvRemote.ClntLstnrSrvc", "commitText length=" + charSequence.length() + " " + newCursorPosition);
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    RemoteMessages.buffer.put(RemoteMessages.IME_COMMIT_TEXT);
                    messageBuilder.putText(charSequence);
                    messageBuilder.putInt(newCursorPosition);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send commit text");
            }
            return true;
        }

        @Override
        public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "deleteSurroundingText " + beforeLength + " " + afterLength);
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    ByteBuffer messageBuffer = RemoteMessages.buffer;
                    messageBuffer.put(RemoteMessages.IME_DELETE_SURROUNDING);
                    messageBuffer.putInt(beforeLength);
                    messageBuilder.putInt(afterLength);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send delete surrounding text");
            }
            return true;
        }

        // No Handler is offered, so callers fall back to whatever thread they use by default.
        @Override
        public final Handler getHandler() {
            return null;
        }

        @Override
        public final boolean endBatchEdit() {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "endBatchEdit");
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    messageBuilder.putByte(RemoteMessages.IME_BATCH_END);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send endBatchEdit");
            }
            return true;
        }

        @Override
        public final boolean finishComposingText() {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "finishComposingText");
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    messageBuilder.putByte(RemoteMessages.IME_FINISH_COMPOSING);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send finishComposingText");
            }
            return true;
        }

        @Override
        public final int getCursorCapsMode(int reqModes) {
            ClientListenerService service = remoteService;
            if (service != null) {
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "getCursorCapsMode " + reqModes);
                    RemoteConnection session = service.connection;
                    if (!session.inputActive) {
                        InputWarnings.warnInputNotActive(session);
                        return -1;
                    }
                    if (!session.queriesEnabled) {
                        return -1;
                    }
                    // getAndIncrement hands out distinct ids even to concurrent queries, e.g. 7
                    // for this call and 8 for the next, so each reply can be matched to its
                    // request.
                    long requestId = session.requestCounter.getAndIncrement();
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    ByteBuffer messageBuffer = RemoteMessages.buffer;
                    messageBuffer.put(RemoteMessages.IME_CURSOR_CAPS_MODE);
                    messageBuffer.putLong(requestId);
                    messageBuilder.putInt(reqModes);
                    session.send(messageBuilder.build());
                    // A null reply fails unboxing and a reply of another type fails the Integer
                    // cast; both land in the catch with any wait failure and become -1.
                    try {
                        return (Integer) session.awaitResponse(requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getCursorCapsMode");
            }
            return 0;
        }

        @Override
        public final ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int flags) {
            ClientListenerService service = remoteService;
            ExtractedText extractedText = null;
            if (service != null) {
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "getExtractedText " + extractedTextRequest + " " + flags);
                    RemoteConnection session = service.connection;
                    if (!session.inputActive) {
                        InputWarnings.warnInputNotActive(session);
                    } else if (session.queriesEnabled) {
                        long requestId = session.requestCounter.getAndIncrement();
                        RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                        ByteBuffer messageBuffer = RemoteMessages.buffer;
                        messageBuffer.put(RemoteMessages.IME_EXTRACTED_TEXT);
                        messageBuffer.putLong(requestId);
                        messageBuffer.putInt(extractedTextRequest.token);
                        messageBuffer.putInt(extractedTextRequest.flags);
                        messageBuffer.putInt(extractedTextRequest.hintMaxLines);
                        messageBuffer.putInt(extractedTextRequest.hintMaxChars);
                        messageBuilder.putInt(flags);
                        session.send(messageBuilder.build());
                        extractedText = (ExtractedText) session.awaitResponse(requestId);
                    }
                } else {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getExtractedText");
                }
            }
            return extractedText;
        }

        @Override
        public final CharSequence getSelectedText(int flags) {
            ClientListenerService service = remoteService;
            CharSequence charSequence;
            if (service != null) {
                charSequence = null;
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "getSelectedText " + flags);
                    RemoteConnection session = service.connection;
                    if (!session.inputActive) {
                        InputWarnings.warnInputNotActive(session);
                    } else if (session.queriesEnabled) {
                        long requestId = session.requestCounter.getAndIncrement();
                        RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                        ByteBuffer messageBuffer = RemoteMessages.buffer;
                        messageBuffer.put(RemoteMessages.IME_SELECTED_TEXT);
                        messageBuffer.putLong(requestId);
                        messageBuilder.putInt(flags);
                        session.send(messageBuilder.build());
                        charSequence = (CharSequence) session.awaitResponse(requestId);
                    }
                } else {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getSelectedText");
                }
            } else {
                charSequence = "";
            }
            return charSequence;
        }

        @Override
        public final CharSequence getTextAfterCursor(int length, int flags) {
            ClientListenerService service = remoteService;
            if (service != null) {
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "getTextAfterCursor " + length + " " + flags);
                    RemoteConnection session = service.connection;
                    if (!session.inputActive) {
                        InputWarnings.warnInputNotActive(session);
                    } else if (session.queriesEnabled) {
                        long requestId = session.requestCounter.getAndIncrement();
                        RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                        ByteBuffer messageBuffer = RemoteMessages.buffer;
                        messageBuffer.put(RemoteMessages.IME_TEXT_AFTER_CURSOR);
                        messageBuffer.putLong(requestId);
                        messageBuffer.putInt(length);
                        messageBuilder.putInt(flags);
                        session.send(messageBuilder.build());
                        return (CharSequence) session.awaitResponse(requestId);
                    }
                } else {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getTextAfterCursor");
                }
            }
            return null;
        }

        @Override
        public final CharSequence getTextBeforeCursor(int length, int flags) {
            ClientListenerService service = remoteService;
            if (service != null) {
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "getTextBeforeCursor " + length + " " + flags);
                    RemoteConnection session = service.connection;
                    if (!session.inputActive) {
                        InputWarnings.warnInputNotActive(session);
                    } else if (session.queriesEnabled) {
                        long requestId = session.requestCounter.getAndIncrement();
                        RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                        ByteBuffer messageBuffer = RemoteMessages.buffer;
                        messageBuffer.put(RemoteMessages.IME_TEXT_BEFORE_CURSOR);
                        messageBuffer.putLong(requestId);
                        messageBuffer.putInt(length);
                        messageBuilder.putInt(flags);
                        session.send(messageBuilder.build());
                        return (CharSequence) session.awaitResponse(requestId);
                    }
                } else {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot getTextBeforeCursor");
                }
            }
            return null;
        }

        @Override
        public final boolean performContextMenuAction(int id) {
            if (imeView == null) {
                return false;
            }
            if (id == android.R.id.paste || id == android.R.id.cut) {
                setComposingRegion(0, 99999);
                setComposingText(imeView.getText(), 99999);
                finishComposingText();
                imeView.setSelection(imeView.getText().length());
                return true;
            }
            return false;
        }

        @Override
        public final boolean performEditorAction(int editorAction) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "performEditorAction " + editorAction);
                RemoteConnection session = service.connection;
                if (!session.inputActive) {
                    InputWarnings.warnInputNotActive(session);
                }
                RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                messageBuilder.putByte(RemoteMessages.IME_EDITOR_ACTION);
                messageBuilder.putInt(editorAction);
                session.send(messageBuilder.build());
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send perform editor action");
            }
            return true;
        }

        // Private commands are not relayed; false reports them as unhandled.
        @Override
        public final boolean performPrivateCommand(String action, Bundle bundle) {
            return false;
        }

        @Override
        public final boolean requestCursorUpdates(int cursorUpdateMode) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", String.format("requestCursorUpdates %d", cursorUpdateMode));
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    RemoteMessages.buffer.put(RemoteMessages.IME_CURSOR_UPDATES);
                    messageBuilder.putInt(cursorUpdateMode);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send requestCursorUpdates");
            }
            return true;
        }

        @Override
        public final boolean sendKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                ClientListenerService service = remoteService;
                if (service != null) {
                    int keyCode = keyEvent.getKeyCode();
                    int action = keyEvent.getAction();
                    service.sendKey(keyCode, action);
                    return true;
                }
            }

            return false;
        }

        @Override
        public final boolean setComposingRegion(int start, int end) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", String.format("setComposingRegion %d %d", start, end));
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    ByteBuffer messageBuffer = RemoteMessages.buffer;
                    messageBuffer.put(RemoteMessages.IME_COMPOSING_REGION);
                    messageBuffer.putInt(start);
                    messageBuilder.putInt(end);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send setComposingRegion");
            }
            return true;
        }

        @Override
        public final boolean setComposingText(CharSequence charSequence, int newCursorPosition) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                // Only the length is logged, the typed text may be confidential.
                Log.i("AtvRemote.ClntLstnrSrvc", "setComposingText length=" + charSequence.length() + " " + newCursorPosition);
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    RemoteMessages.buffer.put(RemoteMessages.IME_COMPOSING_TEXT);
                    messageBuilder.putText(charSequence);
                    messageBuilder.putInt(newCursorPosition);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send set composing text");
            }
            return true;
        }

        @Override
        public final boolean setSelection(int start, int end) {
            ClientListenerService service = remoteService;
            if (service == null) {
                return false;
            }
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", String.format("setSelection %d %d", start, end));
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    RemoteMessages.Builder messageBuilder = new RemoteMessages.Builder(RemoteMessages.IME);
                    ByteBuffer messageBuffer = RemoteMessages.buffer;
                    messageBuffer.put(RemoteMessages.IME_SELECTION);
                    messageBuffer.putInt(start);
                    messageBuilder.putInt(end);
                    session.send(messageBuilder.build());
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send setSelection");
            }
            return true;
        }

        @Override
        public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
            return false;
        }

        @Override
        public final void closeConnection() {
        }

        @Override
        public final boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public final boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            Log.w("AtvRemote.RmtInptFrgmnt", "not implemented: deleteSurroundingTextInCodePoints  " + beforeLength + " " + afterLength);
            return false;
        }

        @Override
        public final boolean reportFullscreenMode(boolean enabled) {
            return false;
        }
    };

    /**
     * Shows one input surface per mode: 0 the D-pad, 1 the trackpad, 2 the gamepad. Modes 0 and 1
     * lock sensor portrait and show the nav row, volume row, app bar and bottom bar; mode 2 hides
     * them and leaves orientation as it is. The trackpad is reset in every handled mode. Any other
     * value changes nothing.
     */
    public final void updateLayoutForMode(int mode) {
        // While the activity's gamepadFullscreen flag is set the whole method does nothing;
        // showFullscreenMode sets that flag, and no code here clears it.
        if (!((MainActivity) V()).gamepadFullscreen) {
            if (mode == 0) {
                V().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                getBinding().navContainer.setVisibility(View.VISIBLE);
                getBinding().dpad.setVisibility(View.VISIBLE);
                getBinding().trackpad.setVisibility(View.GONE);
                getBinding().trackpad.reset();
                getBinding().gamepadLayoutContainer.root.setVisibility(View.GONE);
                getBinding().volumeContainer.setVisibility(View.VISIBLE);
                AppBar actionBar = ((MainActivity) V()).getAppBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                ((MainActivity) V()).getBinding().bottomBar.setVisibility(View.VISIBLE);
            } else if (mode == 1) {
                V().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                getBinding().navContainer.setVisibility(View.VISIBLE);
                getBinding().dpad.setVisibility(View.GONE);
                getBinding().trackpad.setVisibility(View.VISIBLE);
                getBinding().trackpad.reset();
                getBinding().gamepadLayoutContainer.root.setVisibility(View.GONE);
                getBinding().volumeContainer.setVisibility(View.VISIBLE);
                AppBar actionBar = ((MainActivity) V()).getAppBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                ((MainActivity) V()).getBinding().bottomBar.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                getBinding().navContainer.setVisibility(View.GONE);
                getBinding().dpad.setVisibility(View.GONE);
                getBinding().trackpad.setVisibility(View.GONE);
                getBinding().trackpad.reset();
                getBinding().gamepadLayoutContainer.root.setVisibility(View.VISIBLE);
                getBinding().volumeContainer.setVisibility(View.GONE);
                AppBar actionBar = ((MainActivity) V()).getAppBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                ((MainActivity) V()).getBinding().bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates remote_input_fragment, checks each required view in a fixed order, builds the
     * binding, and only then wires listeners and gamepad settings, applies the stored input mode
     * and returns the root. A missing view throws NullPointerException naming that view's
     * resource.
     */
    @Override
    public final View F(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so the root's layout parameters from XML are not resolved
        // against a container here.
        View rootView = layoutInflater.inflate(ua.calvatix.tvremote.R.layout.remote_input_fragment, null, false);
        // Bind the views; the first missing one is reported by its resource name.
        int missingId = ua.calvatix.tvremote.R.id.back_btn;
        // The nested checks leave this labelled block when a root-level view is missing, and
        // missingId then holds that view's id. For example, if menu_btn is absent, the chain stops
        // right after setting missingId to menu_btn, reaches break bindRoot, and the final throw
        // names menu_btn.
        bindRoot:
        {
            if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                FrameLayout root = (FrameLayout) rootView;
                missingId = ua.calvatix.tvremote.R.id.dpad;
                DpadView dpadView = (DpadView) BindingSupport.findChildViewById(rootView, missingId);
                if (dpadView != null) {
                    missingId = ua.calvatix.tvremote.R.id.gamepad_layout_container;
                    View gamepadContainer = BindingSupport.findChildViewById(rootView, missingId);
                    if (gamepadContainer != null) {
                        // Gamepad children are looked up inside the gamepad container, and
                        // missingChildId tracks them separately so the throw at the end of this
                        // branch names the missing child.
                        int missingChildId = ua.calvatix.tvremote.R.id.close_gamepad;
                        ImageView closeGamepad = (ImageView) BindingSupport.findChildViewById(gamepadContainer, missingChildId);
                        if (closeGamepad != null) {
                            missingChildId = ua.calvatix.tvremote.R.id.gamepad;
                            GamepadView gamepadView = (GamepadView) BindingSupport.findChildViewById(gamepadContainer, missingChildId);
                            if (gamepadView != null) {
                                ConstraintLayout gamepadRoot = (ConstraintLayout) gamepadContainer;
                                missingChildId = ua.calvatix.tvremote.R.id.gp_button_a;
                                if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                    missingChildId = ua.calvatix.tvremote.R.id.gp_button_b;
                                    if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                        missingChildId = ua.calvatix.tvremote.R.id.gp_button_back;
                                        if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                            missingChildId = ua.calvatix.tvremote.R.id.gp_button_home;
                                            if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                missingChildId = ua.calvatix.tvremote.R.id.gp_button_select;
                                                if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                    missingChildId = ua.calvatix.tvremote.R.id.gp_button_start;
                                                    if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                        missingChildId = ua.calvatix.tvremote.R.id.gp_button_x;
                                                        if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                            missingChildId = ua.calvatix.tvremote.R.id.gp_button_y;
                                                            if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                                missingChildId = ua.calvatix.tvremote.R.id.gp_joystick;
                                                                if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                                    missingChildId = ua.calvatix.tvremote.R.id.gp_nav_container;
                                                                    if (BindingSupport.findChildViewById(gamepadContainer, missingChildId) != null) {
                                                                        // Several checked views, such as the gp_button ids
                                                                        // and the volume buttons, are not stored in the
                                                                        // binding; the checks guarantee they exist before
                                                                        // the button loop below looks them up without null
                                                                        // checks.
                                                                        GamepadLayoutContainerBinding gamepadLayoutContainerBinding = new GamepadLayoutContainerBinding(closeGamepad, gamepadView, gamepadRoot);
                                                                        missingId = ua.calvatix.tvremote.R.id.home_btn;
                                                                        if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                            missingId = ua.calvatix.tvremote.R.id.menu_btn;
                                                                            if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                                missingId = ua.calvatix.tvremote.R.id.mic_btn;
                                                                                RecognitionProgressViewMod micBtn = (RecognitionProgressViewMod) BindingSupport.findChildViewById(rootView, missingId);
                                                                                if (micBtn != null) {
                                                                                    missingId = ua.calvatix.tvremote.R.id.nav_container;
                                                                                    LinearLayout navContainer = (LinearLayout) BindingSupport.findChildViewById(rootView, missingId);
                                                                                    if (navContainer != null) {
                                                                                        missingId = ua.calvatix.tvremote.R.id.play_pause_btn;
                                                                                        if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.trackpad;
                                                                                            TrackpadView trackpadView = (TrackpadView) BindingSupport.findChildViewById(rootView, missingId);
                                                                                            if (trackpadView != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.volume_container;
                                                                                            LinearLayout volumeContainer = (LinearLayout) BindingSupport.findChildViewById(rootView, missingId);
                                                                                            if (volumeContainer != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.volume_minus;
                                                                                            if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.volume_mute;
                                                                                            if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.volume_plus;
                                                                                            if (BindingSupport.findChildViewById(rootView, missingId) != null) {
                                                                                            missingId = ua.calvatix.tvremote.R.id.volume_two_buttons;
                                                                                            LinearLayoutCompat volumeTwoButtons = (LinearLayoutCompat) BindingSupport.findChildViewById(rootView, missingId);
                                                                                            if (volumeTwoButtons != null) {
                                                                                            // Assigned only after every check has passed, so
                                                                                            // getBinding works from this point on.
                                                                                            this.binding = new RemoteInputFragmentBinding(root, dpadView, gamepadLayoutContainerBinding, micBtn, navContainer, trackpadView, volumeContainer, volumeTwoButtons);
                                                                                            getBinding().dpad.setListener(dpadListener);
                                                                                            getBinding().trackpad.setListener(trackpadListener);
                                                                                            getBinding().gamepadLayoutContainer.gamepad.setListener(gamepadListener);
                                                                                            // The thumb is found through the whole root;
                                                                                            // gp_joystick was already confirmed inside the
                                                                                            // gamepad container above.
                                                                                            gamepadView.thumb = getBinding().root.findViewById(ua.calvatix.tvremote.R.id.gp_joystick);
                                                                                            Resources resources = gamepadView.getContext().getResources();
                                                                                            // Both elevations are read as pixel sizes from
                                                                                            // dimens: restElevation from
                                                                                            // joystick_button_elevation_activated and
                                                                                            // pressedElevation from joystick_button_elevation,
                                                                                            // and the thumb starts at pressedElevation.
                                                                                            gamepadView.restElevation = resources.getDimensionPixelSize(ua.calvatix.tvremote.R.dimen.joystick_button_elevation_activated);
                                                                                            gamepadView.pressedElevation = resources.getDimensionPixelSize(ua.calvatix.tvremote.R.dimen.joystick_button_elevation);
                                                                                            int deadZoneRadius = resources.getDimensionPixelSize(ua.calvatix.tvremote.R.dimen.gp_deadzone_radius);
                                                                                            // The dead zone is stored squared, e.g. a 24 px
                                                                                            // radius gives 576.
                                                                                            gamepadView.deadZoneSquared = deadZoneRadius * deadZoneRadius;
                                                                                            gamepadView.setThumbElevation(gamepadView.pressedElevation);
                                                                                            getBinding().volumeTwoButtons.setOutlineProvider(new ViewOutlineProvider() {
                                                                                                @Override // android.view.ViewOutlineProvider
                                                                                                public final void getOutline(View view, Outline outline) {
                                                                                                    // The corner radius is 15 dp converted to pixels on
                                                                                                    // each outline request, e.g. 30 px at density 2.0;
                                                                                                    // setClipToOutline below makes the volume pair's
                                                                                                    // content follow the rounded shape.
                                                                                                    float cornerRadius = 15.0f * RemoteInputFragment.this.X().getResources().getDisplayMetrics().density;
                                                                                                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                                                                                                }
                                                                                            });
                                                                                            getBinding().volumeTwoButtons.setClipToOutline(true);
                                                                                            // Sixteen buttons share the fragment-wide click and
                                                                                            // touch listeners; every id here was confirmed
                                                                                            // during binding, so findViewById finds each one.
                                                                                            for (int id : new int[]{ua.calvatix.tvremote.R.id.back_btn, ua.calvatix.tvremote.R.id.home_btn, ua.calvatix.tvremote.R.id.mic_btn, ua.calvatix.tvremote.R.id.play_pause_btn, ua.calvatix.tvremote.R.id.gp_button_select, ua.calvatix.tvremote.R.id.volume_mute, ua.calvatix.tvremote.R.id.volume_minus, ua.calvatix.tvremote.R.id.volume_plus, ua.calvatix.tvremote.R.id.menu_btn, ua.calvatix.tvremote.R.id.gp_button_y, ua.calvatix.tvremote.R.id.gp_button_x, ua.calvatix.tvremote.R.id.gp_button_b, ua.calvatix.tvremote.R.id.gp_button_a, ua.calvatix.tvremote.R.id.gp_button_start, ua.calvatix.tvremote.R.id.gp_button_home, ua.calvatix.tvremote.R.id.gp_button_back}) {
                                                                                                View button = getBinding().root.findViewById(id);
                                                                                                button.setOnClickListener(buttonClickListener);
                                                                                                button.setOnTouchListener(buttonTouchListener);
                                                                                            }
                                                                                            // If the service already reports voice as active,
                                                                                            // the mic animation is started so the button matches
                                                                                            // that state.
                                                                                            boolean voiceActive = false;
                                                                                            ClientListenerService service = remoteService;
                                                                                            if (service != null) {
                                                                                                voiceActive = service.isVoiceActive();
                                                                                            }
                                                                                            if (voiceActive) {
                                                                                                startMicAnimation();
                                                                                            }
                                                                                            // The toolbar belongs to the activity's layout, not
                                                                                            // this fragment's, so it is looked up through the
                                                                                            // activity.
                                                                                            toolbar = V().findViewById(ua.calvatix.tvremote.R.id.toolbar);
                                                                                            getBinding().gamepadLayoutContainer.closeGamepad.setOnClickListener(new FragmentClickListener(this, 1));
                                                                                            // The starting layout comes from RemotePreferences;
                                                                                            // fullscreen gamepad still takes priority inside
                                                                                            // updateLayoutForMode.
                                                                                            updateLayoutForMode(RemotePreferences.getInputMode(h()));
                                                                                            return getBinding().root;
                                                                                            }
                                                                                            }
                                                                                            }
                                                                                            }
                                                                                            }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        // Reached when a root-level view checked after the
                                                                        // gamepad block is missing; control jumps to the
                                                                        // final throw, which reports missingId.
                                                                        break bindRoot;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A missing gamepad child is reported with its name, resolved through the
                        // gamepad container's resources.
                        throw new NullPointerException("Missing required view with ID: ".concat(gamepadContainer.getResources().getResourceName(missingChildId)));
                    }
                }
            }
        }

        // Reached when back_btn, dpad or the gamepad container is missing, or through the break
        // above.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    /**
     * For an Activity context both host interfaces are required, and a ClassCastException is
     * thrown when either is missing; any other context leaves callbacks and imeInfoProvider unset.
     */
    @Override
    public final void D(Context context) {
        super.D(context);
        if (context instanceof Activity) {
            if (!(context instanceof RemoteInputCallbacks)) {
                throw new ClassCastException(h() + " must implement onStoreExtractedText().");
            }
            if (!(context instanceof ImeInfoInterface)) {
                throw new ClassCastException(h() + " must implement ImeInfoInterface.");
            }
            this.callbacks = (RemoteInputCallbacks) context;
            this.imeInfoProvider = (ImeInfoInterface) context;
        }
    }

    /**
     * Hides the overlay before clearing the host references, so the hide path can still pass the
     * final text and selection to storeExtractedText.
     */
    @Override
    public final void H() {
        setImeVisible(false);
        this.callbacks = null;
        this.imeInfoProvider = null;
        this.d0 = true;
    }

    /**
     * Resets the trackpad so no earlier trackpad state remains.
     */
    @Override
    public final void K() {
        this.d0 = true;
        getBinding().trackpad.reset();
    }

    /**
     * Handles only request code 1. On a grant it calls startVoiceInput, which checks the
     * permission again before sending; on a denial it logs and, when callbacks is set, calls
     * onMicPermissionDenied.
     */
    @Override
    public final void L(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            return;
        }
        // An empty result array counts as denied, as it is when the request is cancelled.
        boolean noResults = grantResults.length == 0;
        if (noResults || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.w("AtvRemote.RmtInptFrgmnt", "Microphone permission denied.");
            if (this.callbacks != null) {
                this.callbacks.onMicPermissionDenied();
            }
            return;
        }
        startVoiceInput();
    }

    /**
     * A service that is null, has no connection or is not connected is stored as null, so every
     * sender treats it as absent. Controls are then enabled or disabled to match, and with a
     * stored service the activity's connection controls are shown when its
     * connectionControlsEnabled flag is set.
     */
    public final void setRemoteService(ClientListenerService clientListenerService) {
        boolean connected = clientListenerService != null && clientListenerService.connection != null && clientListenerService.connection.isConnected();
        if (connected) {
            this.remoteService = clientListenerService;
        } else {
            this.remoteService = null;
        }

        updateControlsEnabled();

        if (this.remoteService != null) {
            // Any exception while touching the activity is ignored, so this step never makes
            // setRemoteService fail.
            try {
                MainActivity activity = (MainActivity) V();
                if (activity.connectionControlsEnabled) {
                    activity.getBinding().connectionControls.setVisibility(View.VISIBLE);
                    activity.getBinding().connectionButton.setOnClickListener(new ActivityClickListener(activity, 0));
                }
            } catch (Exception unused) { }
        }
    }

    /**
     * Reapplies the saved input mode and the control state; in fullscreen gamepad mode
     * showFullscreenMode runs afterwards, because updateLayoutForMode does nothing while that flag
     * is set.
     */
    @Override
    public final void M() {
        this.d0 = true;
        updateLayoutForMode(RemotePreferences.getInputMode(h()));
        updateControlsEnabled();
        if (((MainActivity) V()).gamepadFullscreen) {
            showFullscreenMode();
        }
    }

    /**
     * Returns the binding or throws through BindingSupport.throwUninitializedProperty; if that
     * helper ever returned, throw null would still raise a NullPointerException, so null is never
     * returned.
     */
    public final RemoteInputFragmentBinding getBinding() {
        RemoteInputFragmentBinding fragmentBinding = this.binding;
        if (fragmentBinding != null) {
            return fragmentBinding;
        }
        BindingSupport.throwUninitializedProperty("binding");
        throw null;
    }

    /**
     * Shows or hides the text overlay that feeds imeInterceptor. Showing restores the text and
     * selection kept by the host and applies the host's EditorInfo and hint; hiding hands the
     * field's text and selection back through storeExtractedText and fades the overlay out. A hide
     * while no overlay exists only updates imeActive.
     */
    public final void setImeVisible(boolean visible) {
        this.imeActive = visible;
        ExtractedText storedText = null;
        if (visible) {
            // Any failure from the host, including a null imeInfoProvider, leaves storedText null,
            // so nothing is restored.
            try {
                storedText = this.imeInfoProvider.getExtractedText();
            } catch (Exception unused) { }
            EditorInfo editorInfo = null;

            if (this.toolbar != null) {
                this.toolbar.setNavigationIcon(ua.calvatix.tvremote.R.drawable.ic_outline_arrow_back_24);
            }

            if (this.toolbar != null) {
                this.toolbar.setNavigationOnClickListener(new ImeClickListener(this, 0));
            }

            // The overlay is built and used only while w() is true; otherwise imeView is cleared
            // and every later step that needs the field is skipped.
            if (w()) {
                // Inflated only while imeView is null; since hiding clears imeView, each show
                // after a hide inflates and adds a new overlay.
                if (this.imeView == null) {
                    // The input overlay is inflated once on top of the activity content.
                    LayoutInflater inflater = LayoutInflater.from(X());
                    ViewGroup contentParent = h().getWindow().getDecorView().findViewById(ua.calvatix.tvremote.R.id.content_parent);

                    this.imeContainer = inflater.inflate(ua.calvatix.tvremote.R.layout.ime_intercept, contentParent, false);
                    this.imeContainer.setOnClickListener(new ImeClickListener(this, 1));

                    this.imeView = this.imeContainer.findViewById(ua.calvatix.tvremote.R.id.ime_intercept);

                    this.imeView.setInterceptor(imeInterceptor);

                    // Attached before setText below, so the watcher also sees the restored text.
                    this.imeView.addTextChangedListener(new ImeTextWatcher(this));

                    contentParent.addView(this.imeContainer);
                }
            } else {
                this.imeView = null;
            }

            try {
                editorInfo = this.imeInfoProvider.getEditorInfo();
            } catch (Exception unused2) { }

            // Assigned even when it is null because the host call failed.
            if (this.imeView != null) {
                this.imeView.editorInfo = editorInfo;
            }

            // Selection is set after the text so its offsets refer to the restored content, e.g.
            // text of length 5 with selection 5..5 puts the cursor at the end.
            if (storedText != null) {
                if (this.imeView != null) {
                    this.imeView.setText(storedText.text);
                }
                if (this.imeView != null) {
                    this.imeView.setSelection(storedText.selectionStart, storedText.selectionEnd);
                }
            }

            // Activation comes after the text, selection and EditorInfo are in place; the hint is
            // applied last and only when an EditorInfo was obtained.
            if (this.imeView != null) {
                this.imeView.activate();
            }

            if (editorInfo != null) {
                if (this.imeView != null) {
                    this.imeView.setHint(editorInfo.hintText);
                }
            }
        } else if (this.imeView != null) {
            if (this.toolbar != null) {
                this.toolbar.setNavigationIcon(null);
            }

            if (this.imeView != null) {
                this.imeView.deactivate();
            }

            if (this.imeView != null) {
                this.imeView.editorInfo = null;
            }

            // The snapshot is taken before imeView is dropped; without an overlay the checks above
            // make it an empty record with text null and selection 0..0.
            ExtractedText extractedText = new ExtractedText();
            extractedText.text = this.imeView != null ? this.imeView.getText() : null;
            extractedText.selectionStart = this.imeView != null ? this.imeView.getSelectionStart() : 0;
            extractedText.selectionEnd = this.imeView != null ? this.imeView.getSelectionEnd() : 0;

            if (this.callbacks != null) {
                this.callbacks.storeExtractedText(extractedText);
            }

            // The container is passed to DeferredViewTask, posted on the main looper after the
            // material_motion_duration_long_1 delay, while the alpha is set to 0 at once just
            // below.
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredViewTask(this.imeContainer),
                    this.imeContainer.getContext().getResources().getInteger(ua.calvatix.tvremote.R.integer.material_motion_duration_long_1));

            if (this.imeContainer != null) {
                this.imeContainer.setAlpha(0.0f);
            }

            // With imeView null, the next show builds a fresh overlay and performContextMenuAction
            // returns false until then.
            this.imeView = null;
        }
    }

    /**
     * Runs only while w() is true. Locks sensor landscape, sets the activity's gamepadFullscreen
     * flag and applies the same view state as mode 2; from then on updateLayoutForMode leaves the
     * layout alone.
     */
    public final void showFullscreenMode() {
        if (w()) {
            V().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            MainActivity activity = (MainActivity) V();
            activity.gamepadFullscreen = true;

            getBinding().navContainer.setVisibility(View.GONE);
            getBinding().dpad.setVisibility(View.GONE);
            getBinding().trackpad.setVisibility(View.GONE);
            getBinding().trackpad.reset();
            getBinding().gamepadLayoutContainer.root.setVisibility(View.VISIBLE);
            getBinding().volumeContainer.setVisibility(View.GONE);
            AppBar actionBar = ((MainActivity) V()).getAppBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            ((MainActivity) V()).getBinding().bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the mic button into its listening look: bar paint in the theme's colorPrimary, bars
     * shown and animating, pressed state on, and the current icon kept in savedIcon before it is
     * removed.
     */
    public final void startMicAnimation() {
        RecognitionProgressViewMod micBtn = getBinding().micBtn;

        micBtn.barPaint.setColor(micBtn.themeColor(ua.calvatix.tvremote.R.attr.colorPrimary));
        micBtn.showingBars = true;
        micBtn.animating = true;
        micBtn.setPressed(true);
        micBtn.savedIcon = micBtn.getIcon();
        micBtn.setIcon(null);

        // Each bar restarts from its start position with height barUnit * 2 before a new
        // BarsAnimator replaces animator and starts. Calling this again replaces the previous animator.
        for (Bar bar : micBtn.bars) {
            bar.x = bar.startX;
            bar.y = bar.startY;
            bar.height = micBtn.barUnit * 2;
            bar.update();
        }

        micBtn.animator = new BarsAnimator(micBtn.bars);
        micBtn.animator.start();
    }

    /**
     * Without RECORD_AUDIO the request is queued with the fragment manager and nothing is sent; L
     * calls this method again once a grant arrives for request code 1. With the permission, a
     * startVoice message goes out when a service is set, connected and has input active.
     */
    public final void startVoiceInput() {
        if (PermissionHelper.checkPermission(V(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            // Ask for the microphone permission; voice input starts from the permission result once granted.
            String[] permissions = {"android.permission.RECORD_AUDIO"};
            // When T is null this throws IllegalStateException before any request is queued.
            if (T == null) {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
            v fragmentManager = o();
            if (fragmentManager.C != null) {
                v.l_2 launchedFragment = new v.l_2(E);
                fragmentManager.D.addLast(launchedFragment);
                fragmentManager.C.S(permissions);
            } else {
                Objects.requireNonNull(fragmentManager.u);
            }
        } else {
            ClientListenerService service = remoteService;
            if (service != null) {
                if (service.connection != null && service.connection.isConnected()) {
                    Log.i("AtvRemote.ClntLstnrSrvc", "startVoice");
                    RemoteConnection session = service.connection;
                    if (session.inputActive) {
                        session.send(RemoteMessages.startVoice);
                    } else {
                        InputWarnings.warnInputNotActive(session);
                    }
                } else {
                    Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send start voice");
                }
            }
        }
    }

    /**
     * Counterpart of the sending branch of startVoiceInput, with the same service, connection and
     * inputActive gates but no permission check.
     */
    public final void stopVoiceInput() {
        ClientListenerService service = remoteService;
        if (service != null) {
            if (service.connection != null && service.connection.isConnected()) {
                Log.i("AtvRemote.ClntLstnrSrvc", "stopVoice");
                RemoteConnection session = service.connection;
                if (session.inputActive) {
                    session.send(RemoteMessages.stopVoice);
                } else {
                    InputWarnings.warnInputNotActive(session);
                }
            } else {
                Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send stop voice");
            }
        }
    }

    /**
     * Enables the mic, every remote button, the D-pad and the trackpad when remoteService is set,
     * and disables them otherwise. getBinding throws while the view has not been built, and the
     * catch turns that into a no-op, so setRemoteService can run before the view exists.
     */
    public final void updateControlsEnabled() {
        boolean enabled = this.remoteService != null;
        try {
            getBinding().micBtn.setEnabled(enabled);
            // Same sixteen ids as the listener loop in F; mic_btn is switched both through micBtn
            // above and again here.
            for (int id : new int[]{ua.calvatix.tvremote.R.id.back_btn, ua.calvatix.tvremote.R.id.home_btn, ua.calvatix.tvremote.R.id.mic_btn, ua.calvatix.tvremote.R.id.play_pause_btn, ua.calvatix.tvremote.R.id.gp_button_select, ua.calvatix.tvremote.R.id.volume_mute, ua.calvatix.tvremote.R.id.volume_minus, ua.calvatix.tvremote.R.id.volume_plus, ua.calvatix.tvremote.R.id.menu_btn, ua.calvatix.tvremote.R.id.gp_button_y, ua.calvatix.tvremote.R.id.gp_button_x, ua.calvatix.tvremote.R.id.gp_button_b, ua.calvatix.tvremote.R.id.gp_button_a, ua.calvatix.tvremote.R.id.gp_button_start, ua.calvatix.tvremote.R.id.gp_button_home, ua.calvatix.tvremote.R.id.gp_button_back}) {
                getBinding().root.findViewById(id).setEnabled(enabled);
            }

            getBinding().dpad.setEnabled(enabled);
            getBinding().trackpad.setEnabled(enabled);
        } catch (Exception unused) { }
    }
}
