/*
 * Runs the relay server as a separate program in text mode and talks to it over UDP on localhost,
 * then builds it in window mode and presses its button. Test packets come from packet(), a
 * resurrect Protocol carrying a given tank id.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** The relay server, in text mode as its own program and in window mode. */
class UDPServerTest {

	/**
	 * Returns the first line containing text, or null once the stream ends; every earlier line is
	 * consumed and lost.
	 */
	static String readUntil(BufferedReader in, String text) throws Exception {
		String line;
		while ((line = in.readLine()) != null)
			if (line.indexOf(text) >= 0)
				return line;
		return null;
	}

	static byte[] packet(int id) {
		Protocol p = new Protocol();
		p.setTankID(id);
		p.setResurrect();
		return p.getData(new byte[255]);
	}

	@Test
	void textModeRelaysEveryPacketToEveryClient() throws Exception {
		Process server = TestKit.java("UDPServer -nogui 8");
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			assertNotNull(readUntil(out, "T.A.N.K.S UDP Server"));
			assertNotNull(readUntil(out, "Local server:"));
			assertNotNull(readUntil(out, "Server started for map Chess"));

			InetAddress local = InetAddress.getByName("127.0.0.1");
			DatagramSocket a = new DatagramSocket(), b = new DatagramSocket();
			b.setSoTimeout(5000);
			// Argument 8 gives port 2008, as map 7 gives 2007 below; a and b each log Added client
			// first, so b is known before a's third packet arrives.
			a.send(new DatagramPacket(packet(1), 255, local, 2008));
			assertNotNull(readUntil(out, "Added client"));
			b.send(new DatagramPacket(packet(2), 255, local, 2008));
			assertNotNull(readUntil(out, "Added client"));
			a.send(new DatagramPacket(packet(3), 255, local, 2008));

			Protocol p = new Protocol();
			byte[] data = new byte[255];
			// b must get a's packet with id 3 within the five-second timeout set above, or receive
			// throws.
			b.receive(new DatagramPacket(data, 255));
			assertTrue(p.setData(data));
			assertEquals(3, p.getTankID());
			a.close();
			b.close();
		} finally {
			server.destroy();
		}
	}

	@Test
	void aBadArgumentPrintsTheUsage() throws Exception {
		// A map argument that is not a number makes the server print its usage line.
		Process p = TestKit.java("UDPServer -nogui map");
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		assertNotNull(readUntil(out, "java UDPServer [-nogui] [mapnumber]"));
		p.waitFor();
	}

	@Test
	void windowModeStartsOnTheChosenMap() throws Exception {
		UDPServer server = new UDPServer(7, true);
		server.button.dispatchEvent(new ActionEvent(server.button, ActionEvent.ACTION_PERFORMED, "Start"));
		assertEquals("Stop", server.button.getLabel());
		TextArea messages = (TextArea) TestKit.get(server, "messages");
		// Polls up to five seconds, 100 times 50 ms, since the start message may appear after the
		// click returns.
		for (int i = 0; i < 100 && messages.getText().indexOf("Arena") < 0; i++)
			TestKit.sleep(50);
		assertTrue(messages.getText().indexOf("Server started for map Arena") >= 0);
		assertEquals(2007, server.port);
		server.button.dispatchEvent(new ActionEvent(server.button, ActionEvent.ACTION_PERFORMED, "Stop"));
		for (int i = 0; i < 100 && messages.getText().indexOf("stopped") < 0; i++)
			TestKit.sleep(50);
		assertEquals("Start", server.button.getLabel());
		((java.awt.Frame) TestKit.get(server, "frame")).dispose();
	}
}
