/*
 * Starts the app under Robolectric and follows its startup chain. Without a listam.server
 * property, it first starts a StubServer on a free port and points both server properties at it.
 * It then builds the launcher activity, waits for whatever activity that one starts, and builds
 * each next activity in turn. Finally it prints the visible view tree of the last activity
 * reached.
 */
package com.fensaro.listam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The README's start command (excluded from the normal test run):
 *   mvn -q test -Dtest=Launcher [-Dlistam.server=http://host:port/api/ -Dlistam.message=http://host:port/sms/]
 * Without listam.server it starts the stand-in server (stubs/server) in this JVM first. It then
 * launches the manifest's launcher activity, follows each activity that the app starts, and
 * prints the last screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // A server given on the command line wins. Port 0 lets the OS pick a free port, and both
        // properties are set before the first activity is built.
        if (System.getProperty("listam.server") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("listam.server", server.apiUrl());
            System.setProperty("listam.message", server.smsUrl());
        }
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = null;
        // The loop ends when an activity starts nothing within its wait, which leaves intent null,
        // or when it starts an intent with no explicit component.
        while (intent != null && intent.getComponent() != null) {
            System.out.println("starting " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // Each activity gets about three seconds. The main looper is drained and the thread
            // sleeps 20 ms between polls, so posted work can start the next activity.
            long end = System.currentTimeMillis() + 3000;
            while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // Needs at least one activity to have been built.
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        // INVISIBLE and GONE views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Views without an id report View.NO_ID (-1), so they print with no #name.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        // Each level adds two spaces, so a grandchild of the decor view prints four spaces in.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
