// Stand-in for Crashlytics (no crash service exists here).
package com.crashlytics.android;

/**
 * Empty here; the real Crashlytics is a Fabric kit with logging methods.
 */
public class Crashlytics {
}
