package com.quavatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatia.stubserver.StubServer;

import java.util.function.BooleanSupplier;

/**
 * The replacement server for tests and the start: started once per JVM on a free port, with the app
 * pointed at it through Config.ServerURL's setting, unless that setting already names a server.
 */
public final class TestServer {
	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer start() {
		if (server == null && System.getProperty("quavatia.server") == null) {
			server = StubServer.start(0);
			System.setProperty("quavatia.server", server.baseUrl());
		}
		return server;
	}

	/**
	 * Replies arrive on a worker thread and are posted to the main looper: runs the main looper until
	 * the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for the server's reply", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
