/*
 * Stand-in for Firebase Analytics: only the type, which the app declares a field of. Nothing is
 * recorded.
 */
package com.google.firebase.analytics;

public class FirebaseAnalytics {
}
