/*
 * Handles incoming push messages and looks through their data for an entry whose key is "ticket"
 * in any letter case. That value is parsed as JSON into a RouteTicket with Moshi and sent as a
 * local broadcast with action NOTIFICATION_TICKET_UPDATED and extra "ticket". Receivers must
 * register with LocalBroadcastManager for that action. Parse errors are printed and that entry is
 * skipped, without stopping the loop.
 */
package com.bravozo.consumer.services;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.bravozo.base.TTPApp;
import com.bravozo.consumer.api.models.RouteTicket;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Action name under which updated tickets are broadcast; receivers filter on this string.
     */
    public static final String NOTIFICATION_TICKET_UPDATED = "NOTIFICATION_TICKET_UPDATED";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> values = remoteMessage.getData();

        Iterator it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            // Lowercasing the key means "Ticket" or "TICKET" also match.
            if(pair.getKey().toString().toLowerCase().equals("ticket")){
                //this is a ticket object
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<RouteTicket> jsonAdapter = moshi.adapter(RouteTicket.class);
                try {
                    // Wrapping the value in JSONObject first makes text that is not a JSON object
                    // fail with JSONException before Moshi parses the re-serialised object.
                    RouteTicket newTicket = jsonAdapter.fromJson(new JSONObject(pair.getValue().toString()).toString());
                    Intent intent = new Intent(NOTIFICATION_TICKET_UPDATED);
                    // putExtra accepts the ticket only because RouteTicket is Parcelable or
                    // Serializable; receivers read it back under the key "ticket".
                    intent.putExtra("ticket", newTicket);
                    LocalBroadcastManager.getInstance(TTPApp.getContext()).sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Each entry is removed from the data map once inspected, so the map is empty when the
            // loop ends.
            it.remove();
        }

    }
}
