package com.oblerex.conference7;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The conference server on 127.0.0.1 for the tests: GET .../oblerex-idm/v7/ci/default.asp
 * answers with the XML that the given function makes from the query's parameters.
 */
public class ConfServer implements AutoCloseable {
	private final HttpServer server;

	public ConfServer(Function<Map<String, String>, String> answer) throws Exception {
		this(false, answer);
	}

	/** With https, it speaks TLS with the server replacement's key, which the tests trust. */
	public ConfServer(boolean https, Function<Map<String, String>, String> answer) throws Exception {
		server = https ? HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0) : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		if (https) {
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(stubserver.StubServer.tls()));
		}
		server.createContext("/oblerex-idm/v7/ci/default.asp", exchange -> {
			Map<String, String> params = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			byte[] body = answer.apply(params).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The host as the saved settings name it. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds (the tasks work on background threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
