/*
 * Hosts the remote screen and links the TV connection to the input fragment. onCreate binds the
 * views, wires the mode buttons, adds or recovers the fragment and starts a connection.
 * RemoteConnection events reach it on the main thread and are applied only when they come from the
 * current service's connection. The TV's editor info and text are kept here, and the fragment's
 * keyboard overlay reads them back through the callback interfaces.
 */
package ua.calvatix.tvremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.widget.Toast;

import appbar.AppBar;

import databinding.MainActivityBinding;

import handlers.ActivityClickListener;

import protocol.RemoteConnection;

import ua.calvatix.tvremote.remote.utils.ClientListenerService;

import util.ImeInfoInterface;
import util.RemotePreferences;

/**
 * The remote screen: the toolbar, the connection controls, RemoteInputFragment and the bottom bar
 * of layout modes. It connects to the TV whose address the settings hold.
 */
public final class MainActivity extends Activity implements RemoteInputFragment.RemoteInputCallbacks, ImeInfoInterface, RemoteConnection.Listener {
    /**
     * Cleared by the gamepad's close button on its way back to the D-pad.
     */
    public boolean gamepadFullscreen;
    public boolean connectionControlsEnabled = true;
    private MainActivityBinding binding;
    private AppBar appBar;
    private RemoteInputFragment fragment;
    private ClientListenerService service;
    private ExtractedText extractedText;
    private EditorInfo editorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        appBar = new AppBar(binding.toolbar);
        // Click kinds 1 to 3 become modes 0 to 2 in ActivityClickListener: D-pad, trackpad and
        // gamepad.
        binding.modeDpad.setOnClickListener(new ActivityClickListener(this, 1));
        binding.modeTrackpad.setOnClickListener(new ActivityClickListener(this, 2));
        binding.modeGamepad.setOnClickListener(new ActivityClickListener(this, 3));
        // On a restore the framework has already recreated the fragment, so it is found by its
        // container id rather than added a second time.
        if (savedInstanceState == null) {
            fragment = new RemoteInputFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
        } else {
            fragment = (RemoteInputFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        }
        connect();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared before closing, so the onClosed that closing posts no longer
        // matches service and is ignored.
        ClientListenerService current = service;
        service = null;
        current.connection.close();
        super.onDestroy();
    }

    public MainActivityBinding getBinding() {
        return binding;
    }

    public AppBar getAppBar() {
        return appBar;
    }

    public void connect() {
        // Each call makes a new connection; events from an earlier one are then ignored, because
        // they no longer match service.
        service = new ClientListenerService(RemotePreferences.getHost(this), RemotePreferences.getPort(this), this);
    }

    /** Disconnects when connected, and connects again when not. */
    public void toggleConnection() {
        if (service.connection.isConnected()) {
            service.connection.close();
        } else {
            connect();
        }
    }

    /** Stores the layout mode and shows it; mode 2 is the fullscreen gamepad. */
    public void selectMode(int mode) {
        RemotePreferences.setInputMode(this, mode);
        if (mode == 2) {
            fragment.showFullscreenMode();
        } else {
            fragment.updateLayoutForMode(mode);
        }
    }

    @Override
    public void onConnected(RemoteConnection connection) {
        if (service == null || connection != service.connection) {
            return;
        }
        binding.connectionButton.setText(R.string.disconnect);
        // The fragment holds the service only between this call and onClosed.
        fragment.setRemoteService(service);
    }

    @Override
    public void onClosed(RemoteConnection connection) {
        if (service == null || connection != service.connection) {
            return;
        }
        binding.connectionButton.setText(R.string.connect);
        // Closing hides the keyboard overlay, stops the mic bars and takes the service from the
        // fragment, since input and voice state ended with the connection.
        fragment.setImeVisible(false);
        fragment.getBinding().micBtn.stop();
        fragment.setRemoteService(null);
    }

    @Override
    public void onInputStarted(EditorInfo editorInfo, ExtractedText text) {
        this.editorInfo = editorInfo;
        // A start that carries no text keeps the last stored text rather than replacing it with an
        // empty one.
        if (text.text != null) {
            extractedText = text;
        }
        fragment.setImeVisible(true);
    }

    @Override
    public void onInputFinished() {
        fragment.setImeVisible(false);
        editorInfo = null;
    }

    @Override
    public void onVoiceChanged(boolean active) {
        if (active) {
            fragment.startMicAnimation();
        } else {
            fragment.getBinding().micBtn.stop();
        }
    }

    @Override
    public void storeExtractedText(ExtractedText extractedText) {
        // Called by ImeTextWatcher after each edit of the overlay field, so this holds the local
        // copy of the text.
        this.extractedText = extractedText;
    }

    @Override
    public void onMicPermissionDenied() {
        Toast.makeText(this, R.string.mic_permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public ExtractedText getExtractedText() {
        return extractedText;
    }

    @Override
    public EditorInfo getEditorInfo() {
        return editorInfo;
    }
}
