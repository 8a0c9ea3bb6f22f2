import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// CustomLabel (a Canvas who takes as much space
// as given and displays a string)
final class CustomLabel extends Canvas {

// Private variables

    // Text and font
    private String text = "";
    private final Font font =
        new Font( "Helvetica", Font.PLAIN, 12 );
    private final FontMetrics fm = getFontMetrics( font );

    // Preferred size
    private final Dimension preferredSize;

// Public method

     // Returns the string
    public String getText() {
        return text;
    }

// Constructor

    // Contstructor
    public CustomLabel() {
        setFont( font );
        // The width of 20 is only nominal, and the height is one line of text. The layout decides
        // the real width.
        preferredSize =
            new Dimension( 20, fm.getHeight() );
    }

    // Paint method
    public void paint( Graphics g ) {
        // Get dimensions
        Dimension size = getSize();

        // Paint background
        g.setColor( getBackground() );
        g.fillRect( 0, 0, size.width, size.height );

        // Write the text
        g.setColor( getForeground() );
        // Text is drawn from the left edge and is not clipped. Anything past the width is cut off
        // by the canvas.
        g.drawString( text, 0, fm.getAscent() );
    }

    // Paint method (just calls internal painter)
    public void update( Graphics g ) {
        paint( g );
    }

    // Preferred size
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    // Fits string so that it takes up
    // as much space as possible.
    // Returns the rest when the width is filled,
    // or null if all could be used.
    public String fitText( String s ) {
        String rest = null;
        char[] chars = s.toCharArray();
        int limit = 0;
        // An empty string leaves the text empty and returns null.
        if ( chars.length > 0 ) {
            Dimension size = getSize();
            int width;
            // Grows the prefix one char at a time until it reaches the current width or uses every
            // char.
            do {
                width = fm.charsWidth( chars, 0, ++limit );
            } while ( limit < chars.length && width < size.width );
            boolean allFits = true;
            // Overshooting drops the last char. For example, with 12-pixel chars and width 50, 5
            // chars give 60, so 4 are kept. An exact fit also returns the rest, which may be
            // empty. With zero width nothing fits and the whole string comes back.
            if ( width > size.width ) {
                allFits = false;
                limit--;
            }
            else if ( width == size.width )
                allFits = false;
            if ( !allFits )
                rest = new String( chars, 
                                   limit, chars.length-limit );
        }
        text = new String( chars, 0, limit );
        repaint();
        return rest;
    }

    // Sets the string
    public void setText( String s ) {
        text = s;
        repaint();
    }
}
