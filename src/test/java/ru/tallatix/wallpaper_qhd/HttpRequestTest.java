package ru.tallatix.wallpaper_qhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.w3c.dom.Document;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.tallatix.wallpaper_qhd.struct.str_http_params;
import ru.tallatix.wallpaper_qhd.struct.str_http_response;
import ru.tallatix.wallpaper_qhd.util.HttpRequest;

/**
 * HttpRequest against servers on this machine: the stub server over https, and plain local ones.
 */
public class HttpRequestTest extends AppTest {

    @Test
    public void getReturnsTheCodeAndBodyOrCodeZeroWithoutAnAnswer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "4");
        params.put("type", "0");
        // The parameters travel as the query string, and the stub server answers this page with an
        // empty item list.
        str_http_response page = new HttpRequest().GET(server.getUrl() + "photos", params);
        assertEquals(200, page.getCode());
        assertEquals("{\"response\":0,\"items\":[]}", page.getBody());

        str_http_response missing = new HttpRequest().GET(server.getUrl() + "nothing", null);
        // A 404 keeps its real code and gives an empty body rather than failing.
        assertEquals(404, missing.getCode());
        assertEquals("", missing.getBody());

        String url = server.getUrl();
        server.stop();
        // After the server stops, the same base URL gets no answer, reported as code 0.
        assertEquals(0, new HttpRequest().GET(url + "apps", null).getCode());
    }

    @Test
    public void postSendsTheWholeMultipartBodyAndReportsProgress() throws Exception {
        byte[] file = new byte[4500];
        // Uses i % 251, so the 4500 bytes cycle through the values 0 to 250 and any lost, doubled
        // or reordered chunk changes the body.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i % 251);
        // A one-slot array, because the handler lambda cannot assign a local variable.
        byte[][] received = new byte[1][];
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/upload", exchange -> {
            received[0] = exchange.getRequestBody().readAllBytes();
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ok);
            }
        });
        local.start();
        try {
            ArrayList<str_http_params> params = new ArrayList<>();
            params.add(new str_http_params("title", "sea & sky"));
            params.add(new str_http_params("photo", file, str_http_params.CONTENT_TYPE_IMAGE));
            List<Integer> progress = new ArrayList<>();
            str_http_response response = new HttpRequest().POST("http://127.0.0.1:" + local.getAddress().getPort() + "/upload", params,
                    (sent, all) -> {
                        assertEquals(file.length, all);
                        progress.add(sent);
                    });
            assertEquals(200, response.getCode());
            assertEquals("ok", response.getBody());
            // With 4500 bytes this means the file is written in chunks of 2000, reported after
            // each, and a last chunk of 500 reaches the total.
            assertEquals(Arrays.asList(2000, 4000, 4500), progress);

            // ISO-8859-1 maps each byte to exactly one char, so the binary part can be compared as
            // text.
            String body = new String(received[0], StandardCharsets.ISO_8859_1);
            // Text fields are URL-encoded inside the multipart body: the space becomes + and &
            // becomes %26.
            assertTrue(body.contains("name=\"title\"\r\n\r\nsea+%26+sky\r\n"));
            // The file part carries the image content type and the raw bytes unchanged, followed
            // by CRLF.
            assertTrue(body.contains("Content-Type: image/jpeg\r\n\r\n" + new String(file, StandardCharsets.ISO_8859_1) + "\r\n"));
            assertTrue(body.endsWith("--PHUUTIILNO--\r\n"));
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void aBodyCutOffMidwayIsNoAnswer() throws Exception {
        HttpHandler cut = exchange -> {
            // A length of 0 makes HttpServer send a chunked body; the handler writes half a JSON
            // document, flushes it and throws, so the connection drops mid-body.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"response\":0,\"items\":[".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        };
        server.createContext("/cut", cut);
        str_http_response get = new HttpRequest().GET(server.getUrl() + "cut", null);
        // A 200 status followed by a broken body still counts as no answer, with code 0 and no
        // partial text.
        assertEquals(0, get.getCode());
        assertEquals("", get.getBody());

        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/cut", cut);
        local.start();
        try {
            // The same handler on a plain local server checks POST, with no parameters and no
            // progress listener.
            str_http_response post = new HttpRequest().POST("http://127.0.0.1:" + local.getAddress().getPort() + "/cut", new ArrayList<>(), null);
            assertEquals(0, post.getCode());
            assertEquals("", post.getBody());
        } finally {
            local.stop(0);
        }
    }

    @Test
    public void getDocumentParsesXmlAndRetriesAFailedTry() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        AtomicInteger dtdReads = new AtomicInteger();
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/feed.dtd", exchange -> {
            dtdReads.incrementAndGet();
            // A length of -1 sends no body, so a read of the DTD would still be counted here.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        local.createContext("/feed", exchange -> {
            String doctype = "<!DOCTYPE feed SYSTEM \"http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/feed.dtd\">";
            // The first try returns unclosed XML that cannot be parsed; later tries return a valid
            // feed with a DOCTYPE naming the local DTD, with the request's query string as item
            // text.
            String xml = tries.incrementAndGet() == 1 ? "<feed><item>" : doctype + "<feed><item>" + exchange.getRequestURI().getQuery() + "</item></feed>";
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        local.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("q", "sea");
            // The last argument allows one retry, so the failed first try is followed by a second
            // request that succeeds.
            Document document = new HttpRequest().GET_DOCUMENT("http://127.0.0.1:" + local.getAddress().getPort() + "/feed", params, 1);
            assertEquals("q=sea", document.getElementsByTagName("item").item(0).getTextContent());
            assertEquals(2, tries.get());
            // The feed's external DTD is not fetched.
            assertEquals(0, dtdReads.get());
        } finally {
            local.stop(0);
        }
    }
}
