import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A server on 127.0.0.1 for the tests; each client is answered on a thread of its own. */
abstract class TestServer implements Runnable {
  final ServerSocket socket;
  volatile String mode = "";

  TestServer(int port) throws Exception {
    // Bound to loopback only, with a backlog of 50 pending connections.
    socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(this);
    // A daemon thread, so the accept loop keeps no test run alive.
    thread.setDaemon(true);
    thread.start();
  }

  public void run() {
    while (true) {
      try {
        final Socket client = socket.accept();
        Thread thread = new Thread() {
          public void run() {
            serve(client);
          }
        };
        thread.setDaemon(true);
        thread.start();
      } catch (Exception e) {
        // accept throws once the socket is closed, which ends the loop.
        return;
      }
    }
  }

  abstract void serve(Socket client);
}
