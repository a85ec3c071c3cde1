/*
 * Stand-in for the app's backend, used only by the start command and the tests: starts the HTTP
 * side and the socket side on 127.0.0.1 at free ports over one shared State, and points the app's
 * RetrofitHelper at it through the system property yiduiyuan.baseUrl.
 */
package standin;

public class StandInServer {
    public final State state = new State();
    public final HttpSide http;
    public final SocketSide socket;

    public StandInServer() throws Exception {
        socket = new SocketSide(state);
        socket.start();
        http = new HttpSide(state, socket.getPort());
        http.start();
        System.setProperty("yiduiyuan.baseUrl", "http://127.0.0.1:" + http.getPort() + "/");
    }

    public void stop() throws Exception {
        http.stop();
        socket.stop();
    }
}
