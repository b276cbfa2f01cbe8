import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small HTTP server on 127.0.0.1 for the tests. It serves one body at every path; the mode
 * chooses how: "" answers Range requests with 206, "200" never resumes, "nolength" sends a 206
 * with Content-Range only, "multipart" sends the 206 as multipart/byteranges, "redirect" sends
 * /moved elsewhere, "404" refuses, "stall" sends the headers and then nothing until the client
 * closes, counted in closed, "drop" closes half way. As a proxy it records the absolute URL.
 */
class TestHttpServer extends TestServer {
  final byte[] body;
  /**
   * Each client is served on a thread of its own, so requests may be added from several threads at
   * once.
   */
  final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  volatile int closed;

  /**
   * Port 0 lets the system choose a free port.
   */
  TestHttpServer(byte[] body) throws Exception {
    this(body, 0);
  }

  TestHttpServer(byte[] body, int port) throws Exception {
    super(port);
    this.body = body;
  }

  /**
   * The port comes from the bound socket, so it is the real one even when the constructor was
   * given 0.
   */
  String url(String path) {
    return "http://127.0.0.1:" + socket.getLocalPort() + path;
  }

  void serve(Socket client) {
    try {
      // ISO-8859-1 maps each byte to one char and back, so header bytes pass through unchanged.
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
      StringBuilder request = new StringBuilder();
      int from = 0;
      String line;
      // Headers end at the first empty line; any request body is left unread.
      while ((line = in.readLine()) != null && line.length() > 0) {
        request.append(line).append('\n');
        // The start is the text between "bytes=" and the first '-': "Range: bytes=100-" gives 100.
        if (line.startsWith("Range: bytes="))
          from = Integer.parseInt(line.substring(13, line.indexOf('-')));
      }
      requests.add(request.toString());
      OutputStream out = client.getOutputStream();
      String head;
      String end = "";
      if (mode.contains("redirect") && !request.toString().startsWith("GET /moved")) {
        head = "HTTP/1.1 302 Found\r\nLocation: " + url("/moved") + "\r\n";
        // With from at the body length, no body bytes are written and a stall does not wait.
        from = body.length;
      } else if (mode.contains("404")) {
        head = "HTTP/1.1 404 Not Found\r\n";
        from = body.length;
      } else if (from > 0 && !mode.contains("200")) {
        head = "HTTP/1.1 206 Partial Content\r\n";
        if (mode.contains("multipart")) {
          head += "Content-Type: multipart/byteranges; boundary=B\r\n\r\n--B\r\n";
          end = "\r\n--B--\r\n";
        }
        // For a 10-byte body from 4: "bytes 4-9/10". In multipart mode this header sits inside the
        // part, after the boundary line.
        head += "Content-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length + "\r\n";
        // Without Content-Length, the end of the body is known only when the output is shut down.
        if (!mode.contains("nolength") && !mode.contains("multipart"))
          head += "Content-Length: " + (body.length - from) + "\r\n";
      } else {
        // Resetting from makes mode "200" send the whole body even when a Range was asked for.
        from = 0;
        head = "HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n";
      }
      out.write((head + "\r\n").getBytes("ISO-8859-1"));
      out.flush();
      // The headers are already flushed; read gives -1 only once the client closes.
      if (mode.contains("stall") && from < body.length) {
        while (in.read() >= 0) {
        }
        closed++;
        return;
      }
      // For a 10-byte body, drop stops after byte 5; if from is 5 or more, no body bytes are sent.
      int to = mode.contains("drop") ? body.length / 2 : body.length;
      if (to > from)
        out.write(body, from, to - from);
      out.write(end.getBytes("ISO-8859-1"));
      out.flush();
      // Closing with request bytes unread would reset the connection under the client.
      client.shutdownOutput();
      // Bounds the wait for the client to close to 30 seconds.
      client.setSoTimeout(30000);
      while (in.read() >= 0) {
      }
      client.close();
    } catch (Exception e) {
    }
  }
}
