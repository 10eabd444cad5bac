// Stand-in for Google Play services (wearable): base service receiving watch messages. Nothing delivers them here;
// a test calls onMessageReceived itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the real service returns a binder.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
