/*
 * start binds the JDK HttpServer to loopback with one handler for every path and a cached thread
 * pool. Each request therefore gets its own thread, and an endless /stream cannot hold up other
 * requests. handle branches on the path. The file and stream branches share send, which writes the
 * byteAt pattern from a given offset. lastRequest is the only state shared between server threads
 * and tests.
 */
package com.ralvivan.function.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 (the JDK's) for runs and tests; as a -Dwith stand-in it listens
 * on -Dwatermelon.http.port (default 8080).
 * /file/NAME?size=N serves N bytes (byte i = i % 251) and honours "Range: bytes=a-b" (the request
 * line kept in lastRequest);
 * /stream serves bytes until the client closes, at most -Dwatermelon.http.rate bytes a second
 * (default 4 MiB; 0: no limit), for the speed test; any other path answers a small page and keeps
 * the request line and body in lastRequest (what a web form sent).
 */
public class LocalHttpServer implements Runnable {
	/**
	 * Volatile so a test thread sees what a handler thread wrote. /stream requests leave it
	 * unchanged.
	 */
	public static volatile String lastRequest;

	@Override
	public void run() {
		try {
			// run uses the property or 8080, while tests pass 0 to start to get a free port.
			start(Integer.getInteger("watermelon.http.port", 8080));
			System.out.println("HTTP server on 127.0.0.1:" + Integer.getInteger("watermelon.http.port", 8080));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", LocalHttpServer::handle);
		server.start();
		return server;
	}

	public static byte byteAt(long i) {
		// The pattern cycles through 0 to 250 and wraps, so offset 300 gives 49 and offset 251
		// equals offset 0. The cast makes values above 127 negative bytes.
		return (byte) (i % 251);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/file/")) {
				lastRequest = ex.getRequestMethod() + " " + ex.getRequestURI();
				String query = ex.getRequestURI().getQuery();
				// The number is read from after size= to the end of the query, so size must be the
				// last parameter.
				long size = Long.parseLong(query.substring(query.indexOf("size=") + 5));
				long from = 0, to = size - 1;
				String range = ex.getRequestHeaders().getFirst("Range");
				int status = 200;
				if (range != null && range.startsWith("bytes=")) {
					// For bytes=100-199, from is 100 and to is 199, giving a 100-byte 206 reply.
					// For the open form bytes=100- the split yields one element, so to stays
					// size-1. An end past the file is clamped to size-1.
					String[] r = range.substring(6).split("-");
					from = Long.parseLong(r[0]);
					if (r.length > 1 && !r[1].isEmpty()) {
						to = Math.min(Long.parseLong(r[1]), size - 1);
					}
					status = 206;
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + size);
				}
				ex.getResponseHeaders().add("Accept-Ranges", "bytes");
				send(ex, status, from, to - from + 1);
			} else if (path.equals("/stream")) {
				// Long.MAX_VALUE is the length that send treats as endless.
				send(ex, 200, 0, Long.MAX_VALUE);
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[4096];
				// Reads the whole request body; for a GET without a body the loop ends at once.
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				lastRequest = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8");
				byte[] page = "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "text/html");
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			// Closing in finally ends the exchange even when the client dropped mid-write.
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, long from, long length) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		boolean endless = length == Long.MAX_VALUE;
		// A length of 0 makes the JDK server use chunked encoding with no fixed size, which the
		// endless stream needs.
		ex.sendResponseHeaders(status, endless ? 0 : length);
		OutputStream out = ex.getResponseBody();
		// 4 << 20 is 4 MiB. Rate limiting applies only to the endless stream; file replies go as
		// fast as the socket allows.
		long rate = endless ? Long.getLong("watermelon.http.rate", 4 << 20) : 0;
		long start = System.currentTimeMillis();
		byte[] buf = new byte[65536];
		for (long pos = from, end = endless ? Long.MAX_VALUE : from + length; pos < end; ) {
			if (rate > 0) {
				// Each chunk waits until its bytes are due. At 4 MiB a second, after 8 MiB have
				// been sent, the next chunk is due 2000 ms after start.
				long due = start + (pos - from) * 1000 / rate;
				try {
					Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
			// The last chunk of a file is cut to what remains. After the min, the value fits in an
			// int.
			int n = (int) Math.min(buf.length, end - pos);
			for (int i = 0; i < n; i++) {
				buf[i] = byteAt(pos + i);
			}
			out.write(buf, 0, n);
			pos += n;
		}
	}
}
