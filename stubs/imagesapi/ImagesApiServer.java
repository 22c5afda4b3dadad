/*
 * Stand-in for the OpenAI images API (api.openai.com/v1/images/...), a server this machine can't
 * reach, with an image model no served package has: a small HTTP server on 127.0.0.1 that answers
 * the three endpoints OpenAIAPI calls, with plain pictures made from the request. Generations are
 * a solid colour derived from the prompt; edits fill the uploaded image's transparent pixels with
 * the prompt's colour; variations mirror the uploaded image. The app reaches it through the system
 * property openai.api.base.
 */
package imagesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImagesApiServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private ImagesApiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static ImagesApiServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ImagesApiServer api = new ImagesApiServer(http);
        http.createContext("/v1/images/", api::handle);
        http.createContext("/files/", api::serveFile);
        http.start();
        return api;
    }

    /** The base URL, for the system property openai.api.base. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** About the time the remote service takes to answer: clients see the request in flight. */
    private static final long ANSWER_MILLIS = 1000;

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(ANSWER_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token passes here, whereas OpenAI answers 401 to a key it does
            // not recognise.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                throw new ApiError(401, "You didn't provide an API key.");
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, "Use POST.");
            }
            String endpoint = exchange.getRequestURI().getPath().substring("/v1/images/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            byte[] image = null;
            if (endpoint.equals("generations")) {
                // Only flat string and number fields are read, and of those only prompt, size, n
                // and response_format have any effect. OpenAI also honours model and its other
                // options.
                fields = parseJson(new String(body, StandardCharsets.UTF_8));
            } else if (endpoint.equals("edits") || endpoint.equals("variations")) {
                // A mask part is stored as a text field and never used, so edits follow only the
                // image's own transparency. OpenAI uses a supplied mask to choose the area it
                // edits.
                image = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, fields);
                if (image == null) {
                    throw new ApiError(400, "'image' is a required property");
                }
            } else {
                throw new ApiError(404, "Unknown endpoint " + endpoint);
            }
            String prompt = fields.get("prompt");
            if (!endpoint.equals("variations") && (prompt == null || prompt.isEmpty())) {
                throw new ApiError(400, "'prompt' is a required property");
            }
            // Any size written as digits x digits is drawn as given, whereas OpenAI accepts only
            // the sizes its model lists, as the error message below names.
            int[] size = parseSize(fields.getOrDefault("size", "1024x1024"));
            // n has no bounds here, so 0 or less gives an empty data list, whereas OpenAI rejects
            // n below 1 and caps it per model. A non-numeric n ends in the generic 400 below.
            int n = Integer.parseInt(fields.getOrDefault("n", "1"));
            BufferedImage source = null;
            if (image != null) {
                // Any format ImageIO can read is accepted at any shape and size, whereas OpenAI
                // limits the format, shape and file size of uploaded images.
                source = ImageIO.read(new ByteArrayInputStream(image));
                if (source == null) {
                    throw new ApiError(400, "Invalid input image - format must be in ['RGBA', 'L', 'LA'], got unknown.");
                }
            }
            boolean asUrl = "url".equals(fields.getOrDefault("response_format", "url"));
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < n; i++) {
                byte[] png = png(picture(endpoint, prompt, source, size[0], size[1]));
                if (data.length() > 0) {
                    data.append(',');
                }
                if (asUrl) {
                    String name = UUID.randomUUID() + ".png";
                    // Files stay in memory until the server stops, whereas OpenAI's image URLs
                    // expire after an hour.
                    files.put(name, png);
                    data.append("{\"url\": \"").append(baseUrl()).append("/files/").append(name).append("\"}");
                } else {
                    data.append("{\"b64_json\": \"").append(Base64.getEncoder().encodeToString(png)).append("\"}");
                }
            }
            send(exchange, 200, "{\"created\": " + System.currentTimeMillis() / 1000 + ", \"data\": [" + data + "]}");
        } catch (ApiError e) {
            send(exchange, e.status, "{\"error\": {\"message\": \"" + e.getMessage().replace("\"", "'") + "\"}}");
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\": {\"message\": \"Invalid request\"}}");
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] png = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (png == null) {
            send(exchange, 404, "{\"error\": {\"message\": \"Not found\"}}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static BufferedImage picture(String endpoint, String prompt, BufferedImage source, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        if (source == null) {
            g.setColor(promptColor(prompt));
            g.fillRect(0, 0, width, height);
        } else if (endpoint.equals("variations")) {
            g.drawImage(source, width, 0, -width, height, null);
        } else {
            g.setColor(promptColor(prompt));
            g.fillRect(0, 0, width, height);
            g.drawImage(source, 0, 0, width, height, null);
        }
        g.dispose();
        return result;
    }

    /** A colour derived from the prompt text: another prompt, another colour. */
    public static Color promptColor(String prompt) {
        return new Color(prompt.hashCode() & 0xFFFFFF);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int[] parseSize(String size) throws ApiError {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(size);
        if (!m.matches()) {
            throw new ApiError(400, size + " is not one of ['256x256', '512x512', '1024x1024']");
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** The top-level string and number fields of a flat JSON object. */
    private static Map<String, String> parseJson(String json) throws ApiError {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(3) != null ? unescape(m.group(3)) : m.group(4));
        }
        if (fields.isEmpty()) {
            throw new ApiError(400, "We could not parse the JSON body of your request.");
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    /** Puts the text parts into fields and returns the bytes of the "image" part. */
    private static byte[] parseMultipart(String contentType, byte[] body, Map<String, String> fields) throws ApiError {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new ApiError(400, "Expected multipart/form-data with a boundary.");
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] image = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                throw new ApiError(400, "Malformed multipart body.");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (name.group(1).equals("image")) {
                    image = content;
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return image;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
