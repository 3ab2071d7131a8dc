/*
 * An EditText that stands in for a text field on the TV. activate turns interception on, focuses
 * the field and restarts input so the keyboard picks up the TV field's editorInfo;
 * onCreateInputConnection wraps the normal connection in InterceptConnection. While active with an
 * interceptor set, each editing call is still applied to the local text but the keyboard gets the
 * interceptor's result, and queries are answered by the interceptor alone. Otherwise the view
 * behaves as a plain EditText.
 */
package ua.calvatix.tvremote.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.TextAttribute;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

/**
 * The keyboard overlay's field. While active, its input connection applies each edit to its own
 * text as well and hands every call to the interceptor, whose answers it returns.
 */
public class ImeInterceptView extends EditText {
    /** The input connection calls that are handed on to the TV. */
    public interface Interceptor extends InputConnection {
    }

    /** The TV field's input type, IME options and hint, given to the keyboard. */
    public EditorInfo editorInfo;
    /**
     * Until this is set, or while inactive, calls go only to the local editor.
     */
    private Interceptor interceptor;
    /**
     * Toggled by activate and deactivate and read on every connection call, so interception starts
     * and stops without rebuilding the connection.
     */
    private boolean active;

    public ImeInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Focuses the field and shows the soft keyboard. */
    public void activate() {
        // Set before restartInput, so calls the keyboard makes while starting on the new
        // connection already reach the interceptor.
        active = true;
        requestFocus();
        InputMethodManager manager = getContext().getSystemService(InputMethodManager.class);
        // restartInput makes the keyboard ask for a new connection, and that is how a changed
        // editorInfo (input type, options, hint) reaches it.
        manager.restartInput(this);
        manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard. */
    public void deactivate() {
        // Cleared first, so nothing the keyboard sends while hiding reaches the TV.
        active = false;
        getContext().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
    }

    private boolean intercepting() {
        return active && interceptor != null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The default connection fills outAttrs from this field; the TV's type, options and hint
        // then overwrite them, so the keyboard shows the TV field's layout and hint.
        InputConnection local = super.onCreateInputConnection(outAttrs);
        EditorInfo info = editorInfo;
        if (info != null) {
            outAttrs.inputType = info.inputType;
            outAttrs.imeOptions = info.imeOptions;
            outAttrs.hintText = info.hintText;
        }
        // A null local connection is passed on as null, with no wrapper.
        return local == null ? null : new InterceptConnection(local);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        // The local action always runs first; the interceptor is asked only while intercepting,
        // and the item counts as handled if either side handled it.
        return (intercepting() && interceptor.performContextMenuAction(id)) || handled;
    }

    private final class InterceptConnection extends InputConnectionWrapper {
        InterceptConnection(InputConnection local) {
            super(local, true);
        }

        /** The local edit has been applied; the interceptor's answer wins while intercepting. */
        private boolean edit(boolean local, BooleanSupplier remote) {
            // The local call has already run as an argument, so the local text always changes, and
            // the supplier lets the interceptor's call run only when intercepting. Example:
            // commitText("a", 1) while active adds "a" locally but returns the interceptor's
            // answer, even when that is false.
            return intercepting() ? remote.getAsBoolean() : local;
        }

        @Override
        public boolean beginBatchEdit() {
            return edit(super.beginBatchEdit(), () -> interceptor.beginBatchEdit());
        }

        @Override
        public boolean endBatchEdit() {
            return edit(super.endBatchEdit(), () -> interceptor.endBatchEdit());
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return edit(super.commitText(text, newCursorPosition), () -> interceptor.commitText(text, newCursorPosition));
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition, TextAttribute attribute) {
            // The TextAttribute overloads drop the attribute and go through the two-argument call,
            // so they are applied and intercepted in the same way.
            return commitText(text, newCursorPosition);
        }

        @Override
        public boolean commitCompletion(CompletionInfo completion) {
            return edit(super.commitCompletion(completion), () -> interceptor.commitCompletion(completion));
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correction) {
            return edit(super.commitCorrection(correction), () -> interceptor.commitCorrection(correction));
        }

        @Override
        public boolean commitContent(InputContentInfo content, int flags, Bundle opts) {
            return edit(super.commitContent(content, flags, opts), () -> interceptor.commitContent(content, flags, opts));
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return edit(super.deleteSurroundingText(beforeLength, afterLength), () -> interceptor.deleteSurroundingText(beforeLength, afterLength));
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return edit(super.deleteSurroundingTextInCodePoints(beforeLength, afterLength), () -> interceptor.deleteSurroundingTextInCodePoints(beforeLength, afterLength));
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return edit(super.setComposingText(text, newCursorPosition), () -> interceptor.setComposingText(text, newCursorPosition));
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition, TextAttribute attribute) {
            // As with commitText, the attribute is dropped.
            return setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            return edit(super.setComposingRegion(start, end), () -> interceptor.setComposingRegion(start, end));
        }

        @Override
        public boolean setComposingRegion(int start, int end, TextAttribute attribute) {
            return setComposingRegion(start, end);
        }

        @Override
        public boolean finishComposingText() {
            return edit(super.finishComposingText(), () -> interceptor.finishComposingText());
        }

        @Override
        public boolean setSelection(int start, int end) {
            return edit(super.setSelection(start, end), () -> interceptor.setSelection(start, end));
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            return edit(super.performEditorAction(editorAction), () -> interceptor.performEditorAction(editorAction));
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return edit(super.sendKeyEvent(event), () -> interceptor.sendKeyEvent(event));
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return edit(super.clearMetaKeyStates(states), () -> interceptor.clearMetaKeyStates(states));
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            return edit(super.requestCursorUpdates(cursorUpdateMode), () -> interceptor.requestCursorUpdates(cursorUpdateMode));
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return edit(super.performPrivateCommand(action, data), () -> interceptor.performPrivateCommand(action, data));
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return edit(super.reportFullscreenMode(enabled), () -> interceptor.reportFullscreenMode(enabled));
        }

        @Override
        public void closeConnection() {
            // The local connection is always closed; the interceptor is told only while
            // intercepting, so it hears nothing after deactivate.
            super.closeConnection();
            if (intercepting()) {
                interceptor.closeConnection();
            }
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {
            // Queries are not mirrored: while intercepting only the interceptor answers, so the
            // keyboard sees the TV's text around the cursor rather than the local copy.
            return intercepting() ? interceptor.getTextBeforeCursor(length, flags) : super.getTextBeforeCursor(length, flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {
            return intercepting() ? interceptor.getTextAfterCursor(length, flags) : super.getTextAfterCursor(length, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            return intercepting() ? interceptor.getSelectedText(flags) : super.getSelectedText(flags);
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            return intercepting() ? interceptor.getCursorCapsMode(reqModes) : super.getCursorCapsMode(reqModes);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            // Extracted text follows the same rule, so a full-screen keyboard editor shows the TV
            // field's text while intercepting.
            return intercepting() ? interceptor.getExtractedText(request, flags) : super.getExtractedText(request, flags);
        }

        @Override
        public Handler getHandler() {
            // The framework uses this handler to pick the thread that runs calls on this
            // connection; while intercepting, the interceptor decides it.
            return intercepting() ? interceptor.getHandler() : super.getHandler();
        }
    }
}
