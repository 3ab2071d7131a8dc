/*
 * Tests the on-screen keyboard overlay that mirrors a text field on the TV. An input command from
 * the test TV shows the overlay with the field's hint. Typing and pasting are forwarded as ime
 * lines, and text queries go to the TV until it turns them off. Hiding the overlay keeps its text
 * and cursor for the next show.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;

public class KeyboardTest extends TvTestBase {
    /**
     * Each call builds a fresh InputConnection from the current imeView, so it must be called
     * again once the overlay has been replaced.
     */
    private InputConnection keyboard() {
        return fragment.imeView.onCreateInputConnection(new EditorInfo());
    }

    /**
     * Clicks every ImageButton child of the toolbar, which is how the navigation arrow is reached.
     */
    private void clickBackArrow() {
        ViewGroup toolbar = activity.getBinding().toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void typingReachesTheTvFieldAndQueriesReadIt() throws Exception {
        launch();
        tv.command("input Search");
        waitFor(() -> fragment.imeView != null);
        assertEquals("Search", fragment.imeView.getHint().toString());
        EditorInfo info = new EditorInfo();
        fragment.imeView.onCreateInputConnection(info);
        assertEquals("Search", info.hintText.toString());

        InputConnection keyboard = keyboard();
        keyboard.commitText("hi", 1);
        expect("ime commit \"hi\" 1");
        assertEquals("hi", fragment.imeView.getText().toString());
        // Reading the text before the cursor sends a query line to the TV, which the next expect
        // checks.
        assertEquals("hi", keyboard.getTextBeforeCursor(10, 0).toString());
        expect("ime query text before cursor 10");

        // A paste edits the field here, then replaces the TV's text with it.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "!"));
        fragment.imeView.onTextContextMenuItem(android.R.id.paste);
        assertEquals("hi!", fragment.imeView.getText().toString());
        // The paste is sent as three lines: mark the old two characters as the composing region,
        // replace them with the whole field text, then finish composing.
        expect("ime composing region 0 2", "ime composing \"hi!\" 99999", "ime finish composing");

        tv.command("input-noqueries Search");
        waitFor(() -> !fragment.remoteService.connection.queriesEnabled);
        // With queries turned off, the text query gives null and the caps-mode query gives -1, and
        // neither sends a line.
        assertNull(keyboard().getTextBeforeCursor(10, 0));
        assertEquals(-1, keyboard().getCursorCapsMode(0));
        expectNothing();
    }

    @Test
    public void backArrowHidesTheOverlayAndTheNextShowRestoresTheText() throws Exception {
        launch();
        tv.command("input");
        waitFor(() -> fragment.imeView != null);
        keyboard().commitText("hi", 1);
        expect("ime commit \"hi\" 1");
        View container = fragment.imeContainer;

        clickBackArrow();
        assertNull(fragment.imeView);
        // The container is detached only after its fade, so the main looper is run on for a second
        // before checking that it has no parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(container.getParent());

        tv.command("input");
        waitFor(() -> fragment.imeView != null);
        assertEquals("hi", fragment.imeView.getText().toString());
        // The cursor comes back at the end of the kept text, after both characters.
        assertEquals(2, fragment.imeView.getSelectionStart());

        tv.command("finish");
        waitFor(() -> fragment.imeView == null);
        // After finish the overlay is hidden by fading, so the container is still there but fully
        // transparent.
        assertEquals(0f, fragment.imeContainer.getAlpha(), 0f);
    }
}
