// Stand-in for ConnectionBuddy (com.zplesac:connectionbuddy), which no reachable registry serves.
// Written from the app's calls: getInstance().hasNetworkConnection(listener). The check asks the
// ConnectivityManager of the running application for its active network on a background thread
// and posts the answer to the main thread.
package com.zplesac.connectionbuddy;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

public class ConnectionBuddy {

    private static ConnectionBuddy instance;

    public static synchronized ConnectionBuddy getInstance() {
        if (instance == null) {
            instance = new ConnectionBuddy();
        }
        return instance;
    }

    public void hasNetworkConnection(final NetworkRequestCheckListener listener) {
        // The app never hands over a Context, so the running application's own is used.
        final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                final boolean connected = networkInfo != null && networkInfo.isConnected();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            listener.onResponseObtained();
                        } else {
                            listener.onNoResponse();
                        }
                    }
                });
            }
        }).start();
    }
}
