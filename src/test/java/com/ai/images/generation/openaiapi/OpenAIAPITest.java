/*
 * Runs a local HttpServer on a loopback port and points OpenAIAPI at it through the
 * openai.api.base system property. The handler stores the last request's path and body in fields
 * and answers "{}". The test calls getEditImages and getVariations, and after each call returns it
 * checks the multipart parts in the captured body.
 */
package com.ai.images.generation.openaiapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * What the edits and variations requests carry, as a server sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAIAPITest {

    private HttpServer server;
    private String path;
    private String body;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port, which is read back at 663 to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to exactly one char, so binary PNG bytes survive in the
            // string and can be turned back into the original bytes at 680.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The declared length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("openai.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void close() {
        server.stop(0);
    }

    @Test
    public void editsCarryImageAndPromptVariationsOnlyTheImage() {
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        new OpenAIAPI().getEditImages("a wave", mask);
        assertEquals("/v1/images/edits", path);
        assertTrue(body.contains("name=\"image\"; filename=\"image.png\"\r\nContent-Type: image/png"));
        assertTrue(body.contains("name=\"prompt\"\r\nContent-Type: text/plain\r\n\r\na wave\r\n"));
        new OpenAIAPI().getEditImages("une vague à Sète", mask);
        // Re-encoding to the raw bytes and decoding them as UTF-8 checks that the accented prompt
        // was sent as UTF-8.
        assertTrue(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).contains("\r\n\r\nune vague à Sète\r\n"));

        new OpenAIAPI().getVariations("a wave", mask);
        assertEquals("/v1/images/variations", path);
        assertTrue(body.contains("name=\"image\"; filename=\"image.png\""));
        // A variations request carries only the image part: no prompt part exists, and the prompt
        // text appears nowhere in the body.
        assertFalse(body.contains("name=\"prompt\""));
        assertFalse(body.contains("a wave"));
    }
}
