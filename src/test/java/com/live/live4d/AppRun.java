/*
 * Gives each test a fresh app that talks to a local ResultsServer, and supplies the polling loop
 * all tests use. start stops any earlier server, lets its late answers land, and clears the
 * AppState fields a new process would not have. It then builds MainActivity and blocks until the
 * start-up fetch has filled cachedLiveResponse. runUntil moves Robolectric's main looper clock
 * forward while AsyncTask threads do real network work, so both kinds of time must pass.
 */
package com.live.live4d;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ResultsServer;

/**
 * The host's part of a run: starts the results server, points the app at it through the
 * init_cloudurl setting, grants the phone permission and starts MainActivity. The requests run
 * in the background while the main looper's clock is moved on.
 */
public class AppRun {

    /**
     * Kept between runs in one JVM so the next start can stop the previous server.
     */
    public static ResultsServer server;

    public static MainActivity start(boolean disclaimerAccepted) {
        if (server != null) {
            server.stop();
            // Lets the requests of the last run land before their state is dropped below.
            runUntil(() -> false, 300);
        }
        server = ResultsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both settings are in place before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("init_cloudurl", server.url())
                .putString("pref_disclaimerok", disclaimerAccepted ? "1" : "0").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A new process keeps no response or date list from an earlier run.
        AppState.cachedLiveResponse = "";
        AppState.dateList = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20 s of real time for the start-up response without checking the result,
        // then gives follow-up requests another second.
        runUntil(() -> AppState.cachedLiveResponse.length() > 0);
        runUntil(() -> false, 1000);
        return main;
    }

    public static boolean runUntil(BooleanSupplier done) {
        return runUntil(done, 20000);
    }

    /** Moves the main looper on 100 ms at a time until done, for at most realMillis. */
    public static boolean runUntil(BooleanSupplier done, long realMillis) {
        // The limit is wall-clock time. Each pass idles 100 ms of looper time but sleeps only 10
        // ms, so looper time runs far ahead of real time.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // An interrupt ends the wait and reports it as not done.
                return false;
            }
        }
        return false;
    }
}
