// Stand-in for ConnectionBuddy's NetworkRequestCheckListener (com.zplesac:connectionbuddy): the
// answer of ConnectionBuddy.hasNetworkConnection, called on the main thread.
package com.zplesac.connectionbuddy.interfaces;

public interface NetworkRequestCheckListener {

    void onResponseObtained();

    void onNoResponse();
}
