/*
 * Loads the game's bitmaps and colour palette once, in the constructor, from files under
 * graphics/. A text table lists the images in fixed sections: terrain, tanks, turrets, explosions
 * and shells. Each section ends at the next section's header, and the last ends at [MISC]. Each
 * image is a raw file of one byte per pixel, kept as rows in jagged arrays that the getters hand
 * out directly, so callers share them. I/O errors and table lines with the wrong token count end
 * in Tanks.fatalError.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class GraphicsPool
{
	/**
	 * Prefix added to the table name, the palette name and every image name taken from the table.
	 */
	private static final String path = "graphics/";

	private static final int tileWidth = 10;
	private static final int tileHeight = 10;

	// Graphics dimensions:
	
	// Tanks:
	public static final int NUGGET_TankWidth = 25;
  	/**
  	 * Each frame file is read as width times height bytes, e.g. 625 for a 25 by 25 Nugget hull
  	 * frame.
  	 */
  	public static final int NUGGET_TankHeight = 25;
	public static final int NUGGET_TurretWidth = 29;
  	public static final int NUGGET_TurretHeight = 29;
  	public static final int BAFTA_TankWidth = 29;
  	public static final int BAFTA_TankHeight = 29;
  	public static final int BAFTA_TurretWidth = 29;
  	public static final int BAFTA_TurretHeight = 29;
  	public static final int CRICKET_TankWidth = 23;
  	public static final int CRICKET_TankHeight = 23;
  	public static final int CRICKET_TurretWidth = 23;
  	public static final int CRICKET_TurretHeight = 23;
  	
	// Explosions:
  	public static final int LARGE_EXPL_Width = 30;
  	public static final int LARGE_EXPL_Height = 30;
  	public static final int MEDIUM_EXPL_Width = 15;
  	public static final int MEDIUM_EXPL_Height = 15;
  	public static final int SMALL_EXPL_Width = 8;
  	public static final int SMALL_EXPL_Height = 8;
  	
	// Shells:
  	public static final int SHELL_Width = 5;
  	public static final int SHELL_Height = 5;
  	
	
	// Terrain images:  
	private byte[][][] tiles;
	
	/**
	 * Tiles come in load order: sheets in table order, each cut left to right, then band by band
	 * downwards.
	 */
	public byte[][][] getTerrainImages()
	{
		return tiles;
	}

  	// Tank images:
	private byte[][][][] tank = new byte [3][17][][];

	// Turret images (aiming):
	private byte[][][][] turret = new byte [3][17][][];

	// Explosions:
	private byte[][][][] explosion = new byte [3][][][];

	// Shells:
    private byte[][][] shell = new byte [1][][];

    // Palette:
    private byte[] palette;


	
	/**
	 * Next free slot in tiles; it carries over between loadTiles calls so each sheet appends after
	 * the previous one.
	 */
	private int tileIndex = 0;

	/**
	 * palette is allocated before parsing because loadPalette fills it in place, three bytes for
	 * each of 256 colours.
	 */
	public GraphicsPool(String graphicsFile, String paletteFile)
	{
		palette = new byte [256 * 3];

		parseGraphicsTable(path + graphicsFile);

		loadPalette(path + paletteFile);
	}


	/**
	 * Each section is found by reading up to its header and then past blank lines. Each entry loop
	 * then ends at the next header, skipping blank lines between entries and counting lines for
	 * error messages.
	 */
	private void parseGraphicsTable(String fileName)
	{
		try
		{
			int lineNumber = 1;
			BufferedReader reader = new BufferedReader(new FileReader(fileName));

			String line;

			// Find [TERRAIN] section:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (!line.equals("[TERRAIN]")))
			{
				line = reader.readLine();
				lineNumber++;
			}

			// Find first segment:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (line.equals("")))
			{
				line = reader.readLine();
				lineNumber++;
			}

			// Find number of terrain tiles to load:
			tiles = new byte [Integer.parseInt(line)][][];

			// Read all terrain tiles:
			line = reader.readLine();
			// Each entry is 'sheet tilesAcross tilesDown'. The count read just before sizes tiles,
			// so it must cover the sum of tilesAcross times tilesDown over all sheets, e.g. 8 for
			// a single '4 2' sheet.
			while((line != null) && (!line.equals("[TANKS]")))
			{
				StringTokenizer strTok = new StringTokenizer(line);

				if(strTok.countTokens() == 3)
				{
					loadTiles(strTok.nextToken(),
					          Integer.parseInt(strTok.nextToken()),
					          Integer.parseInt(strTok.nextToken()));
				}
				else
				{
					Tanks.fatalError("\nError on line " + lineNumber + " in \"" + fileName + "\":\n\n" + line);
				}
				do
				{
					line = reader.readLine();
					lineNumber++;
				} while((line != null) && (line.equals("")));
			}


			// Find first segment:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (line.equals("")))
			{
				line = reader.readLine();
				lineNumber++;
			}

			// type counts entries within a section and picks both the frame size and the slot, so
			// entries must come in that order.
			int type = 0;
	        int width = 0;
	        int height = 0;

	        // Read all tank images:
	        while((line != null) && (!line.equals("[TURRETS]")))
	        {
				StringTokenizer strTok = new StringTokenizer(line);

				if(strTok.countTokens() == 2)
				{
					String name = strTok.nextToken();
					int num = Integer.parseInt(strTok.nextToken());

					StringBuffer str;

		            switch(type)
		            {
		                case Tank.NUGGET:
		                	width  = NUGGET_TankWidth;
		                	height = NUGGET_TankHeight;
		                	break;
		                case Tank.BAFTA:
		                	width  = BAFTA_TankWidth;
		                	height = BAFTA_TankHeight;
		                	break;
		                case Tank.CRICKET:
		                	width  = CRICKET_TankWidth;
		                	height = CRICKET_TankHeight;
		                    break;
		            }

		            // Frames are numbered from zero: 'body 3' loads body0.raw to body2.raw into
		            // slots 0 to 2, and each tank[type] row has 17 slots.
		            for(int i = 0; i < num; i++)
		            {
		            	str = new StringBuffer();
		            	str.append(name);
		            	str.append(i);
		            	str.append(".raw");

		            	loadImage(str.toString(), tank[type], i, width, height);
		            }
					type++;
				}
				else
				{
					Tanks.fatalError("\nError on line " + lineNumber + " in \"" + fileName + "\":\n\n" + line);
				}
				do
				{
					line = reader.readLine();
					lineNumber++;
				} while((line != null) && (line.equals("")));
			}


			// Find first segment:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (line.equals("")))
			{
				line = reader.readLine();
				lineNumber++;
			}

			type = 0;

	        // Read all turret images:
			while((line != null) && (!line.equals("[EXPLOSIONS]")))
			{
				StringTokenizer strTok = new StringTokenizer(line);

				if(strTok.countTokens() == 2)
				{
					String name = strTok.nextToken();
					int num = Integer.parseInt(strTok.nextToken());

					StringBuffer str;

		            // Same scheme as the tank section, with turret sizes and the turret array.
		            switch(type)
		            {
		                case Tank.NUGGET:
		                	width  = NUGGET_TurretWidth;
		                	height = NUGGET_TurretHeight;
		                	break;
		                case Tank.BAFTA:
		                	width  = BAFTA_TurretWidth;
		                	height = BAFTA_TurretHeight;
		                	break;
		                case Tank.CRICKET:
		                	width  = CRICKET_TurretWidth;
		                	height = CRICKET_TurretHeight;
		                    break;
		            }

		            for(int i = 0; i < num; i++)
		            {
		            	str = new StringBuffer();
		            	str.append(name);
		            	str.append(i);
		            	str.append(".raw");

		            	loadImage(str.toString(), turret[type], i, width, height);
		            }
					type++;
				}
				else
					Tanks.fatalError("\nError on line " + lineNumber + " in \"" + fileName + "\":\n\n" + line);
				do
				{
					line = reader.readLine();
					lineNumber++;
				} while((line != null) && (line.equals("")));
			}



			// Find first segment:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (line.equals("")))
			{
				line = reader.readLine();
				lineNumber++;
			}

			type = 0;

	        // Read all explosions images:
			while((line != null) && (!line.equals("[SHELLS]")))
	        {
				StringTokenizer strTok = new StringTokenizer(line);

				if(strTok.countTokens() == 2)
				{
					String name = strTok.nextToken();
					int num = Integer.parseInt(strTok.nextToken());

					StringBuffer str;

					// Unlike tanks and turrets, explosion rows are sized here from the table's
					// frame count.
					explosion[type] = new byte [num][][];
					
		            // The first entry is large (30), the second medium (15), the third small (8).
		            switch(type)
		            {
		                case 0:
		                	width = LARGE_EXPL_Width;
		                	height = LARGE_EXPL_Height;
		                	break;
		                case 1:
		                	width = MEDIUM_EXPL_Width;
		                	height = MEDIUM_EXPL_Height;
		                	break;
		                case 2:
		                	width = SMALL_EXPL_Width;
		                	height = SMALL_EXPL_Height;
		                    break;
		            }

		            for(int i = 0; i < num; i++)
		            {
		            	str = new StringBuffer();
		            	str.append(name);
		            	str.append(i);
		            	str.append(".raw");

		            	loadImage(str.toString(), explosion[type], i, width, height);
		            }
					type++;
				}
				else
					Tanks.fatalError("\nError on line " + lineNumber + " in \"" + fileName + "\":\n\n" + line);
				do
				{
					line = reader.readLine();
					lineNumber++;
				} while((line != null) && (line.equals("")));
			}


			// Find first segment:
			line = reader.readLine();
			lineNumber++;
			while((line != null) && (line.equals("")))
			{
				line = reader.readLine();
				lineNumber++;
			}

	        // Read all shell images:
			while((line != null) && (!line.equals("[MISC]")))
	        {
				StringTokenizer strTok = new StringTokenizer(line);

				// Every shell entry loads into shell[0], so with several lines the last one is
				// kept.
				if(strTok.countTokens() == 1)
				{
					String name = strTok.nextToken();

		            loadImage(name, shell, 0, SHELL_Width, SHELL_Height);
				}
				else
					Tanks.fatalError("\nError on line " + lineNumber + " in \"" + fileName + "\":\n\n" + line);
				do
				{
					line = reader.readLine();
					lineNumber++;
				} while((line != null) && (line.equals("")));
			}

			reader.close();
		}
		catch(IOException e)
		{
			Tanks.fatalError("\nIO error: " + e.getMessage());
		}
	}









	/**
	 * Slices one sheet, stored row-major, into 10 by 10 tiles. For a 2 by 1 sheet the image is 20
	 * pixels wide and 200 bytes; the first tile copies its rows from offsets 0, 20, 40 and so on,
	 * the second from 10, 30, 50.
	 */
	private void loadTiles(String name, int numOfTilesX, int numOfTilesY)
	{
		try
		{
			FileInputStream file = new FileInputStream(path + name);
			byte[] itemp = new byte [numOfTilesX * tileWidth * (numOfTilesY * tileHeight)];
			
			file.read(itemp);
			
			// y and x step by whole tiles, so they are the top and left edges of the current tile
			// in sheet pixels.
			for(int y = 0; y < numOfTilesY * tileHeight; y += tileHeight)
			{
				for(int x = 0; x < numOfTilesX * tileWidth; x += tileWidth)
				{
					tiles[tileIndex] = new byte [tileHeight][tileWidth];
					// Row i of a tile starts at column x of sheet row y + i, the sheet row stride
					// being tilesX * 10.
					for(int i = 0; i < tileHeight; i++)
						System.arraycopy(itemp, x + (y + i) * (numOfTilesX * tileWidth), tiles[tileIndex][i], 0, tileWidth);
					tileIndex++;
				}
			}

			file.close();
		}
		catch(IOException e)
		{
			Tanks.fatalError("I/O error: " + e.getMessage());
		}
	}


    /**
     * Splits width * height bytes from one file into height rows and stores them in imgPtr[index],
     * replacing any earlier image there.
     */
    private void loadImage(String name, byte[][][] imgPtr,
	                       int index, int width, int height)
	{
		try
		{
			FileInputStream file = new FileInputStream(path + name);
			byte itemp[] = new byte [height * width];
			
			file.read(itemp);

			imgPtr[index] = new byte [height][width];
			for(int y = 0; y < height; y++)
				System.arraycopy(itemp, y * width, imgPtr[index][y], 0, width);

			file.close();
		}
		catch(IOException e)
		{
			Tanks.fatalError("I/O error: " + e.getMessage());
		}
	}


	/**
	 * Fills palette in order from lines of exactly three integers; other lines are skipped. Values
	 * are cast to byte, so 200 is stored as -56 with the same bits. Any Exception is caught, so a
	 * non-numeric value or more than 256 colour lines also ends in Tanks.fatalError.
	 */
	private void loadPalette(String fname)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(fname));
	
			String line = reader.readLine();
			int counter = 0;

			while(line != null)
			{
				StringTokenizer strTok = new StringTokenizer(line);

				if(strTok.countTokens() == 3)
				{
					for(int i = 0; i < 3; i++)
					{
						palette[counter++] = (byte)Integer.parseInt(strTok.nextToken());
						
					}
				}
				line = reader.readLine();
			}

			reader.close();
		}
		catch(Exception e)
		{
			Tanks.fatalError("I/O error: " + e.getMessage());
		}
	}

	public byte[][][] getShellImage()
	{
		return shell;
	}

	/**
	 * Indexed by table entry order, frame, row, column.
	 */
	public byte[][][][] getTankImages()
	{
		return tank;
	}

	public byte[][][][] getTurretImages()
	{
		return turret;
	}

	public byte[][][][] getExplosionImages()
	{
		return explosion;
	}

	public byte[] getPalette()
	{
		return palette;
	}
}
