package com.obleria.downloader;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): starts the app under Robolectric through StartScenario, prints
 * the main screen and writes its PNG. Exits with JUnit's result (Robolectric's main thread keeps
 * the JVM alive otherwise).
 */
public class StartMain {

    /**
     * Runs StartScenario directly and prints the trace of each failure to stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartScenario.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 on any failure, so a calling script can detect it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
