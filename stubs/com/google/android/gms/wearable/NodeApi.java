// Stand-in for Google Play services (wearable): lists the connected watches (see Wearable for the stand-in's nodes).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    interface GetConnectedNodesResult {
        List<Node> getNodes();
    }
}
