/*
 * Runs a loopback HTTP server whose reply status and body each test sets, then sends one
 * DataConnection request to it, so the envelope parsing is checked against exact replies. The send
 * helper builds a RequestDA whose URL points at this loopback port, starts the request and runs
 * the main looper until the reply callback has fired. The callback's ok flag and the fields left
 * on the response are then checked. The handler reads status and body only when a request arrives,
 * so each test sets both before calling send.
 */
package com.quavatia.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatia.TestServer;
import com.quavatia.da.RequestDA;
import com.quavatia.da.ResponseDA;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The reply envelope every request rests on: Result, Success, Message, Code and Data, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class ReplyEnvelopeTest {
	/**
	 * Created anew for each test and stopped after it, so no test reuses another's listener or
	 * port.
	 */
	private HttpServer server;
	private int status;
	private String body;

	/** Keeps the text the Data element hands on. */
	static class TextResponse extends ResponseDA {
		String text;

		@Override
		public void processResponse(String result) {
			text = result;
		}
	}

	@Before
	public void serve() throws Exception {
		// Config.ServerURL is read once: the app is pointed at the replacement server before any
		// DataConnection exists, also for the tests that run after this one.
		TestServer.start();
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length sent is the UTF-8 byte count, not the character count, so the declared
			// length matches the bytes written.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private boolean[] send(TextResponse response) {
		// Index 0 records that the callback ran at all and index 1 holds the ok flag it received;
		// an array lets the lambda write them.
		final boolean[] result = new boolean[2];
		RequestDA request = new RequestDA() {
			@Override
			public String getRequestUrl(String serverUrl) {
				// The serverUrl argument is ignored, so the request goes to this test's own server
				// under a /ServiceAPI path.
				return "http://localhost:" + server.getAddress().getPort() + "/ServiceAPI/Test";
			}
		};
		DataConnection connection = new DataConnection((reply, ok) -> {
			result[0] = true;
			result[1] = ok;
		}, RuntimeEnvironment.getApplication(), request, response);
		// processRequest only has to report that the request was started; the reply comes later on
		// another thread, so the callback is awaited below.
		assertTrue(connection.processRequest());
		TestServer.waitFor(() -> result[0]);
		return result;
	}

	@Test
	public void aWellFormedReplyHandsOnItsFieldsAndData() {
		status = 200;
		body = "<Result><Success>true</Success><Message>Saved</Message><Code>7</Code><Data>T-1</Data></Result>";
		TextResponse response = new TextResponse();
		// A parsed envelope gives the callback an ok flag of true, and Data's text is handed to
		// processResponse unchanged.
		assertTrue(send(response)[1]);
		assertTrue(response.Success);
		assertEquals("Saved", response.Message);
		assertEquals(7, response.Code);
		assertEquals("T-1", response.text);
	}

	@Test
	public void onlyLowercaseTrueSucceeds() {
		status = 200;
		body = "<Result><Success>True</Success><Message>m</Message><Code>0</Code><Data></Data></Result>";
		TextResponse response = new TextResponse();
		// The ok flag is still true because the envelope parsed; only Success is false, since
		// "True" with a capital T does not count as true.
		assertTrue(send(response)[1]);
		assertFalse(response.Success);
	}

	@Test
	public void aReplyWithoutResultFailsTheParse() {
		status = 200;
		body = "<Answer><Success>true</Success></Answer>";
		// A root element other than Result makes the callback's ok flag false.
		assertFalse(send(new TextResponse())[1]);
	}

	@Test
	public void anHttpErrorIsAFailureWithoutMessage() {
		status = 500;
		body = "down";
		TextResponse response = new TextResponse();
		// The ok flag is not asserted here; the test only requires that a 500 leaves Success false
		// and Message unset.
		send(response);
		assertFalse(response.Success);
		assertNull(response.Message);
	}
}
