// Stand-in for Google Play services (common): the result of an API call, already complete, so await() returns at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
