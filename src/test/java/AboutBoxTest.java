/*
 * Checks that the About box shows and then hides on Escape. It is opened on its own thread because
 * open() returns only once the box closes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/** The About box opens and Escape closes it. */
class AboutBoxTest {

	@Test
	void escapeClosesTheAboutBox() throws Exception {
		Engine e = TestKit.engine((byte) 1, Tank.NUGGET, (byte) 0);
		final AboutBox box = (AboutBox) TestKit.get(TestKit.get(e, "gameBoard"), "aboutBox");
		Thread t = new Thread() {
			public void run() {
				box.open();
			}
		};
		t.start();
		// Polls every 50 ms, up to five seconds, until the box shows.
		for (int i = 0; i < 100 && !box.isVisible(); i++)
			TestKit.sleep(50);
		assertTrue(box.isVisible());
		box.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
		t.join(5000);
		assertFalse(box.isVisible());
		assertFalse(t.isAlive());
	}
}
