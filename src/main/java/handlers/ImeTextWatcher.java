/*
 * After each change, copies the keyboard overlay field's whole text and selection into an
 * ExtractedText and passes it to the fragment's callbacks, which store it for later reads.
 */
package handlers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.inputmethod.ExtractedText;

import ua.calvatix.tvremote.RemoteInputFragment;

/** Hands the overlay field's text and selection to the fragment's callbacks as it changes. */
public final class ImeTextWatcher implements TextWatcher {
    private final RemoteInputFragment fragment;

    public ImeTextWatcher(RemoteInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Read on every change rather than kept from construction, so callbacks set or cleared
        // later are picked up; when there are none, the change is dropped.
        RemoteInputFragment.RemoteInputCallbacks callbacks = fragment.callbacks;
        if (callbacks != null) {
            ExtractedText extractedText = new ExtractedText();
            extractedText.text = editable.toString();
            extractedText.selectionStart = Selection.getSelectionStart(editable);
            extractedText.selectionEnd = Selection.getSelectionEnd(editable);
            callbacks.storeExtractedText(extractedText);
        }
    }
}
