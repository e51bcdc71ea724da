/*
 * Stand-in for Google Play services' GoogleApiClient, which is not served. There is no games
 * service to sign into here: connect() signs in at once and reports it to the connection
 * callbacks, disconnect() signs out. The leaderboard scores submitted through this client are
 * kept in it (see Games.Leaderboards).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks_;
    private boolean connected_;
    /** Best score kept per leaderboard id. */
    public final Map<String, Long> leaderboardScores = new HashMap<String, Long>();

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        callbacks_ = callbacks;
    }

    public void connect() {
        if (!connected_) {
            connected_ = true;
            for (ConnectionCallbacks callback : callbacks_) {
                callback.onConnected(null);
            }
        }
    }

    public void disconnect() {
        connected_ = false;
    }

    public boolean isConnected() {
        return connected_;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks_ = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            callbacks_.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks_);
        }
    }
}
