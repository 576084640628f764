package com.selvolin.cijian.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.CacheDispatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests: the app's network replies arrive on the main looper, which
 * Robolectric only runs when a test idles it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A fresh 11-digit phone number, so tests that share one stub server never collide. */
    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** The lines the stub server has logged so far (requests, SMS codes, feedback, reports, calls). */
    public static List<String> serverLog() {
        try {
            return Files.readAllLines(Paths.get("target/stub/server.log"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Running Volley request queues: each has one cache dispatcher thread. */
    public static long requestQueues() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher && t.isAlive()).count();
    }

    /** The code the stub server last "sent" to the phone for the type: it logs "SMS <phone> <type> <code>". */
    public static String smsCode(String phone, String type) {
        String prefix = "SMS " + phone + " " + type + " ";
        String[] code = new String[1];
        idleUntil(() -> {
            for (String line : serverLog()) {
                if (line.startsWith(prefix)) {
                    code[0] = line.substring(prefix.length()).trim();
                }
            }
            return code[0] != null;
        }, 10000);
        return code[0];
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
