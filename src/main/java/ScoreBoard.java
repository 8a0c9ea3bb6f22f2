/*
 * Shows team totals and one row per player slot, reading names, scores, teams, colors and alive
 * flags from a tank Vector. The constructor builds all labels up front, one alias and score pair
 * for each of Engine.maxPlayers slots, and colors the two team rows from fixed palette offsets.
 * update() must be called after tank changes to refill the rows, because painting only draws the
 * border.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.Vector;

class ScoreBoard extends Panel {
	private final Font headerFont, font;
	private final Color headerBgCol, headerFgCol, bgcol;
	private final Insets insets;
	private Label teamOne, teamOneScore, teamTwo, teamTwoScore;
	private Label aliases[], scores[];
	/**
	 * Only read here, in update(), by size and index.
	 */
	private Vector tanks;
	private byte palette[];
	
	public Insets getInsets() {
		return insets;
	}

	ScoreBoard(Vector t, byte[] palette) {
		headerFont = new Font("Helvetica", Font.BOLD, 12);
		font = new Font("Helvetica", Font.PLAIN, 12);
		headerBgCol = GameBoard.headerColor;
		headerFgCol = Color.white;
		bgcol = new Color(80, 80, 80);
		insets = new Insets(2, 2, 2, 2);

		tanks = t;
		this.palette = palette;

		setFont(font);

		// The slot count is fixed at Engine.maxPlayers, so tanks beyond that count are not shown.
		aliases = new Label[Engine.maxPlayers];
		scores = new Label[aliases.length];
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.top = 0;
		gbc.insets.bottom = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		Label l = new Label("Team scores", Label.CENTER);
		l.setFont(headerFont);
		l.setBackground(headerBgCol);
		l.setForeground(headerFgCol);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(l, gbc);

		teamOne = new Label("Team Orange", Label.LEFT);
		teamTwo = new Label("Team Grey", Label.LEFT);
		teamOneScore = new Label("    ", Label.RIGHT);
		teamTwoScore = new Label("    ", Label.RIGHT);
	
		gbc.gridwidth = 1;
		add(teamOne, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(teamOneScore, gbc);
		gbc.gridwidth = 1;
		add(teamTwo, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(teamTwoScore, gbc);

		int index;
		Color teamOneColor, teamTwoColor;
		// Team colors come from fixed offsets 9 and 9 + 702 = 711 with no range check, so the
		// palette needs at least 714 bytes or construction throws.
		index = 3 * 3;
		teamOneColor = new Color(palette[index] & 0xFF,
			palette[index + 1] & 0xFF, palette[index + 2] & 0xFF);
		index += 18 * 13 * 3;
		teamTwoColor = new Color(palette[index] & 0xFF,
			palette[index + 1] & 0xFF, palette[index + 2] & 0xFF);
	
		teamOne.setBackground(bgcol);
		teamTwo.setBackground(bgcol);
		teamOneScore.setBackground(bgcol);
		teamTwoScore.setBackground(bgcol);

		teamOne.setForeground(teamOneColor);
		teamTwo.setForeground(teamTwoColor);
		teamOneScore.setForeground(teamOneColor);
		teamTwoScore.setForeground(teamTwoColor);

		l = new Label("Player scores", Label.CENTER);
		l.setFont(headerFont);
		l.setBackground(headerBgCol);
		l.setForeground(headerFgCol);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		add(l, gbc);

		// The placeholder spaces give each label an initial preferred width before any name is
		// set.
		for (int i = 0; i < aliases.length; i++) {
			aliases[i] = new Label("                         ", Label.LEFT);
			scores[i] = new Label("    ", Label.RIGHT);
			
			gbc.gridwidth = 1;
			add(aliases[i], gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(scores[i], gbc);

			aliases[i].setBackground(bgcol);
			scores[i].setBackground(bgcol);
		}
	}

	public void paint(Graphics g) {
		final Dimension d = getSize();
		g.setColor(GameBoard.backgroundColor);
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
		g.draw3DRect(1, 1, d.width - 3, d.height - 3, false);
	}

	/**
	 * This no-argument update refills the labels; it is separate from the AWT repaint hook below.
	 * Row i always shows tank i, and rows past the Vector's size are blanked.
	 */
	public void update() {
		int tanksSize = tanks.size(), index;
		Tank t;
		Color c;

		int team1score = 0, team2score = 0;

		for (int i = 0; i < aliases.length; i++) {
			if (i < tanksSize) {
				t = (Tank) tanks.elementAt(i);
				aliases[i].setText(t.getName());
				short s = t.getScore();
				scores[i].setText(Integer.toString(s));
				// Only teams 1 and 2 add to the totals; team 0 or any other value changes neither.
				if (t.getTeam() == 1) {
					team1score += s;
				} else if (t.getTeam() == 2) {
					team2score += s;
				}

				// The color offset is 3*(3 + color*13), moved 12 bytes further for a dead tank: an
				// alive color 1 reads bytes 48-50 and a dead one reads 60-62. Out-of-range offsets
				// fall back to white.
				index = 3 * (3 + (t.getColor() * 13));
				if (!t.getAliveFlag()) {
					index += 3 * 4;
				}
				if (index < 0 || index + 2 >= palette.length) {
					c = Color.white;
				} else {
					c = new Color(palette[index] & 0xFF,
						palette[index + 1] & 0xFF,
						palette[index + 2] & 0xFF);
				}
			} else {
				// Unused rows are emptied and drawn in the background color, so they stay blank.
				aliases[i].setText("");
				scores[i].setText("");
				c = bgcol;
			}
			aliases[i].setForeground(c);
			scores[i].setForeground(c);
		}

		teamOneScore.setText(Integer.toString(team1score));
		teamTwoScore.setText(Integer.toString(team2score));
	}

	/**
	 * Skips the default background clear and only redraws the border.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
