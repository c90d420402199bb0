package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's update server, on loopback: it registers no device, so every request for
 * the function configuration is answered "not registered" (code 0). Point FunctionConfigUpdater at it
 * with -Dwatermelon.update.url=http://127.0.0.1:PORT/AppMarket/phone/phone_getFunctionParam.action.
 * As a Runnable (ScreenRun -Dwith) it listens on -Dwatermelon.update.port (default 18080).
 */
public class UpdateServer implements Runnable, HttpHandler {
	private final int port;
	private HttpServer server;

	public UpdateServer() {
		this(Integer.getInteger("watermelon.update.port", 18080));
	}

	public UpdateServer(int port) {
		this.port = port;
	}

	/** Starts listening and returns the bound port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void run() {
		try {
			start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
