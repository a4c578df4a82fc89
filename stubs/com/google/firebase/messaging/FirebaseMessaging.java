// Stand-in for Firebase Messaging's FirebaseMessaging (push service, not rebuilt here): the push
// token is made up once per install (a random UUID, kept in a preferences file of its own) and
// handed over through a Task that completes at once, its listeners told on the main looper.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final String PREFS_FILE = "firebase_messaging_standin";
    private static final String TOKEN_KEY = "token";

    private static FirebaseMessaging instance;

    // The token when there is no application to keep it in.
    private String fallbackToken;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(installToken());
    }

    private synchronized String installToken() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            if (fallbackToken == null) {
                fallbackToken = newToken();
            }
            return fallbackToken;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }

    private static String newToken() {
        return "standin-" + UUID.randomUUID().toString();
    }
}
