import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * A class containing and displaying info about a tank's heat
 * and hit points in gauge form.
 */
class GaugeBoard extends Panel {

	private final Font font = new Font ("Helvetica", Font.BOLD, 12);
	
	/** A set of colors for multicolored gauges. */
	final Color [] colors =	{	
				new Color (0, 172, 0),
				new Color (69, 198, 0),
				new Color (139, 218, 0),
				new Color (195, 235, 0),
				new Color (246, 247, 0),
				new Color (240, 210, 0),
				new Color (232, 168, 0),
				new Color (216, 118, 0),
				new Color (208, 76, 0),
				new Color (184, 18, 0)
			};

	/** Other colors */
	Color borderCol = GameBoard.backgroundColor; // border color
	private Color headerBgCol =	GameBoard.headerColor; // Component header bg
	private Color headerFgCol =	Color.white; // header fg
	Color eraseCol = Color.black;	// current background for gauge
	private Color bgCol = Color.black;		// default background for gauge

	private final Insets insets = new Insets (2, 2, 2, 2);

	/** Heat and hitpoint gauges. */
	private HeatGauge heatGauge;
	private HPGauge hpGauge;
	/** Current tank (local) */
	LocalTank tank;
	/** Background image */
	private Image background;
		
	/**
	 * The fixed 2 pixel insets keep child components off the double border drawn in paint.
	 */
	public Insets getInsets() { return insets; }

	void updateHeatGauge() {
		heatGauge.update();
	}

	/**
	 * Creates the heat and hit point gauges for the given tank.
	 */
	GaugeBoard (LocalTank tank, Image background) {
		this.tank = tank;
		this.background = background;
		
		setFont (font);
		heatGauge = new HeatGauge (this);
		hpGauge = new HPGauge (this);
		addComponents();
	}	
	
	public void paint (Graphics g) {		
		Dimension size = getSize();
		
		int w = background.getWidth (null);
		int h = background.getHeight (null);
	
		for (int y = 0; y < size.height; y += h) {
			for (int x = 0; x < size.width; x += w) {
				g.drawImage (background, x, y, null);
			}
		}
		g.setColor (borderCol);
		g.draw3DRect (0, 0, size.width-1, size.height-1, false);
		g.draw3DRect (1, 1, size.width-3, size.height-3, false);
	}	
	
	/**
	 * Place components on the panel
	 */
	private void addComponents() {		
		setLayout ( new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		Label heatLbl = new Label ("Barrel heat", Label.CENTER);
		heatLbl.setBackground (headerBgCol);
		heatLbl.setForeground (headerFgCol);
		
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 2;
		gbc.insets.right = 0;
		add (heatLbl, gbc);
		
		gbc.insets.top = 2;
		gbc.insets.left = 2;
		gbc.insets.bottom = 2;
		gbc.insets.right = 2;
		add (heatGauge, gbc);
		
		Label hpLbl = new Label ("Hitpoints", Label.CENTER);
		hpLbl.setBackground (headerBgCol);
		hpLbl.setForeground (headerFgCol);
		
		gbc.insets.top = 8;
		gbc.insets.left = 0;
		gbc.insets.bottom = 2;
		gbc.insets.right = 0;
		add (hpLbl, gbc);
		
		gbc.insets.top = 2;
		gbc.insets.left = 2;
		gbc.insets.bottom = 4;
		gbc.insets.right = 2;
		add (hpGauge, gbc);		
	}
	
	public void update (Graphics g) {
		paint (g);		
	}

	/**
	 * Update the hit point gauge.
	 */
	void updateHPGauge() {
		hpGauge.update();
	}
		

	/**
	 * A gauge to display the tank's barrel's heat.
	 */
	private static class HeatGauge extends Canvas {
		private final int maxHeat;	/* just for convenience */
		private final int cellHeight;
		private final int borderSize;
		private final Dimension minsize;
		
		final GaugeBoard gaugeBoard;

		/**
		 * Make a gauge component to display the tank's barrel's heat.
		 */
		HeatGauge (GaugeBoard gb) {
			gaugeBoard = gb;
			
			maxHeat = 10;
			cellHeight = 10;
			borderSize = 2;
			setBackground (gaugeBoard.borderCol);
			minsize = new Dimension (34, 14);
		}

		/**
		 * The HeatGauge paints itself with one colored gauge for every
		 * heat degree.
		 * @param g
		 */
		public void paint (Graphics g) {
			Color col;
			int x;
			int cellWidth;
			Dimension size = getSize();

			// The inner width is split into maxHeat cells, and the leftover pixels are shared on
			// both sides. For example, a width of 120 gives 116 / 10 = 11 pixels per cell with 6
			// left over, so the first cell starts at x = 5.
			cellWidth = (size.width - 2*borderSize) / maxHeat;
			x = borderSize + 
				((size.width - 2*borderSize) % maxHeat) / 2;		
		
			int heat = gaugeBoard.tank.getHeat();
			// The loop draws colors.length cells while the cell widths assume maxHeat cells, so
			// the two must stay equal for the gauge to fit.
			for (int i = 0; i < gaugeBoard.colors.length	; i++) {
				// Cells fill from the left, so a heat of 3 colours the first three cells.
				if (i < heat)
					col = gaugeBoard.colors[i];
				else col = gaugeBoard.eraseCol;

				g.setColor (gaugeBoard.borderCol);
				g.draw3DRect (x, borderSize, cellWidth-1, cellHeight-1, true);
				g.setColor (col);
				g.fillRect (x+1, borderSize+1, cellWidth-2, cellHeight-2);
				x += cellWidth;
			}

			g.setColor (gaugeBoard.borderCol);
			g.draw3DRect (0, 0, size.width-1, size.height-1, false);
			g.draw3DRect (1, 1, size.width-3, size.height-3, false);		
		}
		
		/**
		 * Repaint the gauge.
		 */
		public void update() {
			this.repaint();
		}

		/**
		 * Paint the gauge without clearing it first.
		 */
		public void update (Graphics g) {
			paint (g);
		}

		/**
		 * Allow layouters to enquire about the dimensions of this heat gauge.
		 * @return the gauge's preferred (and minimum) size
		 */
		public Dimension getPreferredSize() {
			return minsize;
		}

		/**
		 * Allow layouters to enquire about the minimum dimensions of this heat
		 * gauge.
		 * @return the gauge's minimum size
		 */
		public Dimension getMinimumSize() {
			return minsize;
		}
	
	}

	/**
	 * A gauge to display the tank's hit points.
	 */
	private static class HPGauge extends Canvas {
		private final int maxHP;
		private final int height;
		private final int borderSize;
		private final Dimension minsize;
		
		final GaugeBoard gaugeBoard;

		/**
		 * Make a gauge component to display the tank's hit points.
		 */
		HPGauge (GaugeBoard gb) {
			gaugeBoard = gb;
			
			height = 10;
			borderSize = 2;
			// The maximum is read once, when the gauge is built.
			maxHP = gaugeBoard.tank.getMaxHitPoints();
			setBackground (gb.borderCol);
			minsize = new Dimension (34, 14);
		}

		/**
		 * The HPGauge paints itself with one colored gauge.
		 */
		public void paint (Graphics g) {
			Dimension size = getSize();

			/*
			 * Calculate the length of the bar from the remaining hit points.
			 */
			int width = size.width - 2*borderSize;
			
			double hp = gaugeBoard.tank.getHitPoints();
			// For example, 30 of 100 hit points on a 100 pixel bar gives used = 30 and colour
			// index (int)(0.7 * 9) = 6.
			double ratio = hp / maxHP;
			int used = (int) (ratio * width);
		
			/* Pick a color from the array based on the remaining hit points. */
			int i = ( int)((1 - ratio) * (gaugeBoard.colors.length - 1));
			Color curColor = gaugeBoard.colors [i];										
			g.setColor (gaugeBoard.borderCol);
			g.draw3DRect (borderSize, borderSize, used, height,
					true);
			g.setColor (curColor);
			g.fillRect (borderSize+1, borderSize+1, used-borderSize,
					height-borderSize);

			g.setColor (gaugeBoard.eraseCol);
			// Clears the part of the bar to the right of the used length.
			g.fillRect (borderSize+used, borderSize, width-used, height);
			g.setColor (gaugeBoard.borderCol);
			g.draw3DRect (0, 0, size.width-1, size.height-1, false);
			g.draw3DRect (1, 1, size.width-3, size.height-3, false);
		}

		/**
		 * Repaint the gauge.
		 */
		public void update() {
			this.repaint();
		}

		/**
		 * Paint the gauge without clearing it first.
		 */
		public void update (Graphics g) {
			paint (g);
		}

		/**
		 * Allow layouters to enquire about the dimensions of this HP
		 * gauge.
		 * @return the gauge's preferred (and minimum) size.
		 */
		public Dimension getPreferredSize() {
			return minsize;
		}

		/**
		 * Allow layouters to enquire about the minimum dimensions of this HP gauge.
		 * @return the gauge's minimum size
		 */
		public Dimension getMinimumSize() { return minsize; }
	}
}
