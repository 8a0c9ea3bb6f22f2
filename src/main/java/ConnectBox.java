import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// Window for connecting to the network
public class ConnectBox extends Dialog implements Runnable, ActionListener, WindowListener,
         KeyListener{

    // Fonts and colors
    private static final Font
        textFont =      Tanks.buttonFont,
        buttonFont =    Tanks.buttonFont;
    /**
     * textFont is the shared button font.
     */
    private static final Color
        fgcol =         Tanks.fgcol,
        bgcol =         Tanks.bgcol,
        headerBgCol =   Tanks.headerBgCol,
        headerFgCol =   Tanks.headerFgCol,
        buttonColor =   Tanks.buttonColor;

    // GUI Components and status
    private Label progress, status;
    private Button bCancel;
    private boolean ok;
    private Engine engine;
    private volatile Thread thread;

// Methods

    // Closes this window
    private synchronized void close( boolean success ) {
        // A cancel stays a cancel, even when the attempt running then succeeds.
        if ( success && thread == null )
            return;
        // A null thread is the cancel signal that run() polls.
        thread = null;
        // ok is set before hiding, because hiding the modal dialog returns from open(), which then
        // reads ok.
        ok = success;
        setVisible( false );
    }

    // Opens this window
    public boolean open( Engine e ) {
        engine = e;
        progress.setText( "" );
        status.setText( "" );
        // setVisible(true) blocks until close(). Called from the event queue, as by the Start
        // button, the worker starts once this modal Dialog shows, so close() can end that call.
        final Thread worker = new Thread( this );
        thread = worker;
        EventQueue.invokeLater( new Runnable() {
            public void run() {
                worker.start();
            }
        } );
        setVisible( true );
        return ok;
    }

// Constructors

    // Constructor
    public ConnectBox( Frame parent ) {
        super( parent, "Network Connection", true );

        // Setup fonts and colors, and GUI components
        setBackground( bgcol );
        setForeground( fgcol );
        setFont( textFont );
        bCancel = new Button( "Cancel" );
        bCancel.setFont( buttonFont );
        bCancel.setBackground( buttonColor );
        addComponents();

        // Add event listeners
        bCancel.addActionListener( this );
        bCancel.addKeyListener( this );
        addKeyListener( this );
        addWindowListener( this );

        // Center this Dialog
        pack();
        Dimension dd = getSize(),
                  ds = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(
                (ds.width - dd.width) / 2,
                (ds.height - dd.height) / 2 );
        // Size is fixed after pack() so the placeholder-based width stays.
        setResizable( false );
    }

    // Implemented just for the interfaces
    public void windowDeactivated( WindowEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    // Event listener for key events. Escape cancels.
    public void keyPressed( KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
            close( false );
    }

    // Event listener for Window events.
    public void windowClosing( WindowEvent e ) { close( false ); }

    // Paints the background and the panel border.
    public void paint( Graphics g ) {

        // Gather dimensions of window
        Dimension d = getSize();
        Insets i = getInsets();
        int top = i.top, left = i.left,
            bottom = i.bottom, right = i.right;

        // Paint clear canvas, with panel look
        g.setColor( bgcol );
        g.fillRect(
            left+2, top+2,
            d.width-4 - (left+right),
            d.height-4 - (top+bottom) );
        g.draw3DRect( left, top,
            d.width-1 - (left+right),
            d.height-1 - (top+bottom), true );
        g.draw3DRect( left+1, top+1,
            d.width-3 - (left+right),
            d.height-3 - (top+bottom), true );
    }

    // Inserts all component
    private void addComponents() {

        // Use GridBagLayout
        setLayout( new GridBagLayout() );
        GridBagConstraints con = new GridBagConstraints();
        con.weightx = 1;
        con.weighty = 1;
        con.insets.top = 10;
        con.insets.left = 10;
        con.insets.right = 10;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.anchor = GridBagConstraints.CENTER;
        con.gridwidth = GridBagConstraints.REMAINDER;

        // Header label
        con.insets.bottom = 5;
        Component comp = new Label( "Connecting to the network", Label.CENTER );
        comp.setBackground( headerBgCol );
        comp.setForeground( headerFgCol );
        add( comp, con );

        // Status labels
        con.insets.top = 5;
        // The 20-character placeholder sizes the labels for pack(). The longest progress string is
        // 10 times "oo", which is also 20 characters. open() clears the placeholder.
        progress = new Label( "XXXXXXXXXXXXXXXXXXXX", Label.CENTER );
        add( progress, con );
        status = new Label( "XXXXXXXXXXXXXXXXXXXX", Label.CENTER );
        add( status, con );

        // Cancel button
        con.fill = GridBagConstraints.NONE;
        con.insets.bottom = 10;
        con.anchor = GridBagConstraints.CENTER;
        con.ipadx = 80;
        add( bCancel, con );
    }

    // Calls internal painter.
    public void update( Graphics g ) {
        paint( g );
    }

    // Event handler
    public void actionPerformed( ActionEvent e ) {
        // Cancel button. Any action from it aborts the connection.
        close( false );
    }

    // Implemented just for the interfaces
    public void windowOpened( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowActivated( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void keyReleased( KeyEvent e ) {}

    // Sets status
    private void setStatus( String s ) {
        status.setText( s );
    }

    // Allow another thread to connect to the network
    public void run() {

        // Start by preparing the connection
        if ( !engine.prepareNetworkConnection() ) {
            // On failure the loop is skipped and the dialog stays open showing the status until
            // the user cancels.
            setStatus( "[connection failed!]" );
            thread = null;
        }

        boolean connected = false;
        // tries only drives the progress indicator. Attempts continue until success or cancel.
        int tries = 0;

        // Loop until connection suceeds or is cancelled
        while ( thread != null && !connected ) {

            // Try to connect to the network
            connected = engine.connectNetwork();

            // Create new indicator string
            StringBuffer indicator = new StringBuffer();
            // tries%10 gives 1 to 10 repeats, so the bar cycles from 2 to 20 characters.
            for ( int i = 0; i <= tries%10; i++ )
                indicator.append( "oo" );
            progress.setText( indicator.toString() );
            tries++;

            // A cancel is noticed at the next loop check, after the current attempt and at most a
            // one-second sleep.
            if ( !connected ) {
                // Failed try, wait for a while
                setStatus( "[not connected]" );
                try {
                    Thread.sleep( 1000 );
                } catch( InterruptedException ex ) {}
            }
        }

        if ( connected ) {
            // Success, close this Dialog and start the game
            setStatus( "[connected]" );
            // Closing first lets open() return true. engine.start() then runs on this worker
            // thread, unless the user cancelled.
            close( true );
            if ( ok )
                engine.start();
        }
    }
}
