/*
 * Tests the connection life cycle. The connection button disconnects a live session and connects
 * it again, switching the remote's controls between disabled and enabled and its label to
 * "Connect". An activity started with no TV listening comes up with controls disabled and no
 * service bound.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionTest extends TvTestBase {
    @Test
    public void connectsThenTheButtonDisconnectsAndConnectsAgain() throws Exception {
        launch();
        View back = activity.findViewById(R.id.back_btn);
        assertTrue(back.isEnabled());
        assertEquals(View.VISIBLE, activity.getBinding().connectionControls.getVisibility());

        activity.getBinding().connectionButton.performClick();
        expect("disconnected");
        waitFor(() -> fragment.remoteService == null);
        assertFalse(back.isEnabled());
        assertEquals("Connect", activity.getBinding().connectionButton.getText().toString());

        activity.getBinding().connectionButton.performClick();
        expect("connected");
        waitFor(() -> fragment.remoteService != null);
        assertTrue(back.isEnabled());
    }

    @Test
    public void startsDisabledWithNoTvListening() throws Exception {
        // The test TV is closed first, so the connect attempt made during setup fails.
        tv.close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The sleep and the trivial waitFor give the failing attempt time to run its course before
        // the disabled state is asserted.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(activity.findViewById(R.id.home_btn).isEnabled());
        assertNull(((RemoteInputFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container)).remoteService);
    }
}
