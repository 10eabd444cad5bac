// Stand-in for Google Play services (common): a client that "connects" at once and talks to no device.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // Always SUCCESS at once, ignoring the timeout; the real client blocks while connecting.
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
