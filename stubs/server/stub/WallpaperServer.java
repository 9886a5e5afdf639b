// Stand-in for the wallpaper server, which can't be had here: serves the pictures under a folder and
// their list as the app reads it. Compiled with the tests, not into the app; tests and StartApp start it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.stream.Stream;

public final class WallpaperServer {

    public static HttpServer start(int port, Path dir) throws IOException {
        Path root = dir.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            if (path.equals("/items")) {
                send(exchange, 200, list(root, server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
            } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    /** One item a file, ids from 1 in path order, the category its folder's name. */
    private static String list(Path root, int port) throws IOException {
        StringBuilder xml = new StringBuilder("<items>\n");
        try (Stream<Path> walk = Files.walk(root)) {
            Iterator<Path> files = walk.filter(Files::isRegularFile).sorted().iterator();
            for (int id = 1; files.hasNext(); id++) {
                Path file = files.next();
                String url = "http://localhost:" + port + "/" + root.toUri().relativize(file.toUri()).getRawPath();
                xml.append("<item id=\"" + id + "\" category=\"" + escape(file.getParent().getFileName()) + "\" url=\"" + escape(url) + "\">"
                        + escape(file.getFileName().toString().replaceFirst("\\.[^.]*$", "")) + "</item>\n");
            }
        }
        return xml.append("</items>\n").toString();
    }

    private static String escape(Object text) {
        return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
