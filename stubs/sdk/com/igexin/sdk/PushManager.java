// Stand-in for the Getui push SDK (not served by any registry): a plain push service that only hands out
// a client id. initialize() makes the id (a random UUID in hex), getClientid() returns it (null before
// initialize or after stopService), stopService() drops it. No messages are ever pushed.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized void stopService(Context context) {
        clientId = null;
    }
}
