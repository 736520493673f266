package com.quavatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quavatia.service.PingService;
import com.quavatia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
	 * Robolectric creates no service for bindService: as the host, create the PingService that login
	 * binds to and hand over its binder. The app's code does the rest.
	 */
	public static PingService hostPingService() {
		PingService service = Robolectric.buildService(PingService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PingService.class), service.onBind(new Intent()));
		return service;
	}

	/**
	 * Replies arrive on a worker thread and are posted to the main looper: runs the main looper until
	 * the condition holds and no request of the app is still on its way.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() && !requestInFlight()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.getAsBoolean())
					return;
			}
			assertTrue("timed out waiting for the server's reply", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether a DataConnection worker is still sending, reading or handing on a reply. */
	private static boolean requestInFlight() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("com.quavatia.controllers.DataConnection"))
					return true;
		return false;
	}
}
