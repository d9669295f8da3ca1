/*
 * Stand-in for Crashlytics. A crash-reporting service is not rebuilt here: this kit records and
 * sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
