/*
 * Each call to serve runs one control session. It sends a greeting, then reads command lines,
 * records each in commands and answers it by its verb. PORT or PASV prepares the data socket, REST
 * sets the start offset, and RETR sends the body from that offset over the data socket before
 * closing it. Any exception ends the session without a reply; mode comes from TestServer.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small FTP server on 127.0.0.1 for the tests: USER/PASS, TYPE, PORT (connecting back to
 * 127.0.0.1 whatever address is named) and PASV, REST and RETR with the "(N bytes)." reply. The
 * mode "busy" refuses every login, "nopass" logs in on USER alone, "noport" refuses PORT,
 * "remaining" names only the bytes after REST in that reply.
 */
class TestFtpServer extends TestServer {
  final byte[] body;
  /**
   * Synchronized so that tests can read it while a session adds to it.
   */
  final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

  TestFtpServer(byte[] body) throws Exception {
    super(0);
    this.body = body;
  }

  String url(String path) {
    // The port is read back from the bound socket.
    return "ftp://127.0.0.1:" + socket.getLocalPort() + path;
  }

  void serve(Socket client) {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
      OutputStream out = client.getOutputStream();
      Socket data = null;
      ServerSocket passive = null;
      int rest = 0;
      reply(out, mode.contains("busy") ? "421 Too many users" : "220 Ready");
      String line;
      while ((line = in.readLine()) != null) {
        commands.add(line);
        // The verb is the first four characters trimmed, and the argument starts after the
        // following space: "REST 4096" gives REST and 4096.
        String verb = line.length() > 4 ? line.substring(0, 4).trim() : line;
        String arg = line.length() > 5 ? line.substring(5) : "";
        if (verb.equals("USER")) {
          reply(out, mode.contains("nopass") ? "230 Logged in" : "331 Password please");
        } else if (verb.equals("PASS")) {
          reply(out, "230 Logged in");
        } else if (verb.equals("TYPE")) {
          reply(out, "200 Type set");
        } else if (verb.equals("PORT")) {
          if (mode.contains("noport")) {
            reply(out, "500 PORT refused");
          } else {
            String[] parts = arg.split(",");
            // The last two PORT numbers give the port as high*256+low: "127,0,0,1,4,1" gives 1025.
            int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
            data = new Socket("127.0.0.1", port);
            reply(out, "200 PORT ok");
          }
        } else if (verb.equals("PASV")) {
          passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
          int port = passive.getLocalPort();
          // The port is split the same way: 50000 is sent as 195,80.
          reply(out, "227 Entering Passive Mode (127,0,0,1," + port / 256 + "," + port % 256 + ")");
        } else if (verb.equals("REST")) {
          rest = Integer.parseInt(arg.trim());
          reply(out, "350 Restarting at " + rest);
        } else if (verb.equals("RETR")) {
          // In "remaining" mode the reply counts only the bytes after REST: with a 200000-byte
          // body and REST 4096 it names 195904.
          reply(out, "150 Opening BINARY mode data connection for " + arg + " (" + (mode.contains("remaining") ? body.length - rest : body.length) + " bytes).");
          // A passive socket is accepted only when RETR arrives; otherwise the socket opened by
          // PORT is used.
          if (passive != null)
            data = passive.accept();
          data.getOutputStream().write(body, rest, body.length - rest);
          data.close();
          reply(out, "226 Transfer complete");
        } else {
          reply(out, "502 Not implemented");
        }
      }
    } catch (Exception e) {
    }
  }

  private void reply(OutputStream out, String text) throws Exception {
    // Each reply ends with CRLF and is flushed at once.
    out.write((text + "\r\n").getBytes("ISO-8859-1"));
    out.flush();
  }
}
