/*
 * Mutable static settings for the cloud server; any code may reassign them, and every reader sees
 * the current value.
 */
package com.brivaza.android.sdk.config;

/**
 * Settings for the cloud data server. defaultHost is used when no "Host" is stored in the
 * preferences; clientKey is sent with the server time request.
 */
public class ApiConstants {

	public static String defaultHost = "127.0.0.1";

	public static String clientKey;
}
