package ua.calvatix.tvremote.remote.utils;

import android.util.Log;

import messages.RemoteMessages;

import protocol.RemoteConnection;

/** The TV connection the app holds, and the key and voice state sent over it. */
public final class ClientListenerService {
    public final RemoteConnection connection;

    public ClientListenerService(String host, int port, RemoteConnection.Listener listener) {
        this.connection = new RemoteConnection(host, port, listener);
        connection.connect();
    }

    public void sendKey(int keyCode, int action) {
        if (!connection.isConnected()) {
            Log.w("AtvRemote.ClntLstnrSrvc", "Not connected, cannot send key " + keyCode);
            return;
        }
        connection.send(new RemoteMessages.Builder(RemoteMessages.KEY).putInt(keyCode).putInt(action).build());
    }

    /** Whether the TV runs a voice session. */
    public boolean isVoiceActive() {
        return connection.voiceActive;
    }
}
