/*
 * Answers every request from one handler on the server's own thread, which counts it, picks the
 * answer of the matching prefix or a 404 with an empty body, and sends it. Tests register answers
 * with chained answer calls before building URLs with url; waitFor has nothing to do with the
 * server and only runs the main looper.
 */
package com.Pelnerex.Aprilfool.Design;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The tests' own HTTP server on 127.0.0.1: each path prefix gets a fixed status and body, and the
 * requests are counted. Also waits for the app's background work.
 */
class TestServer implements AutoCloseable {
    /**
     * Atomic because the handler's thread increments it while the test thread reads it.
     */
    final AtomicInteger requests = new AtomicInteger();
    private final Map<String, Object[]> answers = new LinkedHashMap<>();
    private final HttpServer server;

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            Object[] answer = {404, new byte[0]};
            // The loop does not stop at the first match, so among several matching prefixes the
            // one put last wins: with "/" then "/a", a request for "/a/b" gets the "/a" answer.
            for (Map.Entry<String, Object[]> e : answers.entrySet()) {
                if (exchange.getRequestURI().getPath().startsWith(e.getKey())) {
                    answer = e.getValue();
                }
            }
            byte[] body = (byte[]) answer[1];
            // A length of 0, as for the empty 404 body, makes HttpServer send a chunked body of
            // any length, which here ends empty.
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    TestServer answer(String prefix, int status, String body) {
        return answer(prefix, status, body.getBytes(StandardCharsets.UTF_8));
    }

    TestServer answer(String prefix, int status, byte[] body) {
        // put replaces an earlier answer for the same prefix but keeps that prefix's place in the
        // order.
        answers.put(prefix, new Object[]{status, body});
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 black RGB image encoded by ImageIO, giving real JPEG bytes to serve.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    // Runs the main looper until done holds (10 s at most), while background tasks go on.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The sleep gives background threads time to post, and idle runs what they posted before
        // done is tested again.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs whatever was posted by the time done held or the rounds ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
