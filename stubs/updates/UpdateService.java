// Stand-in for the plug-in update service (not part of the plug-in jar): answers GET ?resource=<id>
// with that resource's latest version as one line of text, or 404 for a resource it doesn't know.
package updates;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateService {
    /** Starts the service on this machine's loopback; port 0 picks a free one. */
    public static HttpServer start(int port, Map<String, String> versions) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String version = query != null && query.startsWith("resource=") ? versions.get(query.substring(9)) : null;
            byte[] body = version == null ? new byte[0] : version.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Arguments: the port, then resource=version pairs, such as "8080 55991=2.0". */
    public static void main(String[] args) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) versions.put(args[i].split("=", 2)[0], args[i].split("=", 2)[1]);
        int port = start(Integer.parseInt(args[0]), versions).getAddress().getPort();
        System.out.println("Update service on http://localhost:" + port + "/?resource=");
    }
}
