/*
 * Runs the settings window for a networked tank game: it reads saved player, map and network
 * choices from a binary config file, shows them in AWT controls, and keeps the matching fields in
 * step through item and focus listeners. The constructor loads the images and settings first,
 * because every control takes its starting state from those fields. On Start, actionPerformed
 * passes the current fields to a new Engine and hands it to the ConnectBox. The window hides if
 * that call returns true, and revive shows it again. Save writes the fields in the exact order
 * loadSettings reads them, and static getters expose the logo, icon and debug flags read in main.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Tanks extends Frame implements ActionListener, FocusListener,
		ItemListener, WindowListener {

	public static final String VERSION_STRING =	"Version 1.1 copyright 1999-2000 T.A.N.K.S Development Team";
	public static final Font textFont = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font headerFont = new Font("Helvetica", Font.BOLD, 14);
	public static final Font buttonFont = new Font("Helvetica", Font.BOLD, 13);
	public static final Color fgcol = Color.black;
	public static final Color bgcol = new Color(96,192,96);
	public static final Color headerBgCol = GameBoard.headerColor;
	public static final Color headerFgCol = Color.white;
	public static final Color buttonColor = new Color(128,224,128);

	private String multicastIP = "229.1.2.3";

	/**
	 * The selected index is stored in map, saved as an int and added to firstPort to form the game
	 * port, so "Chess" at index 8 gives port 2008.
	 */
	private String[] maps = {"Temple", "Spiral", "Racetrack", "OpposingBases",
								"Dogtrack", "Tanks", "Duel", "Arena", "Chess",
								"NorthVsSouth" };
	private String[] tankTypes = {"Nugget", "Bafta", "Cricket" };
	private String settingsFile = "Tanks.config";
	/**
	 * loadGraphics reads index 0 as the logo and index 1 as the window icon, relative to the
	 * working directory.
	 */
	private String[] graphics = {"graphics/logo.gif", "graphics/icon.gif" };

	private int firstPort = 2000;

	/**
	 * Team and colour are coupled: colour 0 means team 1, colour 18 means team 2, and colours 1 to
	 * 17 mean no team, with cColor showing index colour minus one.
	 */
	private byte team = 0;
	private byte tankType = 0;
	private byte color = 1;
	private String alias = "noname";
	private int map = 0;
	private int port = firstPort;
	private byte TTL = 5;
	private boolean multicast = true;
	private String serverIP = "127.0.0.1";
	private boolean sound = false;

	private CheckboxGroup cbgTeam, cbgProtocol;
	private Checkbox cbNoTeam, cbTeamOne, cbTeamTwo,
				cbSound, cbMulticast, cbUDP;
	private Choice cColor, cMap, cTankType;
	private TextField tfAlias, tfTTL, tfUDP;
	private Label lAlias, lTankType, lMap;
	private Logo logoCanvas;
	private static Image logo;
	private static Image icon;
	private ConnectBox connectBox;
	private Button start, exit, save;

	private static int debugID = 0;
	private static boolean debugMode = false;

	/**
	 * The write order here defines the file format that loadSettings reads back. Write errors are
	 * ignored, after closing the file.
	 */
	private void saveSettings() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(settingsFile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeByte(color);
			dos.writeByte(tankType);
			byte[] aliasBytes = alias.getBytes();
			// The length goes out as a single byte and comes back through readByte in
			// loadSettings; focusLost caps the alias at 20 characters.
			dos.writeByte(aliasBytes.length);
			dos.write(aliasBytes);
			dos.writeInt(map);
			dos.writeByte(TTL);
			dos.writeBoolean(multicast);
			byte[] serverIPBytes = serverIP.getBytes();
			dos.writeByte(serverIPBytes.length);
			dos.write(serverIPBytes);
			dos.writeBoolean(sound);
			dos.close();
			fos.close();
		}
		catch (IOException ie) {
			// On any write failure only the underlying stream is closed and nothing is reported,
			// so the file may be left partly written.
			try {
				if (fos != null)
					fos.close();
			}
			catch (IOException e) {}
		}
	}

	/**
	 * Hides the frame, then ends the JVM with status 0; nothing after System.exit runs.
	 */
	private void exit()
	{
		this.setVisible(false);
		System.exit(0);
	}

	public Tanks() {
		super("T.A.N.K.S Settings");
		setFont(textFont);
		setBackground(bgcol);
		setForeground(fgcol);
		// loadGraphics must run before setIconImage, since it is what fills icon, and loadSettings
		// must run before the controls below, which all read their initial state from the fields.
		loadGraphics();
		setIconImage(icon);
		loadSettings();

		connectBox = new ConnectBox(this);

		// Create components
		cColor = new Choice();
		cColor.add("Coral");
		cColor.add("Red");
		cColor.add("Magenta");
		cColor.add("Pink");
		cColor.add("Purple");
		cColor.add("Dark Purple");
		cColor.add("Blue 1");
		cColor.add("Blue 2");
		cColor.add("Blue 3");
		cColor.add("Light Blue");
		cColor.add("Cyan");
		cColor.add("Green 1");
		cColor.add("Green 2");
		cColor.add("Green 3");
		cColor.add("Green 4");
		cColor.add("Green 5");
		cColor.add("Yellow");
		// For example, colour 5 selects "Purple" at index 4; for the team colours 0 and 18 the
		// choice stays at its first entry and is disabled.
		if (color > 0 && color < 18)
			cColor.select(color - 1);
		else
			cColor.setEnabled(false);

		cbgTeam = new CheckboxGroup();
		// When colour is between 0 and 18, exactly one of these three starts checked, matching the
		// coupling that itemStateChanged keeps.
		cbNoTeam = new Checkbox("No team - choose color: ",
								cbgTeam, color > 0 && color < 18);
		cbTeamOne = new Checkbox("Team Orange", cbgTeam, (color == 0));
		cbTeamTwo = new Checkbox("Team Grey", cbgTeam, (color == 18));

		cMap = new Choice();
		for (int i = 0; i < maps.length; i++)
			cMap.add(maps[i]);
		cMap.select(map);

		cTankType = new Choice();
		for (int i = 0 ; i < tankTypes.length; i++)
			cTankType.add(tankTypes[i]);
		cTankType.select(tankType);

		cbSound = new Checkbox("Sound", sound);

		cbgProtocol = new CheckboxGroup();
		cbMulticast = new Checkbox("Multicasting - TTL: ", cbgProtocol,
																multicast);
		cbUDP = new Checkbox("UDP Server - IP Address: ", cbgProtocol,
																!multicast);

		tfAlias = new TextField(alias, 15);
		tfTTL = new TextField(Byte.toString(TTL), 3);
		tfUDP = new TextField(serverIP, 15);
		tfTTL.setEnabled(multicast);
		tfUDP.setEnabled(!multicast);

		lAlias = new Label("Alias: ");
		lTankType = new Label("Tank type: ");
		lMap = new Label("Game map: ");

		logoCanvas = new Logo();

		start = new Button("Start");
		exit = new Button("Exit");
		save = new Button("Save settings");

		addComponents();

		// Add listeners
		addWindowListener(this); // Catches close button
		start.addActionListener(this);
		exit.addActionListener(this);
		save.addActionListener(this);

		cColor.addItemListener(this);
		cMap.addItemListener(this);
		cTankType.addItemListener(this);
		cbNoTeam.addItemListener(this);
		cbTeamOne.addItemListener(this);
		cbTeamTwo.addItemListener(this);
		cbSound.addItemListener(this);
		cbMulticast.addItemListener(this);
		cbUDP.addItemListener(this);

		tfAlias.addFocusListener(this);
		tfTTL.addFocusListener(this);
		tfUDP.addFocusListener(this);

		// pack sizes the frame before it is centred: on a 1024x768 screen, a 300x500 frame lands
		// at (362, 134).
		pack();
		Dimension dim = getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - dim.width) / 2,
					(screenSize.height - dim.height) / 2);
		setResizable(false);
		setVisible(true);
		tfAlias.setCaretPosition(0);
		tfTTL.setCaretPosition(0);
		tfUDP.setCaretPosition(0);
		try {
			Thread.sleep(200);
		}
		catch(InterruptedException ie) {}
		start.requestFocus();
	}

	// Choices
	public void itemStateChanged(ItemEvent ie) {
		Object source = ie.getSource();
		if (source == cColor) {
			// The choice index is shifted by one so that codes 1 to 17 never collide with the team
			// codes 0 and 18.
			color = (byte)(cColor.getSelectedIndex() + 1);
			return;
		}
		if (source == cMap) {
			map = cMap.getSelectedIndex();
			// The port is kept derived from the map index, exactly as in loadSettings, so the two
			// cannot drift apart.
			port = firstPort + map;
			return;
		}
		if (source == cTankType) {
			tankType = (byte)(cTankType.getSelectedIndex());
			return;
		}
		// The three choices return early above; checkbox events fall through this chain, where
		// each team box rewrites both team and colour together.
		if (source == cbNoTeam) {
			cColor.setEnabled(true);
			team = 0;
			color = (byte)(cColor.getSelectedIndex() + 1);
		}
		else if (source == cbTeamOne) {
			cColor.setEnabled(false);
			team = 1;
			color = 0;
		}
		else if (source == cbTeamTwo) {
			cColor.setEnabled(false);
			team = 2;
			color = 18;
		}
		else if (source == cbMulticast) {
			multicast = true;
			tfTTL.setEnabled(multicast);
			tfUDP.setEnabled(!multicast);
		}
		else if (source == cbUDP) {
			multicast = false;
			tfTTL.setEnabled(multicast);
			tfUDP.setEnabled(!multicast);
		}
		else if (source == cbSound)
			sound = !sound;
	}

	// Useless window listening
	public void windowDeactivated(WindowEvent e) {}

	// Drawing the frame in 3D
	public void paint(Graphics g) {
		// Fills the area inside the insets, leaving a 2-pixel margin, then draws two raised 3D
		// rectangles 1 pixel apart. With width 400 and side insets totalling 8, the outer
		// rectangle is 391 wide.
		Dimension dim = this.getSize();
		Insets insets = this.getInsets();
		int top = insets.top, left = insets.left,
			bottom = insets.bottom, right = insets.right;
		g.setColor(bgcol);
		g.fillRect(left + 2, top + 2, dim.width - 4 - (left + right),
											dim.height - 4 - (top + bottom));
		g.draw3DRect(left, top, dim.width - 1 - (left + right),
								dim.height - 1 - (top + bottom), true);
		g.draw3DRect(left + 1, top + 1, dim.width - 3 - (left + right),
									dim.height - 3 - (top + bottom), true);
	}

	public void windowClosing(WindowEvent e) {
		exit();
	}

	/**
	 * Each file is read whole, using available() as its size, and any IOException ends the program
	 * through fatalError. The MediaTracker waits on both images so that they are fully decoded
	 * before the constructor sets the icon.
	 */
	private void loadGraphics() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		byte[] rawData = null, iconData = null;
		try {
			FileInputStream fis = new FileInputStream(graphics[0]);
			rawData = new byte[fis.available()];
			fis.read(rawData);
			fis.close();
			fis = new FileInputStream(graphics[1]);
			iconData = new byte[fis.available()];
			fis.read(iconData);
			fis.close();
		}
		catch (IOException ie) {
			fatalError("Error loading graphics: " + ie.getMessage());
		}
		logo = toolkit.createImage(rawData);
		icon = toolkit.createImage(iconData);
		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(logo, 0);
		mediaTracker.addImage(icon, 1);
		try {
			mediaTracker.waitForID(0);
			mediaTracker.waitForID(1);
		}
		catch (InterruptedException ie) { }
	}

	/**
	 * One GridBagConstraints is reused throughout, with its fields changed between adds. A
	 * gridwidth of 1 places a label and REMAINDER ends its row, so the form builds as
	 * label/control pairs under section headers.
	 */
	private void addComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.top = 10;
		gbc.insets.left = 10;
		gbc.insets.bottom = 5;
		gbc.insets.right = 10;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(logoCanvas, gbc);
		gbc.insets.top = 0;
		add(new Label(VERSION_STRING, (Label.CENTER)), gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets.top = 0;
		gbc.insets.left = 20;
		gbc.insets.right = 20;
		gbc.insets.bottom = 10;
		Label l = new Label(" Player settings", Label.LEFT);
		l.setBackground(headerBgCol);
		l.setForeground(headerFgCol);
		l.setFont(headerFont);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(l, gbc);
		gbc.insets.bottom = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		add(lAlias, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(tfAlias, gbc);
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		add(lTankType, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(cTankType, gbc);
		gbc.insets.top = 10;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		add(cbNoTeam, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(cColor, gbc);
		gbc.insets.top = 0;
		gbc.fill = GridBagConstraints.NONE;
		add(cbTeamOne, gbc);
		add(cbTeamTwo, gbc);
		l = new Label(" Game settings", Label.LEFT);
		l.setBackground(headerBgCol);
		l.setForeground(headerFgCol);
		l.setFont(headerFont);
		gbc.insets.top = 10;
		gbc.insets.bottom = 10;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(l, gbc);
		gbc.insets.top = 0;
		gbc.insets.bottom = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		add(lMap, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(cMap, gbc);
		gbc.fill = GridBagConstraints.NONE;
		add(cbSound, gbc);
		l = new Label(" Network settings", Label.LEFT);
		l.setBackground(headerBgCol);
		l.setForeground(headerFgCol);
		l.setFont(headerFont);
		gbc.insets.top = 10;
		gbc.insets.bottom = 10;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(l, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.bottom = 0;
		gbc.gridwidth = 1;
		add(cbMulticast, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(tfTTL, gbc);
		gbc.gridwidth = 1;
		add(cbUDP, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(tfUDP, gbc);
		Panel buttonPanel = new Panel();
		// A one-row grid gives the three buttons equal widths, with 10 pixels between them.
		buttonPanel.setLayout(new GridLayout(1,3,10,0));
		start.setBackground(buttonColor);
		start.setFont(buttonFont);
		buttonPanel.add(start);
		save.setBackground(buttonColor);
		save.setFont(buttonFont);
		buttonPanel.add(save);
		exit.setBackground(buttonColor);
		exit.setFont(buttonFont);
		buttonPanel.add(exit);
		// The button panel spans the whole width with wider margins, set last so that none of the
		// earlier rows pick them up.
		gbc.insets.top = 20;
		gbc.insets.left = 10;
		gbc.insets.right = 10;
		gbc.insets.bottom = 10;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(buttonPanel, gbc);
	}

	public static Image getIcon() {
		return icon;
	}

	// TextFields
	public void focusLost(FocusEvent e) {
		TextField tf = (TextField)e.getSource();
		String value = tf.getText();
		// The else branches without braces belong to this outer if, because the inner
		// if/else-if/else counts as one statement; an empty alias restores the old one, and a long
		// one is cut to 20 characters.
		if (tf == tfAlias)
			if (value.length() > 20) {
				alias = value.substring(0, 20);
				tfAlias.setText(alias);
			}
			else if (value.length() == 0)
				tfAlias.setText(alias);
			else
				alias = value;
		else if (tf == tfTTL) {
			try {
				// Only values from -128 to 127 parse; "300" throws NumberFormatException and the
				// old TTL is restored, while "007" is rewritten as "7".
				TTL = Byte.parseByte(value);
				tfTTL.setText(Byte.toString(TTL));
			}
			catch (NumberFormatException nfe) {
				tfTTL.setText(Byte.toString(TTL));
			}
		}
		else if (tf == tfUDP)
			try {
				// Only accept addresses that resolve
				InetAddress.getByName(value);
				// The text is stored as typed, not as the resolved address, once the lookup
				// succeeds.
				serverIP = value;
			}
			catch (UnknownHostException uhe) {
				tfUDP.setText(serverIP);
			}

	}

	public static void main(String args[]) {
		// "-debug" as the first argument turns on debug mode. A second argument is parsed as
		// debugID whatever the first one is, and a non-number leaves it at 0.
		if (args.length > 0) {
			if (args[0].equals("-debug"))
				debugMode = true;
			try {
				if (args.length > 1)
					debugID = Integer.parseInt(args[1]);
			} catch (NumberFormatException nfe) { }
		}
		new Tanks();
	}

	// Buttons
	public void actionPerformed(ActionEvent ae) {
		boolean connecting;
		Button b = (Button)ae.getSource();
		if (b == start) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The Engine receives the multicast group or the server address, depending on the
			// protocol chosen. The frame hides only when connectBox.open reports true; otherwise
			// it stays up for another attempt.
			System.gc();
			Engine eng = new Engine(this, color, tankType, team, alias,
						maps[map], port, TTL, multicast ? multicastIP :
						serverIP, sound);
			connecting = connectBox.open(eng);
			setCursor(Cursor.getDefaultCursor());
			if (connecting)
				setVisible(false);
		}
		else if (b == exit)
			exit();
		else if (b == save)
			saveSettings();
	}

	// More useless event listening
	public void windowOpened(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}

	// Prevent the frame from being cleared
	public void update(Graphics g) {
		paint(g);
	}

	// Fatal error handling
	public static void fatalError(String error) {
		// Exits with status 1, so the shell sees the failure.
		System.out.println("\nFatal error:\n");
		System.out.println(error);
		System.exit(1);
	}

	public static Image getLogo() {
		return logo;
	}

	public static int getDebugID() {
		return debugID;
	}

	public void focusGained(FocusEvent e) {}

	// Useless window listening
	public void windowIconified(WindowEvent e) {}

	public static boolean debugMode() {
		return debugMode;
	}

	/**
	 * Reads the fields in the same order saveSettings writes them, assigning each one as it goes.
	 * A missing file keeps every default, and a truncated file keeps the defaults only for the
	 * fields after the point where reading stopped.
	 */
	private void loadSettings() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(settingsFile);
			DataInputStream dis = new DataInputStream(fis);
			color = dis.readByte();
			// The team follows from the colour: 0 is Team Orange, 18 Team Grey.
			team = (byte)(color == 0 ? 1 : color == 18 ? 2 : 0);
			tankType = dis.readByte();
			byte[] bytes = new byte[dis.readByte()];
			dis.read(bytes);
			alias = new String(bytes);
			map = dis.readInt();
			// The port is not stored in the file; it is rebuilt from the map index.
			port = firstPort + map;
			TTL = dis.readByte();
			multicast = dis.readBoolean();
			bytes = new byte[dis.readByte()];
			dis.read(bytes);
			serverIP = new String(bytes);
			sound = dis.readBoolean();
			dis.close();
			fis.close();
		}
		catch (IOException exception) {
			try {
				if (fis != null)
					fis.close();
			}
			catch (IOException e) { }
		}
	}

	/**
	 * Shows the settings frame again after actionPerformed has hidden it on a successful connect.
	 */
	public void revive() {
		setVisible(true);
	}

}
