/*
 * A UDP relay server for one game map: each datagram arriving on the map's port is sent on to
 * every client it has already seen, and the sender is registered as a client if it is new. The
 * constructor either builds an AWT window, whose Start button launches the server thread, or
 * starts the thread at once in text mode. The run loop and the window share selectedMap, port and
 * the volatile running reference, and clearing running ends the loop. A client is dropped once
 * CLIENT_TIMEOUT packets arrive in a row without one from it, or when a send to it fails.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class UDPServer implements Runnable
{
	// Constants
	private static final String TITLE = "T.A.N.K.S UDP Server 1.001";
	
	// Buffer size for payload
	private static final int BUFSIZE = 256;
	
	// Client connection timeout (number of received packets)
	private static final int CLIENT_TIMEOUT = 50;
	
	// Socket receive timeout in milliseconds.
	private static final int RECEIVE_TIMEOUT = 100;
	
	// The first map (selectedMap=0) will be served at UDP port <FIRST_PORT>.
	// Each map is then served at port <FIRST_PORT> + <selectedMap>.
	static final int FIRST_PORT = 2000;
		
	/**
	 * The index in this array is the map number, so map 3 ("OpposingBases") is served on port
	 * 2003.
	 */
	private static final String maps[] = 
	{	"Temple", "Spiral", "Racetrack", "OpposingBases", "Dogtrack",
		"Tanks", "Duel", "Arena", "Chess", "NorthVsSouth" };
	
	// Port (<FIRST_PORT> and above, dependent on map)
	int selectedMap;
	int port;
	
	// Use a GUI? ("No" means text-mode)
	private boolean gui;
	
	// Fields
	private Frame				frame;			// Main UI window
	private TextArea			messages;		// Text area for output
	Button						button;			// Top left button
	Choice						mapSelector;	// Top right map selector
	private TextField			serverAddress;	// Server address field
	/**
	 * Volatile so the server thread sees stopThread's null write; run keeps looping only while
	 * this still refers to its own thread.
	 */
	private volatile Thread		running;		// UDP server thread
		
	UDPServer( int mapNumber, boolean gui )
	{
		// Negative or too-large numbers fall back to map 0, so port always lands in the range 2000
		// to 2009.
		if( mapNumber > 0 && mapNumber < maps.length )
			selectedMap = mapNumber;
		else
			selectedMap = 0;
		port = FIRST_PORT + selectedMap;
		
		this.gui = gui;
		
		if( gui )
		{
			createGUI();
		}
		else
		{
			print( "\n" + TITLE + "\n\n" );
			startThread();
		}
	}
	
	void startThread()
	{
		running = new Thread( this );
		running.start();
	}
	
	/**
	 * The loop notices this within about RECEIVE_TIMEOUT milliseconds, because receive times out
	 * and the loop condition is checked again.
	 */
	void stopThread()		{ running = null; }	// Stop the UDP server thread
	
	private void addComponents()	// Add components to the main window
	{
		frame.setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top=10; c.insets.left=10; c.insets.bottom=10; c.insets.right=10;
		
		c.anchor = GridBagConstraints.WEST;
		// Setting gridwidth to REMAINDER after the button makes the map panel close the first row,
		// and the text area then gets a full row of its own.
		c.ipadx=40; frame.add( button, c ); c.ipadx=0; c.gridwidth=GridBagConstraints.REMAINDER;
		Container p = new Panel(); p.add( new Label("Map:") ); p.add( mapSelector );
		frame.add( p, c );
		
		c.anchor = GridBagConstraints.CENTER; c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.top=0;
		frame.add( messages, c );
		
		// The last row goes back to single-cell width so the label and the address field share it.
		c.gridwidth=1; c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.NONE;
		frame.add( new Label("Server address: "), c );
		c.gridwidth=GridBagConstraints.REMAINDER;
		frame.add( serverAddress, c );
	}
	
	private void createGUI()
	{
		frame = new Frame( TITLE );
		
		frame.setBackground( new Color(192,192,192) );
		frame.setForeground( Color.black );
		
		String localAddress;
		
		try
		{
			localAddress = InetAddress.getLocalHost().getHostName() + " (" +
				InetAddress.getLocalHost().getHostAddress() + ")";
		}
		catch( UnknownHostException e ) { localAddress = "Host unknown!"; }
		
		serverAddress = new TextField( localAddress );
		serverAddress.setEditable( false );
		
		mapSelector = new Choice();
		for( int i=0; i<maps.length; i++ )
			mapSelector.add( maps[i] );
		
		mapSelector.select( selectedMap );
		
		messages = new TextArea( "", 20, 80, TextArea.SCROLLBARS_VERTICAL_ONLY );
		messages.setEditable( false );
		messages.setBackground( new Color(112,112,112) );
		messages.setForeground( Color.green );
		
		button = new Button( "Start" );
		
		addComponents();
		
		// Catch events
		EventHandler listener = new EventHandler();
		frame.addWindowListener( listener );
		mapSelector.addItemListener( listener );
		button.addActionListener( listener );
		
		// pack must come before centering so that getSize returns the real window size; for
		// example, a 600-pixel-wide window on a 1920-pixel screen is placed at x = 660.
		frame.pack();
		
		// Center the window on the screen
		Dimension windowSize = frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation( ( screenSize.width - windowSize.width ) / 2, 
			( screenSize.height - windowSize.height ) / 2 );
		
		frame.setVisible( true );
	}
	
	public static void main( String[] args )
	{
		int mapNumber = 0;
		boolean gui = true;
		
		if( args.length > 0 )
		{
			for( int i=0; i<args.length; i++ )
			{
				// Every other argument is parsed as a map number and the last one wins; any
				// argument that is not a number prints the usage text and exits.
				if( args[i].equals( "-nogui" ) )
					gui = false;
				else
				{
					try
					{
						mapNumber = Integer.parseInt( args[i] );
					}
					catch( NumberFormatException e )
					{
						System.out.println( "Usage:" );
						System.out.println( "\tjava UDPServer [-nogui] [mapnumber]\n" );
						System.out.println( "\t-nogui    - Start in text-mode" );
						System.out.println( "\tmapnumber - The map the server will host (0 - " + ( maps.length - 1 ) +
							").\n" );
						System.out.println( "\tThe default setting runs the server on map 0 with the " +
							"GUI activated." );
						System.exit( 0 );
					}
				}
			}
		}
		
		new UDPServer( mapNumber, gui );
	}
	
	public void run()	// Listen for incoming packets and relay them to all clients
	{
		DatagramSocket		receiveSocket	= null;
		Vector				clients			= new Vector();
		Client				client			= null;
		InetAddress			addr			= null;
		// This local holds the sender's port and hides the field, so the socket is bound with
		// this.port instead.
		int					port			= 0;
		
		try
		{
			receiveSocket = new DatagramSocket( this.port );
			receiveSocket.setSoTimeout( RECEIVE_TIMEOUT );
			
			if( !gui )
			{
				print( "Local server: " + InetAddress.getLocalHost().getHostName() + " (" +
					InetAddress.getLocalHost().getHostAddress() + ")\n" );
			}
			
			// Subtracting FIRST_PORT from the bound port gives back the map index for the message.
			print( "Server started for map " + maps[receiveSocket.getLocalPort() - FIRST_PORT] +
				" ...\n" );
			
			byte[] receiveBuffer = new byte[ BUFSIZE ];
			DatagramPacket datagram = new DatagramPacket( receiveBuffer, BUFSIZE );
			
			while( Thread.currentThread() == running )
			{
				// Make sure the buffer is large enough
				datagram.setLength( BUFSIZE );
				
				try
				{
					receiveSocket.receive( datagram );
					addr = datagram.getAddress();
					port = datagram.getPort();
					
					// The server will drop the client if it doesn't *receive anything* from the
					// client within a certain number of received packets.
					// When a packet is received from one client, another client might still be
					// idle - so we check all the other clients first.
					boolean found = false;
					
					// The list is walked backwards so that removing the current element does not
					// shift the entries still to be visited.
					for( int i=clients.size()-1; i>=0; i-- )
					{
						client = (Client)clients.elementAt( i );
						
						// Each received packet counts down every client. A client added with 50 is
						// removed on the 50th later packet unless one of its own resets it. The
						// sender is counted down too, so if its counter reaches zero on its own
						// packet, it is removed and then added again below.
						if( (--client.timeout) == 0 )		// Disconnected
						{
							print( "Client disconnected: " + client.iaddr.toString() + ":" +
								client.port + "\n" );
							
							clients.removeElement( client );
						}
						else						// Relay
						{
							// The same datagram, with its received payload and length, is sent on
							// by changing only the destination, so the sender also gets its own
							// packet back.
							datagram.setAddress( client.iaddr );
							datagram.setPort( client.port );
							
							if( addr.equals( client.iaddr ) && port == client.port )
							{	// A client we have already seen
								client.timeout = CLIENT_TIMEOUT;
								found = true;
							}
							
							try
							{
								receiveSocket.send( datagram );
							}
							catch( IOException e )		// Send failed
							{
								print( "Removed client: " + client.iaddr.toString() + ":" +
									client.port + "\n" );
								
								clients.removeElement( client );
							}
						}
					}
					
					// A new client is added after the relay loop, so the first packet it sends
					// reaches the others but not itself.
					if( !found )	// New client
					{
						client = new Client( addr, port, CLIENT_TIMEOUT );
						
						print( "Added client: " + client.iaddr.toString() + ":" + client.port
							+ "\n" );
						
						clients.addElement( client );
					}
				}
				catch( InterruptedIOException e ) {}	// Timeout (ignore)
			}
			
			// close socket
			receiveSocket.close();
		}
		catch( Exception e )
		{
			print( e.toString() + "\n\n" );
		}
		
		print( "Server stopped.\n" );
		
		// This runs after any exit, including a failed bind when the port is in use, so the window
		// always returns to the Start state.
		if( gui )
		{
			button.setLabel( "Start" );
			mapSelector.setEnabled( true );
		}
	}
	
	private void print( String s )
	{
		if( gui )	messages.append( s );
		else		System.out.print( s );
	}
	
	/**
	 * A known peer: address, port and the number of received packets left before it is dropped.
	 */
	private class Client
	{
		public InetAddress iaddr;
		public int port;
		public int timeout;
		
		Client( InetAddress iaddr, int port, int timeout )
		{
			this.iaddr = iaddr;
			this.port = port;
			this.timeout = timeout;
		}
	}
	
	private class EventHandler implements WindowListener, ActionListener, ItemListener
	{
		public void windowClosed( WindowEvent e ) {}
		public void windowOpened( WindowEvent e ) {}
		public void windowDeactivated( WindowEvent e ) {}
		public void windowDeiconified( WindowEvent e ) {}
		public void windowActivated( WindowEvent e ) {}
		public void windowIconified( WindowEvent e ) {}
		
		public void itemStateChanged( ItemEvent e )
		{
			// This changes port only for the next start, since the selector is disabled while the
			// server runs.
			selectedMap = mapSelector.getSelectedIndex();
			port = FIRST_PORT + selectedMap;
		}
		
		public void windowClosing( WindowEvent e )
		{
			System.exit( 0 );
		}
		
		public void actionPerformed( ActionEvent e )
		{
			if( button.getLabel().equals( "Start" ) )
			{
				button.setLabel( "Stop" );
				mapSelector.setEnabled( false );
				startThread();
			}
			else
			{
				// The label stays "Stop" until run finishes and sets it back itself.
				stopThread();
				mapSelector.setEnabled( true );
			}
		}
		
	}
	
}
