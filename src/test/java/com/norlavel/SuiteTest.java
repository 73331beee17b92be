/*
 * Tests the About and Check Version commands of both MIDlets by starting each one in the emulator
 * through Phone, sending the command to its first screen and waiting for the alert title the
 * outcome should bring up. Version checks are pointed at a local HTTP server that serve starts at
 * the host, port and path of the suite's MIDlet-Info-URL, answering version.txt with a chosen
 * body. stopSite stops that server after each test, so the next test can bind the same port.
 */
package com.norlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** About... and Check Version..., which both MIDlets offer. */
public class SuiteTest {
	/**
	 * Both the About text and the New Version alert are asserted to end with this address.
	 */
	private static final String INFO_URL = "http://localhost:8765/";
	
	/**
	 * Server started by serve, or null in a test that serves nothing; stopSite stops it only when
	 * set.
	 */
	private HttpServer site;
	
	@After
	public void stopSite() {
		if (site != null) {
			site.stop(0);
		}
	}
	
	/** Serves version.txt with the given body at the address of the suite's MIDlet-Info-URL. */
	private void serve(MIDlet midlet, final String version) throws Exception {
		URL url = new URL(midlet.getAppProperty("MIDlet-Info-URL"));
		// Backlog 0 lets the system choose its default queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath() + "version.txt", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = version.getBytes("UTF-8");
				// The content length is the byte count of the UTF-8 body, not its character count.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// Assigned only after start succeeds, so a failed create or start leaves nothing for
		// stopSite to stop.
		site = server;
	}
	
	@Test
	public void aboutShowsTheSuiteAttributesInBothMIDlets() throws Exception {
		VanaClockMIDlet clock = Phone.start(VanaClockMIDlet.class);
		clock.commandAction(clock.aboutCommand, Phone.shows(clock, "Clock"));
		Alert about = (Alert) Phone.shows(clock, "About Vana Clock");
		assertEquals("Vana Clock 1.0.0\nCopyright (c) 2004 Jane Doe.\nAll Rights Reserved.\n\n" + INFO_URL,
				about.getString());
		
		VanaTimeSearchMIDlet search = Phone.start(VanaTimeSearchMIDlet.class);
		search.commandAction(search.aboutCommand, Phone.shows(search, "Conditions"));
		assertEquals(about.getString(), ((Alert) Phone.shows(search, "About Vana Clock")).getString());
	}
	
	@Test
	public void checkVersionIsUpToDateWhenTheSiteHasTheInstalledVersion() throws Exception {
		VanaClockMIDlet clock = Phone.start(VanaClockMIDlet.class);
		serve(clock, "1.0.0");
		clock.commandAction(clock.checkVersionCommand, Phone.shows(clock, "Clock"));
		Phone.shows(clock, "Software Up-To-Date");
	}
	
	@Test
	public void checkVersionOffersTheNewVersionWhenTheSiteHasAnother() throws Exception {
		VanaTimeSearchMIDlet search = Phone.start(VanaTimeSearchMIDlet.class);
		serve(search, "1.0.1");
		search.commandAction(search.checkVersionCommand, Phone.shows(search, "Conditions"));
		Alert alert = (Alert) Phone.shows(search, "New Version Available");
		assertTrue(alert.getString().endsWith(INFO_URL));
	}
	
	@Test
	public void checkVersionFailsWithTheSiteStoppedOrAnsweringTooLittle() throws Exception {
		VanaClockMIDlet clock = Phone.start(VanaClockMIDlet.class);
		// No server is running yet, so the check fails; the alert is dismissed so that Clock is
		// current again for the second attempt.
		clock.commandAction(clock.checkVersionCommand, Phone.shows(clock, "Clock"));
		Phone.dismiss(clock, (Alert) Phone.shows(clock, "Version Check Failed"));
		
		// "1.0" has one part fewer than the installed 1.0.0, and the test expects that to fail
		// rather than count as a different version.
		serve(clock, "1.0");
		clock.commandAction(clock.checkVersionCommand, Phone.shows(clock, "Clock"));
		Phone.shows(clock, "Version Check Failed");
	}
}
