/*
 * Shows a modal dialog with the program's version line and a credits grid, styled with the shared
 * fonts and colors from Tanks. The constructor creates the OK button, lays out every row through
 * addComponents, registers the dialog as its own listener, then packs and centers it on screen.
 * The OK action, Escape pressed on the button or the dialog, and the window's close control all
 * route to close(), which only hides the dialog. open() shows it, and because the dialog is modal
 * the caller blocks until it is hidden. paint and update draw a filled background framed by two
 * raised borders.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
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

// Window describing the T.A.N.K.S Team
public class AboutBox extends Dialog implements ActionListener, WindowListener,
         KeyListener{

    // Fonts and colors
    private final Font
        textFont =      Tanks.textFont,
        headerFont =    Tanks.headerFont,
        buttonFont =    Tanks.buttonFont;
    private final Color
        fgcol =         Tanks.fgcol,
        bgcol =         Tanks.bgcol,
        headerBgCol =   Tanks.headerBgCol,
        headerFgCol =   Tanks.headerFgCol,
        buttonColor =   Tanks.buttonColor;

    // Button to close window
    private final Button ok;

// Methods

    // Closes this window
    private void close() {
        // Hiding rather than disposing keeps the dialog and its components, so a later open() can
        // show them again.
        setVisible( false );
    }

    // Opens this window
    public void open() {
        // Because the dialog is modal, this call blocks its caller until close() hides the window.
        setVisible( true );
    }

    // Creates header label
    private Label headerLabel( String s ) {
        // Used for section headers; with fill set to HORIZONTAL the header background stretches
        // across the whole row.
        Label l = new Label( s, Label.LEFT );
        l.setFont( headerFont );
        l.setBackground( headerBgCol );
        l.setForeground( headerFgCol );
        return l;
    }

// Constructors

    // Constructor. Creates this Dialog.
    public AboutBox( Frame parent ) {
        // The true argument makes the dialog modal.
        super( parent, "About T.A.N.K.S", true );

        // Setup fonts and colors, and GUI components
        setBackground( bgcol );
        setForeground( fgcol );
        setFont( textFont );
        ok = new Button( "OK" );
        ok.setFont( buttonFont );
        ok.setBackground( buttonColor );
        // This must follow the creation of ok, since addComponents adds ok as the last row.
        addComponents();

        // Add event listeners
        ok.addActionListener( this );
        // Listening on both the button and the dialog lets Escape close the window whichever of
        // the two has focus.
        ok.addKeyListener( this );
        addKeyListener( this );
        addWindowListener( this );

        // Center this Dialog
        pack();
        // pack() must come first so getSize() returns the laid-out size; a 400x300 dialog on a
        // 1024x768 screen lands at (312, 234), and a dialog larger than the screen gets negative
        // offsets.
        Dimension dd = getSize(),
                  ds = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(
                (ds.width - dd.width) / 2,
                (ds.height - dd.height) / 2 );
    }

    // Implemented just for the interfaces
    public void windowDeactivated( WindowEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    // Event listener for key events. Escape closes the window.
    public void keyPressed( KeyEvent e ) {
        // Only Escape reacts; every other key is ignored.
        if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
            close();
    }

    // Event listener for Window events.
    public void windowClosing( WindowEvent e ) { close(); }

    // Paints the background and the panel border.
    public void paint( Graphics g ) {

        // Gather dimensions of window
        Dimension d = getSize();
        // The insets keep the drawing inside the area left by the window decorations.
        Insets i = getInsets();
        int top = i.top, left = i.left,
            bottom = i.bottom, right = i.right;

        // Paint clear canvas, with panel look
        g.setColor( bgcol );
        // The fill starts 2 pixels in and is 4 pixels narrower and shorter, leaving a 2-pixel
        // frame for the two borders; with zero insets and width 300 it spans x 2 to 297.
        g.fillRect(
            left+2, top+2,
            d.width-4 - (left+right),
            d.height-4 - (top+bottom) );
        g.draw3DRect( left, top,
            d.width-1 - (left+right),
            d.height-1 - (top+bottom), true );
        // The inner border sits one pixel inside the outer one, so together they form a 2-pixel
        // raised edge.
        g.draw3DRect( left+1, top+1,
            d.width-3 - (left+right),
            d.height-3 - (top+bottom), true );
    }

    // Inserts all component
    private void addComponents() {

        // Use GridBagLayout
        setLayout( new GridBagLayout() );
        // One constraints object serves every add; GridBagLayout copies it when a component is
        // added, so each field change affects only components added later.
        GridBagConstraints con = new GridBagConstraints();
        con.weightx = 1;
        con.weighty = 1;
        con.insets.top = 10;
        con.insets.bottom = 10;
        con.insets.left = 10;
        con.insets.right = 10;

        // Title and web URL
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Logo(), con );
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets.top = 0;
        con.insets.bottom = 0;
        add( new Label(
                "Version 1.1 copyright 1999-2000 T.A.N.K.S Development Team",
                Label.CENTER ), con );
        add( new Label( "http://tanks.example/", Label.CENTER ), con );

        // Division
        con.insets.top = 10;
        add( headerLabel( " Development Team" ), con );

        // Development Team
        con.insets.top = 0;
        con.fill = GridBagConstraints.NONE;
        con.anchor = GridBagConstraints.WEST;
        // Each credits row pairs a role label with gridwidth 1 and a name label with REMAINDER; if
        // gridwidth is not reset to 1 before the next role, that role takes a row of its own.
        con.gridwidth = 1;
        add( new Label( "Graphics Engine and User Interface:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Anders Holm" ), con );
        con.gridwidth = 1;
        add( new Label( "Network Engine:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Peter Sandvik" ), con );
        con.gridwidth = 1;
        add( new Label( "Network Protocol:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Lars Berglund" ), con );
        con.gridwidth = 1;
        add( new Label( "Tank Behaviour and Physics:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Olof Ekman, Nils Strand" ), con );
        con.gridwidth = 1;
        add( new Label( "Collision Detection:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Nils Strand, Olof Ekman" ), con );

        // Division
        con.insets.top = 10;
        // Restores the full-width, centered settings that the credits rows changed before adding
        // the next header.
        con.fill = GridBagConstraints.HORIZONTAL;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.anchor = GridBagConstraints.CENTER;
        add( headerLabel( " Graphics and Maps" ), con );

        // Graphics
        con.insets.top = 0;
        con.fill = GridBagConstraints.NONE;
        con.anchor = GridBagConstraints.WEST;
        con.gridwidth = 1;
        add( new Label( "Tanks, shell, terrain, walls and logo:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Anders Holm" ), con );
        con.gridwidth = 1;
        add( new Label( "Explosion:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label( "Gustav Lind (guest appearance)" ), con );
        con.gridwidth = 1;
        add( new Label( "Maps:" ), con );
        con.gridwidth = GridBagConstraints.REMAINDER;
        add( new Label(
                "Anders Holm, Peter Sandvik, Lars Berglund" ), con );

        // Close button
        con.insets.top = 10;
        con.insets.bottom = 10;
        con.anchor = GridBagConstraints.CENTER;
        // ipadx widens the button by 100 pixels beyond its preferred width, while fill stays NONE
        // from the rows above.
        con.ipadx = 100;
        add( ok, con );
    }

    // Calls internal painter.
    public void update( Graphics g ) {
        // Skipping the default background clear avoids flicker; paint does its own fill.
        paint( g );
    }

    // Event handler
    public void actionPerformed( ActionEvent e ) {
        // The OK button is the only component registered for actions, so any action closes the
        // window.
        close();
    }

    // Implemented just for the interfaces
    public void windowOpened( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowActivated( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void keyReleased( KeyEvent e ) {}
}
