// Stand-in for the online dictionary API's definitions endpoint
// (GET /v4/word.json/{word}/definitions), written for this project's tests and demo runs.
// It serves the definitions in definitions.tsv, a class path resource next to this class,
// and listens on 127.0.0.1 only. Plain JDK, no libraries.
package wordapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DefinitionsServer {
    private static final String PREFIX = "/v4/word.json/";
    private static final String SUFFIX = "/definitions";

    private DefinitionsServer() {
    }

    /** Usage: DefinitionsServer [port]; the port defaults to 8089, 0 picks a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        int actualPort = server.getAddress().getPort();
        System.out.println("http://127.0.0.1:" + actualPort + PREFIX + "{word}" + SUFFIX);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        Map<String, List<String>> definitions = load();
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, definitions);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Map<String, List<String>> definitions)
            throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawWord = path.startsWith(PREFIX) && path.endsWith(SUFFIX)
                && path.length() > PREFIX.length() + SUFFIX.length()
                ? path.substring(PREFIX.length(), path.length() - SUFFIX.length()) : null;
        if (rawWord == null || rawWord.contains("/")) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found\n");
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            exchange.getResponseHeaders().set("Allow", "GET");
            send(exchange, 405, "text/plain; charset=utf-8", "Only GET is supported\n");
            return;
        }
        String word;
        try {
            word = decode(rawWord.replace("+", "%2B")).toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "Malformed word\n");
            return;
        }
        List<String> found = definitions.getOrDefault(word, Collections.emptyList());
        // Only the limit parameter is read from the query, so the api_key that the online API
        // requires and its other options are ignored here.
        int limit = Math.min(found.size(), limit(exchange.getRequestURI().getRawQuery()));
        String body = "[" + String.join(",", found.subList(0, limit)) + "]";
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** The limit query parameter; absent, negative or not a number means no limit. */
    private static int limit(String rawQuery) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && decode(kv[0]).equals("limit")) {
                    try {
                        int n = Integer.parseInt(decode(kv[1]).trim());
                        return n >= 0 ? n : Integer.MAX_VALUE;
                    } catch (IllegalArgumentException e) {
                        return Integer.MAX_VALUE;
                    }
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads definitions.tsv into word (lower case) -> JSON objects, in file order. */
    private static Map<String, List<String>> load() throws IOException {
        InputStream in = DefinitionsServer.class.getResourceAsStream("definitions.tsv");
        if (in == null) {
            throw new IOException("wordapi/definitions.tsv is not on the class path");
        }
        Map<String, List<String>> definitions = new LinkedHashMap<>();
        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // word, partOfSpeech, sourceDictionary, attributionText, text
                String[] f = line.split("\t", 5);
                if (f.length != 5) {
                    throw new IOException("definitions.tsv line " + number
                            + ": expected 5 tab-separated fields, found " + f.length);
                }
                // Each object carries only these five fields, while the online API's definitions
                // carry more, such as a sequence and a score.
                String json = "{\"word\":" + quote(f[0])
                        + ",\"text\":" + quote(f[4])
                        + ",\"partOfSpeech\":" + quote(f[1])
                        + ",\"sourceDictionary\":" + quote(f[2])
                        + ",\"attributionText\":" + quote(f[3]) + "}";
                definitions.computeIfAbsent(f[0].toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                        .add(json);
            }
        }
        return definitions;
    }

    /** A JSON string literal; quotes, backslashes, control and non-ASCII characters escaped. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
