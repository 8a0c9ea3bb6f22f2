/*
 * Canvas that draws the image from Tanks.getLogo inside a two-pixel sunken frame, always asking
 * for exactly the image size plus four.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class Logo extends Canvas
{
    private Image logo = Tanks.getLogo();
    private Dimension size = new Dimension(logo.getWidth(null) + 4, logo.getHeight(null) + 4);

    public void paint(Graphics g)
    {
        g.drawImage(logo, 2, 2, null);
        g.setColor(getBackground());
        g.draw3DRect(0, 0, size.width - 1, size.height - 1, false);
        g.draw3DRect(1, 1, size.width - 3, size.height - 3, false);
    }

    public Dimension getPreferredSize()
    {
        return size;
    }

    public Dimension getMinimumSize()
    {
        return size;
    }

    public Dimension getMaximumSize()
    {
        return size;
    }

    /**
     * Paints directly instead of clearing first, which avoids flicker on repaint.
     */
    public void update(Graphics g)
    {
        paint(g);
    }
}
