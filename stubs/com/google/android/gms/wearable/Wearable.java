// Stand-in for Google Play services (wearable): entry point to the node and message APIs. There is no watch:
// no node is connected unless a test calls connectNodeForTest, and every sent message is kept in sentMessages.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Wearable {

    public static final Api API = new Api();

    /** Messages sent through MessageApi, oldest first (any thread). */
    public static final List<SentMessage> sentMessages = new CopyOnWriteArrayList<>();

    private static final List<Node> connectedNodes = new CopyOnWriteArrayList<>();
    private static final AtomicInteger requestIds = new AtomicInteger();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = new ArrayList<>(connectedNodes);
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // Records every message, whatever the node id, and delivers nothing; the real API
            // sends it to the watch.
            sentMessages.add(new SentMessage(nodeId, path, data));
            final int id = requestIds.incrementAndGet();
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return id;
                }
            });
        }
    };

    /** Test hook: makes a watch with this id appear connected. */
    public static void connectNodeForTest(final String id) {
        connectedNodes.add(new Node() {
            @Override
            public String getId() {
                return id;
            }
        });
    }

    /** Test hook: removes every connected node and forgets the sent messages. */
    public static void resetForTest() {
        connectedNodes.clear();
        sentMessages.clear();
    }

    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
