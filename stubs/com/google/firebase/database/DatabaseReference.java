// Stand-in for the Firebase Realtime Database's reference to the root: it reads the JSON tree
// at its URL (a file: URL, or the REST API's /.json URL of a server on this machine) and hands
// it to the listener through the main looper, as the real client answers later.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Runnable answer;
        try {
            if (url == null) {
                throw new IllegalStateException("firebase.database.url is not set");
            }
            String json;
            try (InputStream in = new URL(url).openStream()) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            final DataSnapshot snapshot = new DataSnapshot(new JSONObject(json));
            answer = () -> listener.onDataChange(snapshot);
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError(e.toString());
            answer = () -> listener.onCancelled(error);
        }
        new Handler(Looper.getMainLooper()).post(answer);
        return listener;
    }
}
