import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// CustomButton (a Canvas painted as a button)
class CustomButton extends Canvas implements MouseListener {

// Private variables

    // Colors and font
    private final Font font = new Font( "Helvetica", Font.BOLD, 12 );
    /**
     * Initializers run in order of declaration, so nonPressedColor must come before pressedColor,
     * which is derived from it.
     */
    private final Color nonPressedColor = GameBoard.headerColor,
                        pressedColor = nonPressedColor.darker(),
                        borderColor = GameBoard.backgroundColor,
                        labelColor = Color.white;

    // Border size
    private final int borderSize = 4;

    // Label and dimensions
    private String label;
    private Dimension minSize;
    private int maxAscent;

    // Action listener
    private ActionListener listener;

    // State of this button
    private boolean isPressed;

// Public methods

    // Sets an ActionListener
    public void setActionListener( ActionListener a ) {
        listener = a;
    }

    // Event Listener method for MouseListener interface
    public void mouseClicked( MouseEvent e ) {
    }

    // Event Listener method for MouseListener interface
    public void mousePressed( MouseEvent e ) {

        // Only react on first button
        if ( !e.isAltDown() && !e.isMetaDown() ) {

            // In AWT, the middle and right buttons set the Alt and Meta modifiers, so this reacts
            // only to the first button.
            isPressed = true;
            repaint();
        }
    }

// Constructors

    // Contstructor
    CustomButton( String s ) {

        // Setup default settings
        label = s;
        isPressed = false;
        // The minimum size is the text size plus 4 pixels on each side. Height uses max ascent
        // plus max descent.
        FontMetrics fm = getFontMetrics( font );
        setFont( font );
        minSize = new Dimension(
            fm.stringWidth( s ) + borderSize*2,
            fm.getMaxAscent() + fm.getMaxDescent() + borderSize*2 );
        maxAscent = fm.getMaxAscent();

        // Add mouse listener
        addMouseListener( this );
    }

    // Event Listener method for MouseListener interface
    public void mouseReleased( MouseEvent e ) {

        // Only react on first button
        if ( !e.isAltDown() && !e.isMetaDown() ) {

            isPressed = false;
            repaint();

            Dimension size = getSize();
            int x = e.getX(),
                y = e.getY();
            // The action fires only if the release is inside the button, so dragging off before
            // releasing cancels it. A listener must be set before the first click, as none is
            // checked for.
            if ( x >= 0 && x < size.width &&
                 y >= 0 && y < size.height )

                // Inform listeners an action was made
                listener.actionPerformed( new ActionEvent( this,
                      ActionEvent.ACTION_PERFORMED, label ) );
        }
    }

    // Painter method
    public void paint( Graphics g ) {

        // Get dimensions
        Dimension size = getSize();

        // Color fill backgound
        g.setColor( isPressed ? pressedColor : nonPressedColor );
        // Fills inside the 2-pixel border.
        g.fillRect( 2, 2, size.width-4, size.height-4 );

        // Write label
        g.setColor( labelColor );
        // Centres the text. For example, a width of 100 and text 60 wide gives x = 20. The
        // baseline is placed borderSize below the top.
        g.drawString(
            label,
            (size.width-(minSize.width-borderSize*2))/2,
            borderSize + maxAscent );

        // Draw border
        g.setColor( borderColor );
        // The border is raised when idle and sunken while pressed.
        g.draw3DRect(
            0, 0,
            size.width-1, size.height-1,
            !isPressed );
        g.draw3DRect(
            1, 1,
            size.width-3, size.height-3,
            !isPressed );
    }

    // Painter method
    public void update( Graphics g ) {
        // Skips the default clear, because paint() fills the whole area.
        paint( g );
    }

    // Event listener method for MouseListener interface
    public void mouseEntered( MouseEvent e ) {
    }

    // Event listener method for MouseListener interface
    public void mouseExited( MouseEvent e ) {
    }

    // Preferred size
    public Dimension getPreferredSize() {
        return minSize;
    }

    // Minimum size
    public Dimension getMinimumSize() {
        return minSize;
    }
}
