/*
 * Replacement for the app's own API and image server, which can't be had here. An HTTPS server on
 * this machine (self-signed key from the build's keystore) that serves the protocol util.Api speaks
 * from stubs/server/data.json: real paging, type filters, collections, explore topics, search by
 * words and apps, plus the photo files, drawn as solid-colour JPEGs.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All data is read once in the constructor and only read afterwards; each request reaches handle,
 * which answers JSON for the API paths and generated JPEGs for paths under /images/.
 */
public class StubServer {

    /**
     * Items per page for /photos, /collections and /explore/photos: page n holds indexes n*10 to
     * n*10+9.
     */
    public static final int PAGE_SIZE = 10;

    private final HttpsServer server;
    private final List<JsonObject> photosNewest = new ArrayList<>();
    /**
     * The same photos shuffled with the fixed seed 1, so the random order, and with it each page,
     * is the same on every run and every request.
     */
    private final List<JsonObject> photosRandom;
    private final List<JsonObject> collections = new ArrayList<>();
    private final List<JsonObject> explore = new ArrayList<>();
    private final JsonArray apps;

    /**
     * Serves on 127.0.0.1 at the given port (0 picks a free one) with the key of the PKCS12 keystore
     * named by the system property server.keystore.
     */
    public StubServer(int port) throws Exception {
        JsonObject data;
        // The path is relative to the working folder, so the server has to be started from the
        // folder that holds stubs/.
        try (Reader reader = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        data.getAsJsonArray("photos").forEach(p -> photosNewest.add(p.getAsJsonObject()));
        photosNewest.sort(Comparator.comparing((JsonObject p) -> p.get("created_at").getAsString()).reversed());
        photosRandom = new ArrayList<>(photosNewest);
        Collections.shuffle(photosRandom, new Random(1));
        data.getAsJsonArray("collections").forEach(c -> collections.add(c.getAsJsonObject()));
        collections.sort(Comparator.comparing((JsonObject c) -> c.get("published_at").getAsString()).reversed());
        data.getAsJsonArray("explore").forEach(e -> explore.add(e.getAsJsonObject()));
        apps = data.getAsJsonArray("apps");

        // One password opens both the keystore and its key, since kmf.init needs it again.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/test-keys/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // This context catches every path; HttpServer picks the longest matching context path, so
        // one added later through createContext takes its requests.
        server.createContext("/", this::handle);
        // No executor is set, so requests are handled one at a time on the thread start creates.
        server.start();
    }

    public String getUrl() {
        // Reads the bound port, so after new StubServer(0) the URL carries the port the system
        // chose.
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves one more path, with a handler of the caller's own.
     */
    public void createContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // Links in the answer are built from the Host header, so they point back at the host
            // and port the client used.
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            // Image paths skip the JSON envelope; an unknown photo id throws, which the catch
            // below turns into a 400.
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/jpeg", image(path));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("response", 0);
            switch (path) {
                case "/photos": {
                    // Type 2 is the shuffled order, 1 the curated photos newest first, any other
                    // number all photos newest first; a missing type throws and answers 400.
                    int type = Integer.parseInt(query.get("type"));
                    List<JsonObject> list = type == 2 ? photosRandom
                            : type == 1 ? filter(photosNewest, p -> p.get("curated").getAsBoolean()) : photosNewest;
                    answer.add("items", photos(page(list, query), base));
                    break;
                }
                case "/collections": {
                    // Type 1 keeps collections whose curated field is the string 1, type 2 those
                    // whose featured field is, any other value keeps all of them.
                    String flag = query.get("type").equals("1") ? "curated" : query.get("type").equals("2") ? "featured" : null;
                    List<JsonObject> list = flag == null ? collections : filter(collections, c -> c.get(flag).getAsString().equals("1"));
                    JsonArray items = new JsonArray();
                    for (JsonObject c : page(list, query)) {
                        JsonObject out = c.deepCopy();
                        // The id list is taken off the copy and replaced by its count and a cover,
                        // the first listed photo; a collection with no photos throws here and
                        // answers 400.
                        JsonArray ids = (JsonArray) out.remove("photos");
                        out.addProperty("total_photos", ids.size());
                        out.addProperty("image", base + "images/" + ids.get(0).getAsInt() + ".jpg");
                        out.addProperty("user_medium", avatar(base, c.get("user_name").getAsString()));
                        items.add(out);
                    }
                    answer.add("items", items);
                    break;
                }
                case "/collection": {
                    // An unknown id throws on get(0) and answers 400; the photos come newest first
                    // whatever order the collection lists them in, and are not paged.
                    JsonArray ids = filter(collections, c -> c.get("id").getAsString().equals(query.get("id"))).get(0).getAsJsonArray("photos");
                    answer.add("items", photos(filter(photosNewest, p -> ids.contains(p.get("id"))), base));
                    break;
                }
                case "/explore": {
                    String search = query.get("search");
                    // With a search, the topics kept share at least one word with it, except the
                    // topic whose search text equals the query: for night city, a topic city
                    // lights stays and night city itself goes.
                    List<JsonObject> list = search == null ? explore
                            : filter(explore, e -> !e.get("search").getAsString().equals(search)
                            && !Collections.disjoint(words(e.get("search")), words(search)));
                    JsonArray items = new JsonArray();
                    for (JsonObject e : list) {
                        JsonObject out = e.deepCopy();
                        out.addProperty("image", base + "images/explore/" + e.get("id").getAsInt() + ".jpg");
                        items.add(out);
                    }
                    answer.add("items", items);
                    break;
                }
                case "/explore/photos": {
                    List<String> search = words(query.get("search"));
                    // A photo matches when any of its words is one of the query's words; the
                    // result is paged like /photos.
                    List<JsonObject> list = filter(photosNewest, p -> !Collections.disjoint(words(p.get("words")), search));
                    answer.add("items", photos(page(list, query), base));
                    break;
                }
                case "/apps": {
                    JsonArray list = new JsonArray();
                    for (JsonElement a : apps) {
                        JsonObject out = a.getAsJsonObject().deepCopy();
                        // Spaces in the app name become underscores, so My App gets
                        // images/app/My_App.jpg.
                        out.addProperty("image", base + "images/app/" + out.get("name").getAsString().replace(' ', '_') + ".jpg");
                        list.add(out);
                    }
                    answer.add("apps", list);
                    break;
                }
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        // Splits before decoding, so an encoded & or = inside a value survives:
        // search=red%20car&page=1 gives search red car and page 1. A key without = gets an empty
        // value; a repeated key keeps its last.
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    /**
     * Page P of the list, PAGE_SIZE items each; a page past the end is empty.
     */
    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> query) {
        // With 25 items, page 2 covers indexes 20 to 24; a missing page throws, and a negative one
        // makes subList throw, both answering 400.
        int from = Math.min(list.size(), Integer.parseInt(query.get("page")) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static List<String> words(JsonElement element) {
        // Array entries are used as given, without lowercasing; any other element is split as
        // text.
        return element.isJsonArray()
                ? Arrays.asList(new Gson().fromJson(element, String[].class))
                : words(element.getAsString());
    }

    private static List<String> words(String text) {
        // Lowercases, trims and splits on runs of spaces and commas: " Red, car " gives red and
        // car; an empty text gives one empty word.
        return Arrays.asList(text.toLowerCase().trim().split("[\\s,]+"));
    }

    private static String avatar(String base, String user) {
        return base + "images/avatar/" + user.replace(' ', '_') + ".jpg";
    }

    private static JsonArray photos(List<JsonObject> list, String base) {
        JsonArray items = new JsonArray();
        for (JsonObject p : list) {
            JsonObject out = p.deepCopy();
            out.addProperty("raw", base + "images/" + p.get("id").getAsInt() + ".jpg");
            out.addProperty("user_medium", avatar(base, p.get("user_name").getAsString()));
            items.add(out);
        }
        return items;
    }

    /**
     * A photo file is its own colour at a twentieth of its size; any other image gets a colour
     * from its name.
     */
    private byte[] image(String path) throws IOException {
        // Drops the folders and every .jpg in the last segment, so /images/avatar/user_1.jpg gives
        // user_1.
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
        // Only files straight under /images/ with a numeric name are photos; explore, app and
        // avatar images never are.
        boolean isPhoto = path.matches("/images/\\d+\\.jpg");
        List<JsonObject> photo = isPhoto ? filter(photosNewest, p -> p.get("id").getAsString().equals(name)) : List.of();
        if (isPhoto && photo.isEmpty()) throw new IllegalArgumentException("no photo " + name);
        // A 4000 by 3000 photo gives a 200 by 150 image; a side under 20 pixels gives 0, which
        // BufferedImage rejects, answering 400.
        int width = photo.isEmpty() ? 64 : photo.get(0).get("width").getAsInt() / 20;
        int height = photo.isEmpty() ? 64 : photo.get(0).get("height").getAsInt() / 20;
        // A name always maps to the same colour, taken from the low 24 bits of its hash; photo
        // colours are strings Color.decode reads, such as #336699.
        Color color = photo.isEmpty() ? new Color(name.hashCode() & 0xFFFFFF) : Color.decode(photo.get(0).get("color").getAsString());
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact body length is sent; by HttpExchange's rules a length of 0 would select
        // chunked mode instead.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Runs the server alone: java stubs.server.StubServer [port], 8443 by default.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Serving " + server.getUrl());
    }
}
