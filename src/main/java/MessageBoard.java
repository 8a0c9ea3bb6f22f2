/*
 * Builds a chat panel with a scrolling four-line display above a one-line entry field, and turns
 * key presses into edits of that field. The board handles keys itself and changes the entry
 * label's text directly, while a caller-supplied focus listener is attached to both children.
 * Enter prefixes the local tank's bracketed name, hands the line to the engine for sending and
 * echoes it in the local color. Incoming lines reach the display through displayMessage with a
 * palette color byte.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MessageBoard extends Panel implements KeyListener {
	/**
	 * Both child panels draw their double 3D outline in this color, and the entry also uses it as
	 * its background.
	 */
	final Color border = GameBoard.backgroundColor;
	private MessageEntry msgEntry;
	private MessageDisplay msgDisplay;
	private Engine engine;
	byte[] palette;
	private String localPlayerAlias;
	private byte localPlayerColor;

	void displayMessage(String msg, byte color) {
		msgDisplay.displayMessage(msg, color);
	}

	MessageBoard(LocalTank tank, FocusListener f, Engine engine,
		byte[] palette) {

		this.engine = engine;
		this.palette = palette;
		// Built once, so a tank named X sends lines starting with "[X] " and a later rename does
		// not change the prefix.
		localPlayerAlias = "[" + tank.getName() + "] ";
		localPlayerColor = tank.getColor();

		msgEntry = new MessageEntry(this);
		msgDisplay = new MessageDisplay(this);

		msgEntry.addFocusListener(f);
		msgDisplay.addFocusListener(f);

		// The display gets all spare height (weighty 1, fill BOTH) and the entry gets weighty 0
		// with horizontal fill, so resizing only grows the message area; REMAINDER stacks the two
		// in one column.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		add(msgDisplay, gbc);
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(msgEntry, gbc);
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Editing works on raw press events, since keyTyped does nothing; Backspace and Delete both
	 * drop only the last character, because the field has no cursor.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
				String s = msgEntry.getText();
				// Guards substring against an empty field, where length - 1 would be -1 and throw.
				if (!s.equals("")) {
					msgEntry.setText(s.substring(0, s.length() - 1));
				}
			break;

			case KeyEvent.VK_ENTER:
				s = msgEntry.getText();
				// Empty lines are neither sent nor echoed.
				if (!s.equals("")) {
					s = localPlayerAlias + s;
					engine.sendTextMessage(s);
					msgEntry.setText("");
					// The echo uses the same prefixed text that was sent.
					displayMessage(s, localPlayerColor);
				}
			break;

			default:
				char key = e.getKeyChar();
				// Characters that Java treats as identifier-ignorable, such as most control codes,
				// and keys with no character, such as the arrows, are never appended.
				if (key != KeyEvent.CHAR_UNDEFINED && !Character.isIdentifierIgnorable(key)) {
					msgEntry.setText(msgEntry.getText() + key);
				}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	////////// private classes ///////////

	private static class MessageDisplay extends Panel {
		final MessageBoard owner;
		private final int maxMessages;
		private final Color bgcol;
		private final Insets insets;
		private final CustomLabel[] messages;

		public Insets getInsets() {
			return insets;
		}

		void displayMessage(String msg, byte color) {
			Color col;

			// Each color byte selects a three-byte RGB triple at offset 3*(color*13+2): color 0
			// reads bytes 6-8 and color 2 reads bytes 84-86; -1, negative offsets and triples past
			// the palette's end fall back to white.
			int index = 3 * ((color * 13) + 2);
			if (color == -1 || index < 0
				|| index + 2 >= owner.palette.length) {
				col = Color.white;
			} else {
				col = new Color(owner.palette[index] & 0xFF,
					owner.palette[index + 1] & 0xFF, 
					owner.palette[index + 2] & 0xFF);
			}

			// Each pass scrolls every line up one slot, dropping the top one, and writes into the
			// bottom label; the loop repeats while fitText returns a non-null string, which then
			// goes on a fresh bottom line.
			do {
				for (int i = 0; i < messages.length - 1; i++) {
					messages[i].setText(messages[i + 1].getText());
					// Colors move with the text, so each line keeps its own color.
					messages[i].setForeground(messages[i + 1].getForeground());
				}
				messages[messages.length - 1].setForeground(col);
				msg = messages[messages.length - 1].fitText(msg);
			} while (msg != null);
		}

		MessageDisplay(MessageBoard owner) {
			this.owner = owner;
			maxMessages = 4;
			bgcol = new Color(80, 80, 80);
			insets = new Insets(2, 2, 2, 2);
			messages = new CustomLabel[maxMessages];
			setBackground(bgcol);

			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.insets.top = 0;
			gbc.insets.left = 0;
			gbc.insets.bottom = 0;
			gbc.insets.right = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;

			for (int i = 0; i < messages.length; i++) {
				messages[i] = new CustomLabel();
				messages[i].setBackground(bgcol);
				// Foreground equals background, so slots that have not yet received a message stay
				// invisible.
				messages[i].setForeground(bgcol);
				add(messages[i], gbc);
			}
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			g.setColor(owner.border);
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
			g.draw3DRect(1, 1, d.width - 3, d.height - 3, false);
		}

		/**
		 * Overridden to paint without the default background clear.
		 */
		public void update(Graphics g) {
			paint(g);
		}
	}

	private static class MessageEntry extends Panel {
		final MessageBoard owner;
		private final Insets insets;
		private final CustomLabel message;

		public Insets getInsets() {
			return insets;
		}

		MessageEntry(MessageBoard owner) {
			this.owner = owner;
			insets = new Insets(2, 2, 2, 2);
			setBackground(owner.border);
			message = new CustomLabel();
			message.setBackground(owner.border);
			message.setForeground(Color.yellow);
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.insets.top = 0;
			gbc.insets.left = 0;
			gbc.insets.bottom = 0;
			gbc.insets.right = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(message, gbc);
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			g.setColor(owner.border);
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
			g.draw3DRect(1, 1, d.width - 3, d.height - 3, false);
		}

		public void update(Graphics g) {
			paint(g);
		}

		String getText() {
			return message.getText();
		}

		void setText(String s) {
			message.fitText(s);
		}
	}
}
