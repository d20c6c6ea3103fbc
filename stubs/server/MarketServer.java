/*
 * Stand-in for the app's server, which can't be had here. An HTTP server on 127.0.0.1 that
 * answers GET /index/app/config?market=M with {"data":{"download_url":…,"need_window":…,
 * "need_banner":…}}, read on each request from a settings file (M.download_url, M.need_window,
 * M.need_banner; see markets.properties), 404 for a market the file does not name, and serves the
 * files of a folder at their paths with their Content-Length.
 *
 * Run: java stubs/server/MarketServer.java <port> <settings file> <files folder>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class MarketServer {

    public static HttpServer start(int port, Path settings, Path files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index/app/config", exchange -> config(exchange, settings));
        server.createContext("/", exchange -> file(exchange, files));
        server.start();
        return server;
    }

    private static void config(HttpExchange exchange, Path settings) throws IOException {
        String market = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("market=")) {
                market = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        Properties markets = new Properties();
        try (Reader in = Files.newBufferedReader(settings)) {
            markets.load(in);
        }
        String url = markets.getProperty(market + ".download_url");
        if (url == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String json = "{\"data\":{\"download_url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"need_window\":" + Boolean.parseBoolean(markets.getProperty(market + ".need_window"))
                + ",\"need_banner\":" + Boolean.parseBoolean(markets.getProperty(market + ".need_banner")) + "}}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, Path files) throws IOException {
        Path root = files.toAbsolutePath().normalize();
        Path path = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(root) || !Files.isRegularFile(path)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(path));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("Listening on http://127.0.0.1:" + args[0] + "/");
    }
}
