/*
 * Stand-in for the photo server, for running the app on this machine; not the real server.
 * It serves PhotoApi's upload, POST /photos?guide=... with a multipart body of the parts album,
 * imgFile and caption. Each image is stored under the folder as <id>-<file name>, beside <id>.txt
 * with its album, caption and guide; the answer is the new photo, {"id":<id>}. A request without
 * an image is answered 400.
 *
 * Run it without a build: java stubs/PhotoServer.java [port, 8080] [folder, photos]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoServer {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static Path folder;
    private static final AtomicLong nextId = new AtomicLong(1);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        folder = Files.createDirectories(Paths.get(args.length > 1 ? args[1] : "photos"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/photos", PhotoServer::upload);
        server.start();
        System.out.println("Photo server on http://localhost:" + port + "/, storing in " + folder.toAbsolutePath());
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
            answer(exchange, 400, "{\"error\":\"multipart POST expected\"}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        byte[] image = null;
        String fileName = null;
        // Read as ISO-8859-1, one char a byte, so that the image's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            // Each part's content ends with the CRLF before the next boundary.
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher file = FILE_NAME.matcher(headers);
            if (file.find()) {
                fileName = Paths.get(file.group(1)).getFileName().toString();
                image = content;
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        if (image == null || image.length == 0) {
            answer(exchange, 400, "{\"error\":\"no image\"}");
            return;
        }
        long id = nextId.getAndIncrement();
        String query = exchange.getRequestURI().getQuery();
        String guide = query != null && query.startsWith("guide=") ? query.substring(6) : "";
        Files.write(folder.resolve(id + "-" + fileName), image);
        Files.write(folder.resolve(id + ".txt"), ("album=" + fields.get("album") + "\ncaption=" + fields.get("caption")
                + "\nguide=" + guide + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("Stored photo " + id + ": " + fileName + ", " + image.length + " bytes, album " + fields.get("album"));
        answer(exchange, 200, "{\"id\":" + id + "}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
