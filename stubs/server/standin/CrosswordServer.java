/*
 * Stand-in for the three crossword servers that the app calls (xwordserver.example,
 * crossword-cloud.example and crosswords.example), which can't be had here. It listens on a
 * loopback port as the http proxy that the app's JVM is pointed at (http.proxyHost and
 * http.proxyPort), and answers what the app reads: crossword lists and crosswords from a data
 * file, words from a word list, and cloud accounts and saved answers kept in memory.
 *
 * Run: java stubs/server/standin/CrosswordServer.java [port] [crosswords file] [words file]
 * A crosswords line is "num:type:size--;--blackBlocks--;--numBlocks--;--acrossClues--;--downClues".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's HTTP requests, which arrive at a loopback port as a proxy, by switching on
 * host plus path. Crossword lists and crosswords come from the data file, keyed by the text before
 * the first "--;--". Word matches come from the word list, with each "_" matching one character.
 * Both are returned AES-encrypted in Base64 after "OK". Accounts and saved answers live only in
 * in-memory maps, so they are lost when the server stops, and an unknown path gets a 404.
 */
public class CrosswordServer {

    private static final String[] KEYS = {"PLACEHOLDER_KEY0", "PLACEHOLDER_KEY1"};

    private final Map<String, String> crosswords = new LinkedHashMap<>();
    private final List<String> words;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> saved = new ConcurrentHashMap<>();

    private CrosswordServer(Path crosswordFile, Path wordFile) throws IOException {
        for (String line : Files.readAllLines(crosswordFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                crosswords.put(line.substring(0, line.indexOf("--;--")), line);
            }
        }
        words = Files.readAllLines(wordFile, StandardCharsets.UTF_8).stream()
                .map(String::trim).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    /** Starts the stand-in on the given loopback port (0 for any free one). */
    public static HttpServer start(int port, Path crosswordFile, Path wordFile) throws IOException {
        CrosswordServer standIn = new CrosswordServer(crosswordFile, wordFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path crosswordFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/crosswords.txt");
        Path wordFile = Paths.get(args.length > 2 ? args[2] : "stubs/server/words.txt");
        HttpServer server = start(port, crosswordFile, wordFile);
        System.out.println("Crossword servers' stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // as a proxy, it is asked for absolute URIs; asked directly, the Host header names the server
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String reply = answer(host + uri.getPath(), parseQuery(uri.getRawQuery()));
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String hostAndPath, Map<String, String> q) {
        String user = q.getOrDefault("user_name", "");
        String password = q.getOrDefault("user_pwd", "");
        boolean signedIn = !user.isEmpty() && password.equals(accounts.get(user));
        switch (hostAndPath) {
            case "xwordserver.example/xword/getNewList.php":
                return "OK" + encrypt(String.join(" ", crosswords.keySet()), 1);
            case "xwordserver.example/xword/getCWData.php":
                String index = q.getOrDefault("index", "");
                for (Map.Entry<String, String> entry : crosswords.entrySet()) {
                    if (entry.getKey().split(":")[0].equals(index)) {
                        return "OK" + encrypt(index + entry.getValue().substring(entry.getKey().length()), 1);
                    }
                }
                return "KO";
            case "crossword-cloud.example/xwords/createAppAccount.php":
                return accounts.putIfAbsent(user, password) == null ? "OK" : "KOThat user ID is already taken.";
            case "crossword-cloud.example/xwords/checkAppAccount.php":
                return signedIn ? "OK" : "KOThe user ID or password is wrong.";
            case "crosswords.example/xwords/saveAppData.php":
                if (!signedIn) {
                    return "KOThe user ID or password is wrong.";
                }
                saved.put(user + "\n" + q.get("cw_id"), q.getOrDefault("cw_data", ""));
                return "OK";
            case "crosswords.example/xwords/loadAppData.php":
                String data = signedIn ? saved.get(user + "\n" + q.get("cw_id")) : null;
                return data == null ? "KO" : "OK" + data;
            case "crosswords.example/solver/getWordList.php":
                String pattern = q.getOrDefault("word", "").toLowerCase().replace('_', '.');
                String matches = words.stream().filter(w -> w.matches(pattern)).collect(Collectors.joining(" "));
                return matches.isEmpty() ? "OK" : "OK" + encrypt(matches, 0);
            default:
                return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
                }
            }
        }
        return q;
    }

    /** Encrypts as the app's AesDecryptor reads: AES/ECB/NoPadding, padded with spaces, in Base64. */
    static String encrypt(String text, int keyNum) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEYS[keyNum].getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
