// Replacement for the treebo internet availability checker's InternetConnectivityListener
// (com.treebo.internetavailabilitychecker), written from its callers.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {

    void onInternetConnectivityChanged(boolean isConnected);
}
