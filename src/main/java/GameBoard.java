import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * gameboard.
 * contains main window for actual game.
 */

public class GameBoard extends Frame 
	implements WindowListener, KeyListener, MouseMotionListener,
			MouseListener, FocusListener, ActionListener {
	/** Subcomponents */
	private Engine engine;
	private GameBoardCanvas canvas;
	private ScoreBoard scoreBoard;
	private GaugeBoard gaugeBoard;
	private MessageBoard msgBoard;
	private AboutBox aboutBox;
	private CustomButton exit;
	private CustomButton back;
	private CustomButton about;

	public final static Color backgroundColor = Color.gray;
	public final static Color headerColor = new Color (0, 128, 0);

	/** User action constants. */
	public final static int forwardKey = 0;
	public final static int backwardKey = 1;
	public final static int leftKey = 2;
	public final static int rightKey = 3;
	public final static int fireKey = 4;


	/** Up->forward, Down->backward, Ctrl->fire. */
	private boolean [] pressedKeys = new boolean [5];
	/**
	 * The latest position of the mouse pointer.
	 */
	private int mouseX = 0;
	private int mouseY = 0;

	/** Size of the image. */
	private Dimension imageSize;
	
	byte[] pixels;
	byte[] palette;
	MemoryImageSource mis;

	/** The memory image. */	
	Image image;
	
	private Image background;


	/** Creates the game window. */
	public GameBoard (Vector tanks, Engine engine, int width, 
			int height, byte[] pixels, byte[] palette) {

		super ("T.A.N.K.S");
		
		// The tank list must not be empty and its first element must be a LocalTank, because the
		// gauge and message boards follow this tank.
		LocalTank firstTank = (LocalTank)tanks.firstElement();
		
		this.engine = engine;
		setIconImage (Tanks.getIcon());
		setBackground (backgroundColor);
		
		// load image
		background = loadBackground();
		
		
		this.imageSize = new Dimension (width, height);
		this.pixels = pixels;
		this.palette = palette;
		
		// The canvas constructor builds the frame's image source and image from pixels and
		// palette, so those two fields must be set before this line.
		// The canvas gets a copy, since it adds its border to the size it keeps.
		canvas = new GameBoardCanvas (this, new Dimension (imageSize));
		scoreBoard = new ScoreBoard (tanks, palette);
		gaugeBoard = new GaugeBoard (firstTank, background);
		msgBoard = new MessageBoard (firstTank, this, engine, palette);
		aboutBox = new AboutBox (this);

		exit = new CustomButton ("Exit");
		back = new CustomButton ("Back");
		about = new CustomButton ("About");

		addComponents();
		// pack() must run after the components are added, because the centering below uses the
		// packed size.
		pack();
		
		/* Crosshair cursor over the game canvas; key events go to both
		* this frame and the message board.
		*/
		canvas.setCursor (new Cursor (Cursor.CROSSHAIR_CURSOR));
		// Only the canvas receives key and mouse listeners. focusGained keeps moving focus back to
		// the canvas so the arrow keys and Ctrl keep reaching it.
		canvas.addKeyListener (this);
		canvas.addKeyListener (msgBoard);
		canvas.addMouseMotionListener (this);
		canvas.addMouseListener (this);
		
		about.setActionListener (this);
		// Every focusable part passes focus on to the canvas through focusGained.
		about.addFocusListener (this);
		
		back.setActionListener (this);
		back.addFocusListener (this);

		exit.setActionListener (this);
		exit.addFocusListener (this);
		
		scoreBoard.addFocusListener (this);
		gaugeBoard.addFocusListener (this);
		addFocusListener (this);
		         

		addWindowListener (this);
		
		/* Center the frame on the screen. */
		Dimension size = getSize(); 
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation (	(screenSize.width - size.width) / 2,
						(screenSize.height - size.height) / 2);

		setResizable (false);
	}

	/** Exit the game when the window is closed. 
	* @param ev the event
	*/
	public void windowClosing (WindowEvent ev) {
		// The window is hidden before the engine is told to exit.
		setVisible (false);
		engine.exit();
	}

	public void windowOpened (WindowEvent ev) {}
	public void windowDeiconified (WindowEvent ev) {}
	public void windowActivated (WindowEvent ev) {}
	public void windowDeactivated (WindowEvent ev) {}
	public void windowClosed (WindowEvent ev) {}
	public void windowIconified (WindowEvent ev) {} 

	/**
	 * Handle keyboard events: arrow keys move the tank, Ctrl fires,
	 * Escape goes back to the settings.
	 */
	public void keyPressed (KeyEvent kev) {
		switch (kev.getKeyCode()) {
		case KeyEvent.VK_UP:
			pressedKeys[forwardKey] = true;
			break;
		case KeyEvent.VK_DOWN:
			pressedKeys[backwardKey] = true;
			break;
		case KeyEvent.VK_LEFT:
			pressedKeys[leftKey] = true;
			break;
		case KeyEvent.VK_RIGHT:
			pressedKeys[rightKey] = true;
			break;
		case KeyEvent.VK_CONTROL:
			pressedKeys[fireKey] = true;
			break;
		case KeyEvent.VK_ESCAPE:
			// Escape does the same as the Back button: hide, dispose, then return to the settings.
			setVisible (false);
			dispose();
			engine.backToSettings();
			break;
		}
	}

	public void keyReleased (KeyEvent kev) {
		switch (kev.getKeyCode()) {
		case KeyEvent.VK_UP:
			pressedKeys[forwardKey] = false;
			break;
		case KeyEvent.VK_DOWN:
			pressedKeys[backwardKey] = false;
			break;
		case KeyEvent.VK_LEFT:
			pressedKeys[leftKey] = false;
			break;
		case KeyEvent.VK_RIGHT:
			pressedKeys[rightKey] = false;
			break;
		case KeyEvent.VK_CONTROL:
			pressedKeys[fireKey] = false;		
			break;
		}
	}

	public void keyTyped (KeyEvent kev) {
		/* ignore */
	}
	/**
	 * Handle mouse drags.
	 */
	public void mouseDragged (MouseEvent mev) {
		// Coordinates are clamped to 0..width-1 and 0..height-1. For example, with a width of 320,
		// x = -3 becomes 0 and x = 330 becomes 319.
		mouseX = mev.getX();
		mouseY = mev.getY();

		/* Keep the position inside the image. */
		if (mouseX < 0)
			mouseX = 0;
		if (mouseX >= imageSize.width)
			mouseX = imageSize.width-1;
		if (mouseY < 0)
			mouseY = 0;
		if (mouseY >= imageSize.height)
			mouseY = imageSize.height-1;
	}

	/**
	 * Handle mouse movements.
	 */
	public void mouseMoved (MouseEvent mev) {
		// Drags are handled like moves, so aiming still follows the pointer while a button is held
		// down to fire.
		mouseDragged (mev);
	}

	/**
	 * Handle mouse button click.
	 */
	public void mouseClicked (MouseEvent mev) {
		/* Ignore */
	}

	/**
	 * Handle mouse button press.
	 */
	public void mousePressed (MouseEvent mev) {
		// Any mouse button shares the fire flag with Ctrl, so releasing either one clears it.
		pressedKeys[fireKey] = true;
	}
	/**
	 * Handle mouse button release.
	 */
	public void mouseReleased (MouseEvent mev) {
		pressedKeys [fireKey] = false;
	}
	/**
	 * Handle it when the mouse enters the Canvas.
	 */
	public void mouseEntered (MouseEvent mev) {
		/* Ignore */
	}
	/**
	 * Handle it when the mouse leaves the Canvas.
	 */
	public void mouseExited (MouseEvent mev) {
		/* Ignore */
	}

	public void actionPerformed (ActionEvent ev) {
		if (ev.getSource() == about) {
			aboutBox.open();
		} else if (ev.getSource() == back) {
			setVisible (false);
			dispose();
			engine.backToSettings();
		} else if (ev.getSource() == exit) {
			setVisible (false);
			engine.exit();
		}
	}	

	public void focusGained (FocusEvent fev) {
		// Focus on the frame, a button or a side board is passed to the canvas.
		canvas.requestFocus();
	}
	public void focusLost (FocusEvent fev) {
	}
	
	/**
	 * The background image is tiled from the top-left corner in steps of its own size. For
	 * example, a 64 pixel wide tile on a 500 pixel wide frame gives 8 columns, and the last one is
	 * clipped.
	 */
	public void paint (Graphics g) {
		Dimension size = getSize();
		
		int w = background.getWidth (null);
		int h = background.getHeight (null);
	
		for (int y = 0; y < size.height; y += h) {
			for (int x = 0; x < size.width; x += w) {
				g.drawImage (background, x, y, null);
			}
		}
	}	
		
	public void update (Graphics g) {
		// Calls paint directly instead of the default update, which clears the frame first and
		// makes it flash.
		paint (g);		
	}
	
	/** Place components on frame */
	private void addComponents() {

		setLayout (new GridBagLayout());		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		/* Size of gameboard */
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		gbc.insets.bottom = 5;
		gbc.insets.right = 5;
		// The canvas spans two rows, so the gauge board and the score board stack to its right.
		gbc.gridheight = 2;
		add (canvas, gbc);
		
		/* Size of gaugeboard */
		gbc.insets.top = 20;
		gbc.insets.left = 5;
		gbc.insets.bottom = 5;
		gbc.insets.right = 20;
		gbc.gridheight = 1;
		// REMAINDER ends the row, so each of these components sits on a row of its own in the
		// right column.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		add (gaugeBoard, gbc);
		
		/* Size of scoreboard */		
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		gbc.insets.bottom = 5;		
		gbc.insets.right = 20;
		gbc.anchor = GridBagConstraints.NORTH;
		add (scoreBoard, gbc);
		
		/* Size of messageboard */		
		gbc.insets.top = 5;
		gbc.insets.left = 20;
		gbc.insets.bottom = 20;
		gbc.insets.right = 5;
		gbc.gridwidth = 1;
		// The message board sits below the canvas and spans three rows, beside the three buttons.
		gbc.gridheight = 3;
		gbc.anchor = GridBagConstraints.CENTER;		
		gbc.fill = GridBagConstraints.BOTH;
		add (msgBoard, gbc);				
	
		/* Size of buttons */		
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		gbc.insets.bottom = 5;		
		gbc.insets.right = 20;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTH;
		add (about, gbc);
		
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		gbc.insets.bottom = 5;
		gbc.insets.right = 20;
		gbc.anchor = GridBagConstraints.CENTER;
		add (back, gbc);
		
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		gbc.insets.bottom = 20;
		gbc.insets.right = 20;
		gbc.anchor = GridBagConstraints.NORTH;
		add (exit, gbc);
	}
	
	/**
	 * Update the heat gauge.
	 */
	public void updateHeatGauge() {
		gaugeBoard.updateHeatGauge();
	}
	
	/**
	 * Update the hit point gauge.
	 */
	public void updateHPGauge() {
		gaugeBoard.updateHPGauge();
	}
	
	public void updateScoreboard() {
		scoreBoard.update();
	}
	
	public void newPixels (int x, int y, int w, int h) {
		// Sends the changed rectangle of the pixel array to the image. mis is created by the
		// canvas constructor.
		mis.newPixels (x, y, w, h);
	}

	public void refresh() {
		canvas.repaint();
	}
	
	public void displayMessage (String msg, byte color) {
		msgBoard.displayMessage (msg, color);
	}
	
	public void start() {
		setVisible (true);
		try {
			// Waits half a second after showing the frame before giving the canvas focus. An
			// interruption only cuts the wait short.
			Thread.sleep (500);
		} catch (InterruptedException ex) {}
		canvas.requestFocus();	
		
		engine.displayMessage ("# Press [FIRE] to start");		
	}
	
	private Image loadBackground() {
		try {
			FileInputStream in = new FileInputStream ("graphics/camo.gif");
			byte[] data = new byte [in.available()];
			in.read (data);
			in.close ();
			Image img = Toolkit.getDefaultToolkit().createImage (data);
			// Waits until the image is fully loaded, so getWidth and getHeight in paint return
			// real sizes instead of -1. An IOException ends the program.
			MediaTracker tracker = new MediaTracker (this);
			tracker.addImage (img, 0);
			try { 		 
				tracker.waitForID (0);
			} catch (InterruptedException ex) {}
			return img;
		} catch (IOException e) {
			Tanks.fatalError ("Error loading background: " + e.getMessage());
			return null;
		}		
	}
	
	
	/** Returns an array of booleans indicating which keys are pressed. */
	public boolean[] getUserAction() {
		// Returns the live array, not a copy, so callers see later key changes.
		return pressedKeys;
	}
	
	/** Returns the X position of the mouse pointer. */
	public int getMouseX() {
		return mouseX;
	}
	/** Returns the Y position of the mouse pointer. */
	public int getMouseY() {
		return mouseY;
	}
		
	/** -------------------------------------------------------------------- */
	/**
	 * The inner class that shows the game board with tanks, players, bullets etc.
	 */
	private static class GameBoardCanvas extends Canvas {
		private Dimension size;
		final GameBoard gameBoard;

		public GameBoardCanvas (GameBoard parent, Dimension size) {

			gameBoard = parent;
		
			this.size = size;
			/* Create a memory image source and an image. */
			IndexColorModel colorModel = new IndexColorModel (
					8, 256, gameBoard.palette, 0, false);
			gameBoard.mis = new MemoryImageSource (
				size.width, size.height, colorModel,
				gameBoard.pixels, 0, size.width);
			// In animated mode, newPixels calls reach the image. Turning off full buffer updates
			// sends only the changed rectangle.
			gameBoard.mis.setAnimated (true);
			gameBoard.mis.setFullBufferUpdates (false);
			gameBoard.image = createImage (gameBoard.mis);
			/* Room for the 2 pixel border on each side. */
			size.width += 4;
			size.height += 4;
		}
	
		/**
		 * Paint the canvas. This includes the borders "behind" the image.
		 */
		public void paint (Graphics g) {
			/*
			 * Draw the image and draw "behind" it: first outwards, then inwards.
			 */
			g.drawImage (gameBoard.image, 2, 2, null);
			g.setColor (backgroundColor);
			g.draw3DRect (0, 0, size.width-1, size.height-1, false);
			g.draw3DRect (1, 1, size.width-3, size.height-3, false);
		}
		
		public void update (Graphics g) {
			paint (g);
		}
	
		/**
		 * Allow layouters to enquire about the dimensions of this canvas.
		 * @return the preferred size
		 */
		public Dimension getPreferredSize() {
			return this.size;
		}
	
		/**
		 * Allow layouters to enquire about the dimensions of this canvas.
		 * @return the maximum size
		 */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
	
		/**
		 * Allow layouters to enquire about the dimensions of this canvas.
		 * @return the mimimum size
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}
}
