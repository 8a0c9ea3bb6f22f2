/*
 * Each test moves the user's Tanks.config aside and opens a new settings window with no file to
 * read. Afterwards it deletes what the test wrote and puts the user's file back. Controls are
 * changed and then given the event or focusLost call that the window's own handlers act on, and
 * results are read from the window's controls and private fields.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings window: editing, saving and reading back Tanks.config. */
class SettingsTest {
	File config = new File("Tanks.config"), saved = new File("Tanks.config.saved");
	Tanks settings;

	@BeforeEach
	void open() {
		config.renameTo(saved);
		settings = new Tanks();
	}

	@AfterEach
	void close() {
		settings.dispose();
		config.delete();
		saved.renameTo(config);
	}

	/**
	 * Checkbox.setState fires no item listener, so the ItemEvent is dispatched to make the window
	 * react as it would to a click.
	 */
	void choose(String field) {
		Checkbox cb = (Checkbox) TestKit.get(settings, field);
		cb.setState(true);
		cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED));
	}

	// Types the text into the field and leaves it
	String type(String field, String text) {
		TextField tf = (TextField) TestKit.get(settings, field);
		tf.setText(text);
		settings.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
		return tf.getText();
	}

	@Test
	void savedSettingsComeBackWithTheTeam() {
		// Team two, the UDP server, an alias and the Cricket type are saved, and a new window
		// reading the file must show all of them; team two also brings colour 18.
		choose("cbTeamTwo");
		choose("cbUDP");
		type("tfAlias", "Grey Leader");
		Choice types = (Choice) TestKit.get(settings, "cTankType");
		types.select(2);
		types.dispatchEvent(new ItemEvent(types, ItemEvent.ITEM_STATE_CHANGED, "Cricket", ItemEvent.SELECTED));
		Button save = (Button) TestKit.get(settings, "save");
		save.dispatchEvent(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, "Save settings"));
		settings.dispose();

		settings = new Tanks();
		assertTrue(((Checkbox) TestKit.get(settings, "cbTeamTwo")).getState());
		assertEquals((byte) 2, TestKit.get(settings, "team"));
		assertEquals((byte) 18, TestKit.get(settings, "color"));
		assertEquals(2, ((Choice) TestKit.get(settings, "cTankType")).getSelectedIndex());
		assertEquals("Grey Leader", ((TextField) TestKit.get(settings, "tfAlias")).getText());
		assertTrue(((Checkbox) TestKit.get(settings, "cbUDP")).getState());
	}

	@Test
	void editsThatAreRefusedOrCut() {
		// The alias is cut to 20 characters and an empty one keeps the old text. TTL text that is
		// not a number gives back 5, and 007 becomes 7. An address that is refused leaves
		// 127.0.0.1.
		assertEquals("abcdefghijklmnopqrst", type("tfAlias", "abcdefghijklmnopqrstuvwxyz"));
		assertEquals("abcdefghijklmnopqrst", type("tfAlias", ""));
		assertEquals("5", type("tfTTL", "five"));
		assertEquals("7", type("tfTTL", "007"));
		assertEquals("127.0.0.1", type("tfUDP", "[nohost"));
		assertEquals((byte) 7, TestKit.get(settings, "TTL"));
		assertEquals("127.0.0.1", TestKit.get(settings, "serverIP"));
	}

	@Test
	void noTeamTakesTheChosenColourAgain() {
		choose("cbTeamOne");
		assertEquals((byte) 1, TestKit.get(settings, "team"));
		assertEquals((byte) 0, TestKit.get(settings, "color"));
		Choice colours = (Choice) TestKit.get(settings, "cColor");
		// Team one sets colour 0. The colour picked at index 6 while on a team is kept and is used
		// as colour 7 once no team is chosen.
		colours.select(6);
		choose("cbNoTeam");
		assertEquals((byte) 0, TestKit.get(settings, "team"));
		assertEquals((byte) 7, TestKit.get(settings, "color"));
	}
}
