/*
 * Renders the playfield as palette-indexed byte pixels in two buffers of equal size: a back buffer
 * holding the terrain plus anything stamped there for good, and a display buffer that gets moving
 * sprites on top. The constructor loads the sprite tables, paints the terrain into both buffers
 * and shows it once. Each render call first restores the old areas of every tank, shell and
 * explosion from the back buffer and updates shell and explosion state. It then draws everything
 * at its current position and asks the game board to refresh. Draw and erase share the same
 * centre-based clipping and report each touched rectangle through newPixels.
 */
import java.applet.AudioClip;
import java.util.Vector;

public class GraphicsEngine 
{
	/**
	 * Explosion types double as indexes into explosionGfx and explosionSounds, so their values
	 * must match the order of those arrays.
	 */
	static final int LARGE_EXPLOSION = 0;
	private static final int MEDIUM_EXPLOSION = 1;
	private static final int SMALL_EXPLOSION = 2;
	
	private static final int tileWidth = 10;
	private static final int tileHeight = 10;
	private static final int SHELL_Width = 5;
	private static final int SHELL_Height = 5;
	/**
	 * Angles run from 0 to 63, four quadrants of 16 steps; only frames for one quadrant are stored
	 * and drawTank produces the rest by mirroring.
	 */
	private static final byte maxAngle = 63;
	private static final byte anglesPerQuadrant = 16;

	private byte tileGfx[][][];
	private byte tankGfx[][][][];
	private byte turretGfx[][][][];
	/**
	 * Indexed as [type][frame][row][column]; its frame count per type also decides when an
	 * Explosion finishes.
	 */
	byte explosionGfx[][][][];
	private byte shellGfx[][][];
    
	/**
	 * Fixed pool of reusable explosions; when every slot is in use, a new explosion is dropped
	 * because the search loops find no free slot.
	 */
	private final Explosion[] explosions = new Explosion [60];

	private int displayWidth;
	private int displayHeight;

	/**
	 * Both buffers are row-major, so pixel (x, y) sits at x + y * displayWidth.
	 */
	private byte[] display;
	private byte[] backbuf;
	private byte[][] map;

	private GameBoard gameboard;
    
	private GameMap gameMap;
	private Vector tanks;

	private boolean soundEnabled;
	private AudioClip[] explosionSounds;

	/**
	 * Looks up the size for the explosion's type and draws its current frame, also writing into
	 * the back buffer when permanent() reports the final frame of a large explosion.
	 */
	private void drawExplosion(Explosion e)
	{
		int type = e.getType();
		int width = 0, height = 0;

		switch(type)
		{
			case LARGE_EXPLOSION: 	
				width = GraphicsPool.LARGE_EXPL_Width;
				height = GraphicsPool.LARGE_EXPL_Height;
				break;
			case MEDIUM_EXPLOSION: 	
				width = GraphicsPool.MEDIUM_EXPL_Width;
				height = GraphicsPool.MEDIUM_EXPL_Height;
				break;
			case SMALL_EXPLOSION: 	
				width = GraphicsPool.SMALL_EXPL_Width;
				height = GraphicsPool.SMALL_EXPL_Height;
				break;
		}
         
		short x = e.getX();
		short y = e.getY();
		int frame = e.getFrameCount();
		boolean backBufferFlag = e.permanent();
    	
		draw(explosionGfx[type], frame, x, y, width, height, backBufferFlag);
	}

    /** draw method that doesn't need a color index */

	private void draw(byte gfx[][][], int tileNum, int centerX, int centerY, int width, int height, boolean updateBackBuffer)
	{
		// Colour index -1 turns off recolouring and both flips are off, so the sprite's bytes are
		// copied as they are.
		draw(gfx, tileNum, centerX, centerY, width, height, false, false, (byte) -1, updateBackBuffer);
	}

    public GraphicsEngine(Engine engine, GameMap gameMap, Vector tanks, SoundPool soundPool, int dw, int dh, 
    		String graphicsFile, String paletteFile)
    {
		this.gameMap = gameMap;
		this.tanks = tanks;
		explosionSounds = soundPool.getExplosionSounds();
		soundEnabled = soundPool.soundEnabled();

		displayWidth = dw;
		displayHeight = dh;
		
		// sprites will be drawn into the display buffer
		// object/map backgrounds will be drawn to the backBuffer
		// whenever an object(sprite) is drawn it updates the display buffer
    
		display = new byte [displayWidth * displayHeight];
		// The back buffer keeps the background that erase copies back over a sprite's old area.
		backbuf = new byte [displayWidth * displayHeight];
    
		map = gameMap.getMap();


	// get all the various graphics from the graphics pool and save them
		GraphicsPool gPool = new GraphicsPool(graphicsFile,paletteFile);

		tileGfx = gPool.getTerrainImages();
		tankGfx = gPool.getTankImages();
		turretGfx = gPool.getTurretImages();
		explosionGfx = gPool.getExplosionImages();
		shellGfx = gPool.getShellImage();    	
			
		// initialize explosion array
    	
		for(int i = 0; i < explosions.length; i++)
			explosions[i] = new Explosion();

        // The game board is handed the display array, so it has to be created after the buffer is
        // allocated.
        gameboard = new GameBoard(tanks, engine, displayWidth, displayHeight, display, gPool.getPalette());

		// render the terrain tiles into the buffers
       	drawTerrain();

       	// draw the map to the screen before the tanks get drawn
       	gameboard.newPixels(0, 0, dw, dh);
		// The full-screen newPixels call marks the whole terrain as changed before this first
		// refresh shows it.
		gameboard.refresh();
	}  


	// draws the object onto the display buffer, and if desired the background buffer too

	private void draw(byte gfx[][][], int angle, int centerX, int centerY, int width, int height, boolean xFlip, boolean yFlip, byte colorIndex, boolean updateBackBuffer)
	{
		// Yields once per sprite so other threads can run during a long render pass.
		Thread.yield();

		// Bounds are inclusive; for odd sizes the box is centred, e.g. width 5 at centre 10 gives
		// 8..12, and for even sizes the end is pulled back one, e.g. width 4 gives 8..11, four
		// pixels.
		int topX = centerX - (width >> 1);
		int topY = centerY - (height >> 1);

		int bottomX = centerX + (width >> 1);
		int bottomY = centerY + (height >> 1);

		if(width % 2 == 0)
			bottomX--;
        		
		if(height % 2 == 0)
			bottomY--;

		boolean drawFlag = true;
		// A sprite wholly outside the display is not drawn at all.
		if(bottomY < 0 || bottomX < 0 || topY >= displayHeight || topX >= displayWidth)
			drawFlag = false;

		if(drawFlag == true)
		{
		// if the object is partly off the screen clip when necessary

			if(topX < 0)
				topX = 0;
    			
			if(topY < 0)
				topY = 0;
        			
			if(bottomX >= displayWidth)
				bottomX = displayWidth - 1;
        		
			if(bottomY >= displayHeight)
				bottomY = displayHeight - 1;

		// fix the start position inside the GIF data

			int gfxX = topX - centerX + (width >> 1);
			// Clipping moves topX and topY inward, and this offset skips the same number of sprite
			// pixels, e.g. centre 1 and width 5 clips topX from -1 to 0, so gfxX starts at 1.
			int gfxY = topY - centerY + (height >> 1); 
    	
		// orient x and y increment value inside of the gif data, may be negative if 
		// flip happens to be set to true

			int xInc = 1, yInc = 1;
    	
			if(xFlip == true)
			{
				// With flipping, reading starts from the mirrored column and walks backwards, so
				// the sprite is drawn mirrored without a separate image.
				gfxX = width - 1 - gfxX;
				xInc = -1;
			}

			if(yFlip == true)
			{
				gfxY = height - 1 - gfxY;
				yInc = -1;
			}

			int rowStart = topY * displayWidth;

		// draw the selected sprite into the display and the backbuffer

			if(updateBackBuffer == true)
			{
				for(int y = topY, _gfxY = gfxY; y <= bottomY; y++, rowStart += displayWidth, _gfxY += yInc)
				{
					for(int x = topX, _gfxX = gfxX; x <= bottomX; x++, _gfxX += xInc)
					{
						byte by = gfx[angle][_gfxY][_gfxX];
						// A byte of -1 is transparent in every branch, leaving the pixel beneath
						// untouched.
						if(by != -1)
						{
							display[x + rowStart] = by;
							backbuf[x + rowStart] = by;
						}
					}
				}
			}

		// draw the selected object into the buffer using the color indexed by colorIndex

			else if(colorIndex != -1)
			{
				for(int y = topY, _gfxY = gfxY; y <= bottomY; y++, rowStart += displayWidth, _gfxY += yInc)
				{
					for(int x = topX, _gfxX = gfxX; x <= bottomX; x++, _gfxX += xInc)
					{
						byte by = gfx[angle][_gfxY][_gfxX];
						if(by != -1)
						{
							// Bytes 0 to 12 are the recolourable range; each colour index selects
							// a block of 13 palette entries, e.g. byte 5 with colour index 2
							// becomes 5 + 26 = 31.
							if(by >= 0 && by <= 12)
								by = (byte) (by + colorIndex * 13);
                        	
							display[x + rowStart] = by;
						}
					}
				}
			}

			else
			{
				// Sprites that are neither recoloured nor permanent touch only the display, so the
				// next erase removes them.
				for(int y = topY, _gfxY = gfxY; y <= bottomY; y++, rowStart += displayWidth, _gfxY += yInc)
					for(int x = topX, _gfxX = gfxX; x <= bottomX; x++, _gfxX += xInc)
					{
						byte by = gfx[angle][_gfxY][_gfxX];
						if(by != -1)
							display[x + rowStart] = by;
					}
			}
		}

    // mark the affected region of the display as changed

		gameboard.newPixels(topX, topY, bottomX - topX + 1, bottomY - topY + 1);
	}

	// this routine draws the tiles to the backBuffer and then copies them all to the displayBuffer

	private void drawTerrain()
	{
		// Each map entry selects a terrain tile, with the map indexed as [row][column] in tile
		// units of 10 by 10 pixels.
		for(int x = 0; x < displayWidth; x += tileWidth)
		{
			for(int y = 0; y < displayHeight; y += tileHeight)
			{
				byte index = map[y / tileHeight][x / tileWidth];
        					
				for(int tileX = x, pixelX = 0; tileX < x + tileWidth; tileX++, pixelX++)
					for(int tileY = y, pixelY = 0; tileY < y + tileHeight; tileY++, pixelY++)
					backbuf[tileX + tileY * displayWidth] = tileGfx[index][pixelY][pixelX];
			}
		}

	// copy the graphics that are stored on the backbuffer onto display

		System.arraycopy(backbuf, 0, display, 0, backbuf.length);		
	}

	/**
	 * Undoes a sprite by copying the same clipped box from the back buffer onto the display,
	 * restoring terrain and any permanent marks.
	 */
	private void erase(short centerX, short centerY, int width, int height)
	{
		Thread.yield();

		int topX, topY, bottomX, bottomY;

		topX = centerX - (width >> 1);
		topY = centerY - (height >> 1);
		
		bottomX = centerX + (width >> 1);
		bottomY = centerY + (height >> 1);

		if(width % 2 == 0)
			bottomX--;
        
		if(height % 2 == 0)
			bottomY--;

		boolean drawFlag = true;
		if(bottomY < 0 || bottomX < 0 || topY >= displayHeight || topX >= displayWidth)
			drawFlag = false;

		if(drawFlag == true)
		{
			if(topY < 0)
				topY = 0;
			
			if(topX < 0)
				topX = 0;

			if(bottomY >= displayHeight)
				bottomY = displayHeight - 1;
			
			if(bottomX >= displayWidth)
				bottomX = displayWidth - 1;

			// displayIndex tracks the start of row y in the back buffer, moving forward one row
			// per pass.
			int displayIndex = topY * displayWidth;
			for(int y = topY; y <= bottomY; y++)
			{
				for(int x = topX; x <= bottomX; x++)
					display[x + y * displayWidth] = backbuf[x + displayIndex];

				displayIndex += displayWidth;
			}
		}

		gameboard.newPixels(topX, topY, bottomX - topX + 1, bottomY - topY + 1);
	}

	public GameBoard getGameBoard()
	{
		return gameboard;
	}

	/**
	 * All erasing happens before any drawing, so restoring one sprite's old area cannot wipe out
	 * another sprite that was just drawn there.
	 */
	public void render()
	{
		// now handle all objects that are in the game
        
		for(int i = 0; i < tanks.size(); i++)
		{
			Tank tank = (Tank) tanks.elementAt(i);
            
			int tankType = tank.getTankType();
			int width = 0, height = 0;

			switch(tankType)
			{
				case Tank.NUGGET :
				width = GraphicsPool.NUGGET_TurretWidth;
				height = GraphicsPool.NUGGET_TurretHeight;
				break;

				case Tank.BAFTA :
				width = GraphicsPool.BAFTA_TurretWidth;
				height = GraphicsPool.BAFTA_TurretHeight;
				break;

				case Tank.CRICKET :
				width = GraphicsPool.CRICKET_TurretWidth;
				height = GraphicsPool.CRICKET_TurretHeight;
				break;
			}
            
			// The tank's old area is erased using the turret dimensions for its type.
			erase(tank.getPrevX(), tank.getPrevY(), width, height);
			if(tank.getExplodeFlag())
			{
				for(int j = 0; j < explosions.length; j++)
				{
					if(explosions[j].getUsedFlag() == false)
					{
						explosions[j].initialize(tank.getX(), tank.getY(), LARGE_EXPLOSION);
						break;
					}
				}
                
				// Clearing the flag means each explosion request from a tank starts exactly one
				// explosion.
				tank.setExplodeFlag(false);
                
				if(soundEnabled == true)
					explosionSounds[LARGE_EXPLOSION].play();
			}

			Shell[] shells = tank.getShells();
            
		// determine the correct explosion type to use for shells hitting other Tanks or the map.  type is
		// dependent on the type of the tank that fired the shell.

			int explosionType = LARGE_EXPLOSION;

			switch(tankType)
			{
				case Tank.NUGGET : 	
				explosionType = SMALL_EXPLOSION;
				break;
				case Tank.BAFTA : 	
				explosionType = MEDIUM_EXPLOSION;
				break;
				case Tank.CRICKET : 	
				explosionType = SMALL_EXPLOSION;
				break;
			}
            
			for(int j = 0; j < shells.length; j++)
			{
				Shell shell = shells[j];
                
				if(shell.getUsedFlag() == true)
				{
			// erase each shell

					erase(shell.getPrevX(), shell.getPrevY(), SHELL_Width, SHELL_Height);
                    
					// A removed shell is erased this pass and marked unused, so the drawing loop
					// below and later passes skip it.
					if(shell.getRemoveFlag() == true)
					{
			// so the shell won't be re-drawn next cycle

						shell.setUsedFlag(false);
						shell.setRemoveFlag(false);
					}
                    
					// A hit shell starts an explosion of its tank's type at the shell's current
					// position.
					if(shell.getHitFlag() == true)
					{
						for(int k = 0; k < explosions.length; k++)
						{
							if(explosions[k].getUsedFlag() == false)
							{
								explosions[k].initialize(shell.getX(), shell.getY(), explosionType);
								break;
							}
						}            

						if(soundEnabled == true)
							explosionSounds[explosionType].play();
					}
				}
			}
		}
        
        
		for(int i = 0; i < explosions.length; i++)
		{
			Explosion explosion = explosions[i];
            
			if(explosion.getUsedFlag() == true)
			{
				int width = 0, height = 0;
				switch(explosion.getType())
				{
					case LARGE_EXPLOSION: 	
					width = GraphicsPool.LARGE_EXPL_Width;
					height = GraphicsPool.LARGE_EXPL_Height;
					break;
					case MEDIUM_EXPLOSION: 	
					width = GraphicsPool.MEDIUM_EXPL_Width;
					height = GraphicsPool.MEDIUM_EXPL_Height;
					break;
					case SMALL_EXPLOSION: 	
					width = GraphicsPool.SMALL_EXPL_Width;
					height = GraphicsPool.SMALL_EXPL_Height;
					break;
				}

				erase(explosion.getX(), explosion.getY(), width, width);
				// Run after erasing so an explosion whose last frame was already drawn is freed
				// here and not drawn again.
				explosion.checkFinished();            
			}
		}
        	

         // draw the stuff again in the appropriate position

        for(int j = 0; j < tanks.size(); j++)
        {
			Tank tank = (Tank) tanks.elementAt(j);

			boolean removeFlag = tank.getRemoveFlag();
            
			// A tank that is dead or removed is not drawn; a removed tank's shells are skipped
			// too.
			if(tank.getAliveFlag() == true && removeFlag == false)
			{
				drawTank(tank.getTankType(), tank.getX(), tank.getY(), 
				tank.getTankAngle(), tank.getTurretAngle(), tank.getColor());
                
				// Saving the drawn position lets the next render erase exactly where the tank was
				// drawn.
				tank.savePosition();
			}

			if(removeFlag == false)
			{
				Shell[] shells = tank.getShells();
                
				for(int z = 0; z < shells.length; z++)
				{
					Shell shell = shells[z];
                    	
					// Hit shells are not drawn, because their explosion takes their place.
					if(shell.getUsedFlag() == true && shell.getHitFlag() == false)
					{
						drawShell(shell.getX(), shell.getY());
						shell.savePosition();
					}
				}
			}
		}
        
        	
		for(int j = 0; j < explosions.length; j++)
		{
			Explosion e = explosions[j];
            
			if(e.getUsedFlag() == true)
			{
				drawExplosion(e);
				// The frame count advances after drawing, so frames run from 0 up to the last
				// frame before checkFinished frees the slot.
				e.increaseFrameCount();
			}
		}
        
		gameboard.refresh();
	}
    
	private void drawShell(short x, short y)
	{
		draw(shellGfx, 0, x, y, SHELL_Width, SHELL_Height, false);
	}

	//draws the tank bodies onto the double buffer...
        
	private void drawTank(int tankType, short x, short y, byte bodyAngle, byte turretAngle, byte tankColor)
	{
		int bodyWidth = 0, bodyHeight = 0;
		int turretWidth = 0, turretHeight = 0;

		switch(tankType)
		{
			case Tank.NUGGET :
			bodyWidth = GraphicsPool.NUGGET_TankWidth;
			bodyHeight = GraphicsPool.NUGGET_TankHeight;

			turretWidth = GraphicsPool.NUGGET_TurretWidth;
			turretHeight = GraphicsPool.NUGGET_TurretHeight;
			break;

			case Tank.BAFTA :
			bodyWidth = GraphicsPool.BAFTA_TankWidth;
			bodyHeight = GraphicsPool.BAFTA_TankHeight;

			turretWidth = GraphicsPool.BAFTA_TurretWidth;
			turretHeight = GraphicsPool.BAFTA_TurretHeight;
			break;

			case Tank.CRICKET :
			bodyWidth = GraphicsPool.CRICKET_TankWidth;
			bodyHeight = GraphicsPool.CRICKET_TankHeight;

			turretWidth = GraphicsPool.CRICKET_TurretWidth;
			turretHeight = GraphicsPool.CRICKET_TurretHeight;
			break;
		}

		boolean xFlip = false, yFlip = false;

		// only one quadrant of angles is stored; the others are produced by flipping

		if(bodyAngle != anglesPerQuadrant)
		{
			// Second quadrant mirrors in x, e.g. angle 20 becomes 16 - 4 = 12 with xFlip.
			if(bodyAngle > anglesPerQuadrant && bodyAngle < anglesPerQuadrant * 2) 
			{ 
				xFlip = true;
				bodyAngle = (byte)(anglesPerQuadrant - (bodyAngle % anglesPerQuadrant));
			}

			else if(bodyAngle >= anglesPerQuadrant * 2 && bodyAngle < anglesPerQuadrant * 3) 
			{ 
				xFlip = true;
				yFlip = true;
				bodyAngle = (byte)((bodyAngle % anglesPerQuadrant));
			}
      
         	else if(bodyAngle == anglesPerQuadrant * 3) 
			{ 
				xFlip = true;
				yFlip = true;
				bodyAngle = anglesPerQuadrant;
			}          
         	else if(bodyAngle > anglesPerQuadrant * 3 && bodyAngle <= maxAngle) 
			{ 
				yFlip = true;
				bodyAngle = (byte)(anglesPerQuadrant - (bodyAngle % anglesPerQuadrant));
			}
		}

		// The body is drawn first so the turret, drawn next at the same centre, appears on top.
		draw(tankGfx[tankType], bodyAngle, x, y, bodyWidth, bodyHeight, xFlip, yFlip, tankColor, false);
        
		xFlip = false;
		yFlip = false;
        
		// The turret angle is folded into one quadrant by the same rules as the body angle.
		if(turretAngle != anglesPerQuadrant)
		{
			if(turretAngle > anglesPerQuadrant && turretAngle < anglesPerQuadrant * 2) 
			{ 
				xFlip = true;
				turretAngle = (byte)(anglesPerQuadrant - (turretAngle % anglesPerQuadrant));
			}

			else if(turretAngle >= anglesPerQuadrant * 2 && turretAngle < anglesPerQuadrant * 3) 
			{ 
				xFlip = true;
				yFlip = true;
				turretAngle = (byte)((turretAngle % anglesPerQuadrant));
			}
        
			else if(turretAngle == anglesPerQuadrant * 3) 
        	{ 
				xFlip = true;
				yFlip = true;
				turretAngle = anglesPerQuadrant;
			}

			else if(turretAngle > anglesPerQuadrant * 3 && turretAngle <= maxAngle)
			{ 
				yFlip = true;
				turretAngle = (byte)(anglesPerQuadrant - (turretAngle % anglesPerQuadrant));
			}
		}

		draw(turretGfx[tankType],turretAngle, x, y, turretWidth, turretHeight, xFlip, yFlip, tankColor, false);
	}
    
    /**
     * One slot in the explosion pool, reused through initialize whenever it is free.
     */
    private class Explosion
    {
        private boolean used;
        private int frameCount;
        private int type;    
        private short x, y;    

        void initialize(short x, short y, int type)
        {
            this.x = x;
            this.y = y;
            this.type = type;
            
            used = true;
            frameCount = 0;
        }
        
		short getX() { return x; }        
        boolean getUsedFlag() { return used; }        
        void setUsedFlag(boolean b) { used = b; }
        void increaseFrameCount() { frameCount++; }
        
        boolean permanent()
        {    
            // True only while a large explosion shows its final frame, which draw then writes to
            // the back buffer as well, so it stays on the map after later erases.
            if(type == LARGE_EXPLOSION && frameCount == explosionGfx[type].length - 1)
                return true;
            else
                return false;
        }    
        
        short getY() { return y; }
        int getType() { return type; }
 		int getFrameCount() { return frameCount; }       
        
        void checkFinished()
        {
         	// Called once the count has passed the last frame, e.g. with 8 frames the slot is
         	// freed when frameCount reaches 8.
         	if(frameCount == explosionGfx[type].length)
         	{
         		used = false;
         	}   
        }  
    }
}
