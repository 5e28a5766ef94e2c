// Stand-in for the app's config host and the ElbeLor server: one small HTTP server on localhost.
// GET serves the files of a folder (stubs/www: the ad-config XML and the SDK's placement settings);
// POST prints the path and the form it got, one line, and answers OK.
// Runs by itself (java stubs/StubServer.java [port]) or in-process (StubServer.start).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class StubServer implements HttpHandler {
    public static final int PORT = 8765;

    /** Every POST line printed, in order, for whoever started the server in-process. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final File root;

    private StubServer(File root) {
        this.root = root;
    }

    /** Serves the files under root on localhost:port until the process ends. */
    public static StubServer start(int port, File root) throws IOException {
        StubServer stub = new StubServer(root);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub);
        server.start();
        return stub;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String line = "POST " + path + " " + new String(readAll(exchange.getRequestBody()), "UTF-8");
            System.out.println(line);
            received.add(line);
            answer = "OK".getBytes("UTF-8");
        } else {
            File file = new File(root, path);
            if (!path.contains("..") && file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                answer = "Not found".getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, new File("stubs/www"));
        System.out.println("StubServer on http://localhost:" + port + "/ serving stubs/www");
    }
}
