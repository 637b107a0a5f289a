/*
 * Stand-in for Firebase Cloud Messaging: keeps the topics subscribed to in memory, one instance
 * per process. getTopics is the stand-in's own, for reading them back.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** A copy of the topics subscribed to so far. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
