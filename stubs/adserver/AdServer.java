// Stand-in for the Adolf ad server, an ad service that is not rebuilt: a small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver) on a free port, serving a folder. For /load/TYPE?... it answers the
// VAST in the folder's TYPE/vast.xml with its own address put in for {server}, or a VAST with no Ad (no fill)
// when there is none; any other path is a file of the folder (404 when missing), or, under /track/, a
// tracker (204). Every request it gets is printed and kept, in order, in `requests`.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer
{
    public static final String NO_FILL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"/>";

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File folder;
    private final HttpServer server;

    public AdServer(File _folder) throws IOException
    {
        // Each answer at once, not held back until the client acknowledges its headers (40 ms a file)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        folder = _folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's base address, ending in "/": the ad server's base for SetConfigUrl. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange _exchange) throws IOException
    {
        String _path = _exchange.getRequestURI().getPath();
        String _request = _exchange.getRequestMethod() + " " + _exchange.getRequestURI();
        byte[] _body = _exchange.getRequestBody().readAllBytes();
        if (_body.length > 0) {
            _request += " " + new String(_body, StandardCharsets.UTF_8);
        }
        requests.add(_request);
        System.out.println("AdServer " + _request);

        int _status = 200;
        byte[] _answer;
        if (_path.startsWith("/load/")) {
            File _vast = new File(folder, _path.substring("/load/".length()) + "/vast.xml");
            String _text = _vast.isFile() ? new String(Files.readAllBytes(_vast.toPath()), StandardCharsets.UTF_8).replace("{server}", url()) : NO_FILL;
            _answer = _text.getBytes(StandardCharsets.UTF_8);
        } else if (new File(folder, _path).isFile()) {
            _answer = Files.readAllBytes(new File(folder, _path).toPath());
        } else {
            _status = _path.startsWith("/track/") ? 204 : 404;
            _answer = new byte[0];
        }
        _exchange.sendResponseHeaders(_status, _answer.length == 0 ? -1 : _answer.length);
        try (OutputStream _output = _exchange.getResponseBody()) {
            _output.write(_answer);
        }
    }
}
