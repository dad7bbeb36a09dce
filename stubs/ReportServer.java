// Stand-in for the report server that PlatformUtil.uploadSarif posts to, which can't be had here.
// Start: java stubs/ReportServer.java <port> [token]
package stubs;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class ReportServer {
    /** Fields of each report received, by name; ISO-8859-1 keeps the file's bytes. */
    public static final List<Map<String, String>> reports = new Vector<>();

    public static HttpServer start(int port, String token) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/vulnerabilities/report/sarif", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            Map<String, String> parts = new HashMap<>();
            String boundary = String.valueOf(headers.getFirst("Content-Type"))
                    .replaceAll(".*boundary=\"?([^\";]+).*", "--$1");
            Pattern field = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote(boundary))) {
                Matcher name = field.matcher(part);
                if (name.find()) {
                    parts.put(name.group(1), part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2));
                }
            }
            List<String> missing = new ArrayList<>(List.of("file", "projectId", "agentId", "tool"));
            missing.removeAll(parts.keySet());
            int code = 200;
            String reply;
            if (token != null && !("Bearer " + token).equals(headers.getFirst("Authorization"))) {
                code = 401;
                reply = "Missing or wrong token";
            } else if (!missing.isEmpty()) {
                code = 400;
                reply = "Missing fields: " + missing;
            } else {
                reports.add(parts);
                reply = "Received " + parts.get("file").length() + " bytes of " + parts.get("tool") + " from project "
                        + parts.get("projectId") + ", agent " + parts.get("agentId");
            }
            System.out.println(code + " " + reply);
            exchange.sendResponseHeaders(code, reply.length());
            exchange.getResponseBody().write(reply.getBytes(ISO_8859_1));
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Report server listening on 127.0.0.1:" + server.getAddress().getPort());
    }
}
