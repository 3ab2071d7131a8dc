/*
 * Tests the mic button against a TvStandIn. A press and release sends voice start and voice stop.
 * A missing RECORD_AUDIO permission is asked for, and the answer decides whether voice starts or a
 * toast appears with nothing sent. The TV's voice on and voice off commands swap the mic's icon
 * for bars and back. TvTestBase connects each test before it acts, and expect reads the TV's
 * printed lines in order.
 */
package ua.calvatix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.github.zagum.speechrecognitionview.RecognitionProgressViewMod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VoiceTest extends TvTestBase {
    /**
     * Sends the TV's input command and waits until the app's connection reports input active, so
     * every mic press in these tests happens inside an open input session.
     */
    private void launchWithInput() throws Exception {
        launch();
        tv.command("input");
        waitFor(() -> fragment.remoteService.connection.inputActive);
    }

    /** Presses the mic button, and answers the permission request that it makes. */
    private void pressAndAnswer(int result) throws Exception {
        // Only ACTION_DOWN is sent. Without the permission, the press starts the system permission
        // request, which Robolectric records as an activity started for result and which the next
        // line picks up.
        touch(activity.findViewById(R.id.mic_btn), MotionEvent.ACTION_DOWN, 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        // Code 1 is the code that the fragment's permission launcher passes to requestPermissions.
        assertEquals(1, request.requestCode);
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.RECORD_AUDIO, permissions[0]);
        // On a grant the shadow application is also given the permission, so later permission
        // checks pass too; a denial leaves the permission missing.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Returns the answer as the result of that same request intent, in the extras form the
        // framework uses for permission results.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void pressAndReleaseStartAndStopVoice() throws Exception {
        // Granted before launch, so the press goes straight to voice with no permission request in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launchWithInput();
        View mic = activity.findViewById(R.id.mic_btn);
        // (1, 1) is in the mic's own frame, because touch dispatches to the view directly rather
        // than through the window.
        touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
        expect("voice start");
        touch(mic, MotionEvent.ACTION_UP, 1, 1);
        expect("voice stop");
    }

    @Test
    public void withoutThePermissionItIsAskedForAndGrantingStartsVoice() throws Exception {
        launchWithInput();
        pressAndAnswer(PackageManager.PERMISSION_GRANTED);
        expect("voice start");
    }

    @Test
    public void denyingThePermissionTellsTheUserAndSendsNothing() throws Exception {
        launchWithInput();
        pressAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("Voice input needs the microphone", ShadowToast.getTextOfLatestToast());
        // expectNothing waits 300 ms and fails on any line, so no voice start or other message may
        // reach the TV after the denial.
        expectNothing();
    }

    @Test
    public void aVoiceSessionOnTheTvShowsTheBars() throws Exception {
        launch();
        // Needs no input session: the TV's voice command alone drives the mic view here.
        RecognitionProgressViewMod mic = fragment.getBinding().micBtn;
        ColorDrawable icon = new ColorDrawable();
        mic.setIcon(icon);
        tv.command("voice on");
        // waitFor runs the main looper between checks, so the app can handle the TV's message on
        // the main thread before showingBars is read.
        waitFor(() -> mic.showingBars);
        assertEquals(null, mic.getIcon());
        tv.command("voice off");
        waitFor(() -> !mic.showingBars);
        // assertSame requires the very drawable set before the session to come back once the bars
        // end, not an equal one.
        assertSame(icon, mic.getIcon());
    }
}
