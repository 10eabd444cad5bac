/*
 * Sends one message to connected wearable nodes through the Wearable MessageApi. It blocks on the
 * connection and on each send, so it must run off the main thread. The message path is the app's
 * package name, a colon and the given type. With no node_id the message goes to every connected
 * node; otherwise it goes only to that node. The error handler, if one is given, receives an empty
 * Message when no API client is available or no node is connected.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class MessageRunnable implements Runnable {

    Context mContext;
    String type ="";
    String message="";
    String node_id="";
    Handler error_handler;

    public MessageRunnable(Context context, String type, String message, Handler handler){
        mContext=context;
        // For example, a type "sync" becomes the package name followed by ":sync".
        this.type=context.getPackageName()+":"+type;
        this.message=message;
        error_handler=handler;
    }

    public MessageRunnable(Context context, String type, String message, Handler handler, String node_id){
        mContext=context;
        this.type=context.getPackageName()+":"+type;
        this.message=message;
        error_handler=handler;
        this.node_id=node_id;
    }

    @Override
    public void run() {
        GoogleApiClient api_client = SharedClass.getGoogleApiClient(mContext);

        if (api_client != null){
            // Waits at most 10 seconds; the connection result is not checked before the sends
            // below.
            api_client.blockingConnect(10, TimeUnit.SECONDS);

            System.out.println(type+" "+message+" "+node_id);

            // An empty node_id, the default left by the first constructor, means the message is
            // sent to all connected nodes.
            if (node_id.equals("")){
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(api_client).await();

                if (! nodes.getNodes().isEmpty()){
                    for (Node node : nodes.getNodes()) {
                        // A null message goes out as a null payload; text is encoded with
                        // getBytes() in the platform default charset.
                        if (message != null)
                            Wearable.MessageApi.sendMessage(api_client, node.getId(), type, message.getBytes()).await();
                        else
                            Wearable.MessageApi.sendMessage(api_client, node.getId(), type, null).await();

                    }
                }
                else{
                    if (error_handler != null)
                        error_handler.sendMessage(new Message());
                }
            }
            else{
                if (message != null)
                    Wearable.MessageApi.sendMessage(api_client, node_id, type, message.getBytes()).await();
                else
                    Wearable.MessageApi.sendMessage(api_client, node_id, type, null).await();
            }


            // Each send was awaited, so disconnecting here happens after all sends complete.
            api_client.disconnect();
        }
        else{
            if (error_handler != null)
                error_handler.sendMessage(new Message());
        }
    }
}
