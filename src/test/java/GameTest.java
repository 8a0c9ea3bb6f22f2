/*
 * Plays one whole game through the real program, in the order the @Order numbers give. The
 * settings window is filled in and Start is clicked, then each test trades Protocol packets with
 * the peer through the UDPServer and checks the engine's tanks, messages and windows. Later tests
 * depend on state left by earlier ones, such as the peer having joined and the local tank being
 * alive. The last three tests build their own ConnectBox and Engine to check how a connection
 * attempt ends.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One game as the program plays it: Tanks started with -debug 11, set to the UDP server on
 * 127.0.0.1 and map 9, a UDPServer for map 9, and a peer with id 12 standing for another player.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
	static UDPServer server;
	static Tanks settings;
	static Peer peer;
	static Engine engine;
	static LocalTank me;
	static Canvas canvas;
	/**
	 * The user's Tanks.config is moved aside for the run and put back in stop(), so the game reads
	 * and writes a fresh one.
	 */
	static File config = new File("Tanks.config"), saved = new File("Tanks.config.saved");

	@BeforeAll
	static void start() throws Exception {
		config.renameTo(saved);
		// The server and the peer start before the game, so the peer is already sending to the
		// server when the game's HELLO goes out.
		server = new UDPServer(9, false);
		peer = new Peer(12, 2009);
		Tanks.main(new String[] {"-debug", "11"});
		// Tanks.main opens its own window, so the visible Tanks frame among all frames is taken as
		// the settings window.
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof Tanks && frames[i].isVisible())
				settings = (Tanks) frames[i];

		Checkbox udp = (Checkbox) TestKit.get(settings, "cbUDP");
		// Events are dispatched, and focusLost is called, as a click and leaving the field would
		// do, so the window's own handlers store the server address and the map.
		udp.dispatchEvent(new ItemEvent(udp, ItemEvent.ITEM_STATE_CHANGED, udp, ItemEvent.SELECTED));
		TextField address = (TextField) TestKit.get(settings, "tfUDP");
		address.setText("127.0.0.1");
		settings.focusLost(new FocusEvent(address, FocusEvent.FOCUS_LOST));
		Choice map = (Choice) TestKit.get(settings, "cMap");
		map.select(9);
		map.dispatchEvent(new ItemEvent(map, ItemEvent.ITEM_STATE_CHANGED, "NorthVsSouth", ItemEvent.SELECTED));

		// Start, on the event queue as a click: returns once the connect dialog has connected
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				settings.actionPerformed(new ActionEvent(TestKit.get(settings, "start"), ActionEvent.ACTION_PERFORMED, "Start"));
			}
		});
		engine = (Engine) TestKit.get(TestKit.get(settings, "connectBox"), "engine");
		me = (LocalTank) TestKit.get(engine, "tank");
		canvas = (Canvas) TestKit.get(TestKit.get(engine, "gameBoard"), "canvas");
	}

	@AfterAll
	static void stop() {
		peer.close();
		server.stopThread();
		settings.dispose();
		config.delete();
		saved.renameTo(config);
	}

	static Vector tanks() {
		return (Vector) TestKit.get(engine, "tanks");
	}

	static void key(int id, int code, char c) {
		canvas.dispatchEvent(new KeyEvent(canvas, id, System.currentTimeMillis(), 0, code, c));
	}

	/**
	 * Presses or releases Control, which these tests use as the fire key.
	 */
	static void fire(boolean down) {
		key(down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	@Order(1)
	void connectsThroughTheServerWithTheDebugId() {
		assertFalse(settings.isVisible());
		assertEquals(11, me.getID());
		// The HELLO reaches the peer through the server and carries the id 11 given by -debug.
		Protocol hello = peer.await(Protocol.PT_HELLO);
		assertNotNull(hello);
		assertEquals(11, hello.getTankID());
		assertTrue(TestKit.waitMessage(engine, "# Press [FIRE] to start"));
	}

	@Test
	@Order(2)
	void peersHelloIsAnsweredAndJoins() {
		// The peer's hello brings a name, colour and type. The game must answer with an ACK
		// carrying its own id and, since no alias was set, the name noname.
		peer.tank.setName("peer");
		peer.tank.setColor((byte) 5);
		peer.tank.setTankType(Tank.BAFTA);
		Protocol p = new Protocol();
		p.setHello(peer.tank);
		peer.send(p);
		Protocol ack = peer.await(Protocol.PT_ACK);
		assertNotNull(ack);
		Tank t = new Tank(0);
		ack.getAck(t);
		assertEquals(11, t.getID());
		assertEquals("noname", t.getName());
		assertTrue(TestKit.waitMessage(engine, "# peer joined the game."));
	}

	@Test
	@Order(3)
	void fireEntersTheTankAndItsDataReachesThePeer() {
		// Packets already received are dropped, so await finds the RESURRECT sent because of this
		// press and not an older packet.
		peer.forget();
		fire(true);
		assertNotNull(peer.await(Protocol.PT_RESURRECT));
		fire(false);
		assertTrue(me.getAliveFlag());
		// Cleared again so the tank data compared carries the position after resurrection.
		peer.forget();
		Protocol data = peer.await(Protocol.PT_TANKDATA);
		Tank t = new Tank(0);
		data.getTankData(t);
		assertEquals(me.getX(), t.getX());
		assertEquals(me.getY(), t.getY());
	}

	@Test
	@Order(4)
	void peersTankDataAndResurrectReachTheEngine() {
		// beside the local tank, towards the middle of the map
		short x = (short) (me.getX() < 320 ? me.getX() + 40 : me.getX() - 40);
		// The peer's next tank data carries this position, and the RESURRECT makes the engine list
		// the peer's tank, id 12, as alive; the 300 ms lets the packets arrive.
		peer.tank.setPosition(x, me.getY());
		Protocol p = new Protocol();
		p.setResurrect();
		peer.send(p);
		TestKit.sleep(300);
		Tank them = (Tank) tanks().elementAt(1);
		assertEquals(12, them.getID());
		assertTrue(them.getAliveFlag());
		assertEquals(x, them.getX());
		assertEquals(me.getY(), them.getY());
	}

	@Test
	@Order(5)
	void aShotAtThePeerIsSentAsAHit() {
		// Points the mouse at the peer's tank and waits a second before firing, so the shot the
		// test expects to hit is aimed at it.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
			peer.tank.getX(), peer.tank.getY(), 0, false));
		TestKit.sleep(1000);
		peer.forget();
		fire(true);
		Protocol hit = peer.await(Protocol.PT_HIT);
		fire(false);
		assertNotNull(hit);
		Tank t = new Tank(0);
		hit.getHit(t);
		assertEquals(12, t.getID());
	}

	@Test
	@Order(6)
	void peersHitsKillTheLocalTank() {
		Protocol p = new Protocol();
		// Each hit names the local tank. The peer's type is BAFTA, so the first hit takes 25 to 15
		// and two more reach zero, after which the game must send a DEATH naming the peer as
		// killer and give it a point.
		p.setHit(me);
		peer.send(p);
		TestKit.sleep(300);
		assertEquals(15, me.getHitPoints());
		peer.forget();
		peer.send(p);
		peer.send(p);
		Protocol death = peer.await(Protocol.PT_DEATH);
		assertNotNull(death);
		Tank killer = new Tank(0);
		death.getDeath(killer);
		assertEquals(12, killer.getID());
		assertFalse(me.getAliveFlag());
		assertTrue(TestKit.waitMessage(engine, "# peer killed you."));
		assertEquals(1, ((Tank) tanks().elementAt(1)).getScore());
	}

	@Test
	@Order(7)
	void peersDeathScoresForTheKiller() {
		Protocol p = new Protocol();
		// A DEATH names the killer, here the local tank, so the peer's death scores for it.
		p.setDeath(me);
		peer.send(p);
		assertTrue(TestKit.waitMessage(engine, "# You killed peer."));
		assertEquals(1, me.getScore());
		assertFalse(((Tank) tanks().elementAt(1)).getAliveFlag());
	}

	@Test
	@Order(8)
	void chatCrossesBothWays() {
		Protocol p = new Protocol();
		p.setChat("[peer] hello", (byte) 5);
		peer.send(p);
		assertTrue(TestKit.waitMessage(engine, "[peer] hello"));

		// Types h, the up arrow, i and Enter; the chat sent is "[noname] hi", so the arrow adds
		// nothing to the text.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_H, 'h');
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_I, 'i');
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
		Protocol chat = peer.await(Protocol.PT_CHAT);
		assertNotNull(chat);
		assertEquals("[noname] hi", chat.getChatString());
		assertEquals(me.getColor(), chat.getChatColor());
	}

	@Test
	@Order(9)
	void peersLeaveIsShown() {
		Protocol p = new Protocol();
		p.setLeave();
		peer.send(p);
		assertTrue(TestKit.waitMessage(engine, "# peer left the game."));
	}

	@Test
	@Order(10)
	void escapeLeavesTheGameForTheSettings() {
		peer.forget();
		// Escape must send LEAVE and bring back the settings window with the game board hidden.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, (char) 27);
		assertNotNull(peer.await(Protocol.PT_LEAVE));
		assertTrue(settings.isVisible());
		assertFalse(((Frame) TestKit.get(engine, "gameBoard")).isVisible());
	}

	@Test
	@Order(11)
	void aConnectionThatCannotBePreparedFails() throws Exception {
		// a TTL that the multicast socket refuses, before it joins anything
		final Engine e = new Engine(settings, (byte) 1, (byte) 0, (byte) 0, "me", "Temple", 2098,
			(byte) -1, "229.1.2.3", false);
		final ConnectBox box = new ConnectBox(settings);
		// open() blocks until the box closes, so it runs on its own thread; after the failure
		// shows, Escape closes the box and lets the thread end.
		Thread t = new Thread() {
			public void run() {
				box.open(e);
			}
		};
		t.start();
		Label status = (Label) TestKit.get(box, "status");
		for (int i = 0; i < 100 && !status.getText().equals("[connection failed!]"); i++)
			TestKit.sleep(50);
		assertEquals("[connection failed!]", status.getText());
		box.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
		t.join(5000);
		assertFalse(t.isAlive());
	}

	// An engine whose connection succeeds at once, or after the user has cancelled the box
	static Engine connecting(final ConnectBox box, final boolean cancel, final boolean[] started) {
		return new Engine(settings, (byte) 1, (byte) 0, (byte) 0, "me", "Temple", 2098,
			(byte) 5, "127.0.0.1", false) {
			// Cancelling from inside connectNetwork makes the cancel land while the attempt is
			// still running. start() only records that it was called, so the tests can see whether
			// the game would have begun.
			public boolean connectNetwork() {
				if (cancel) {
					Button b = (Button) TestKit.get(box, "bCancel");
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Cancel"));
				}
				return true;
			}
			public void start() {
				started[0] = true;
			}
		};
	}

	// Opens the box on the event queue, as the Start button does; null if it is still open after
	// five seconds
	static Boolean open(final ConnectBox box, final Engine e) {
		// Stays null until open() returns on the event queue, which separates a box still open
		// from a false result.
		final Boolean[] ok = {null};
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ok[0] = Boolean.valueOf(box.open(e));
			}
		});
		for (int i = 0; i < 100 && ok[0] == null; i++)
			TestKit.sleep(50);
		return ok[0];
	}

	@Test
	@Order(12)
	void aCancelStaysACancelWhenTheAttemptThenSucceeds() {
		// The box must report false and never start the engine, even though the attempt succeeded
		// after the cancel; the 300 ms gives a late start time to show.
		ConnectBox box = new ConnectBox(settings);
		boolean[] started = {false};
		assertEquals(Boolean.FALSE, open(box, connecting(box, true, started)));
		TestKit.sleep(300);
		assertFalse(started[0]);
	}

	@Test
	@Order(13)
	void aConnectionMadeBeforeTheDialogShowsClosesIt() {
		// the Dialog shows slowly, as on a loaded machine
		ConnectBox box = new ConnectBox(settings) {
			// Sleeping before super.setVisible lets connectNetwork succeed before the dialog
			// shows. open() must still return true within five seconds and start the engine.
			public void setVisible(boolean b) {
				if (b)
					TestKit.sleep(300);
				super.setVisible(b);
			}
		};
		boolean[] started = {false};
		assertEquals(Boolean.TRUE, open(box, connecting(box, false, started)));
		assertTrue(started[0]);
	}
}
