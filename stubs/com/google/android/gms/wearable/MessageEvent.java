// Stand-in for Google Play services (wearable): a message received from a watch.
package com.google.android.gms.wearable;

public interface MessageEvent {

    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
