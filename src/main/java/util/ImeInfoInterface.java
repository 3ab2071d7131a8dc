package util;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

/** What the keyboard overlay shows: the text kept for it and the TV field's editor info. */
public interface ImeInfoInterface {
    ExtractedText getExtractedText();

    EditorInfo getEditorInfo();
}
