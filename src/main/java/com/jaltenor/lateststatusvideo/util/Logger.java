/*
 * Logging entry point; log takes a message but its body is empty, so calls have no effect.
 */
package com.jaltenor.lateststatusvideo.util;

public class Logger {
    public static void log(String type) {
    }
}
