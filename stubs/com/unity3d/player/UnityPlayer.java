package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (Unity is the host and is not rebuilt). It keeps the
 * current activity and records and prints each message sent to Unity's game objects.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String[]> messages = new ArrayList<String[]>();

    /**
     * Unity calls the named method; this stub only records it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] { gameObject, method, message });
        }
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
    }

    /**
     * The messages received so far, each as {gameObject, method, message}.
     */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<String[]>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
