import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A map of tiles, together with the passability of each tile kind and the
 * start positions, loaded from a map file.
 */
public class GameMap {
	
	/** the path containing maps */
	private String mapPath = "maps/";

	/** header info (identifier) */
	private byte header[] = "TANKSMAP".getBytes();
	/** current version of mapfile format */
	private byte version = 1;

	private final String stderror = "Invalid map: ";		
	
	/** the map, each tile is defined by a byte index */
	private byte[][] tileMap;
	/** each byte in passability[] specifies the passability of a tile */
	private byte[] passability;
	/** start positions, in tiles */
	private byte[] startPosX;
	private byte[] startPosY;

	/** the size of a tile in pixels */
	private final int tileWidth = 10;
	private final int tileHeight = 10;

	public boolean getStartPosition (LocalTank tank, CollisionDetector colDet) {                                        		
		int startIndex = 0;
		// Team 0 and unknown teams search all start positions. Team 1 searches the first half and
		// team 2 the second half. The search starts at a random index and wraps back to startIndex
		// after lastTry.
		int firstTry = (int)(Math.random() * startPosX.length);
		int lastTry = startPosX.length - 1;		
		int x, y;
		
		switch (tank.getTeam()) {
		case 0 :
			break;
		case 1 :
			startIndex = 0;			
			firstTry = (int)(Math.random() * (startPosX.length / 2));
			lastTry = startPosX.length / 2 - 1;			
			break;
		case 2 :
			startIndex = startPosX.length / 2;
			firstTry = (int)(Math.random() * startIndex + startIndex);
			lastTry = startPosX.length - 1;			
			break;
		default:
			System.err.println ("Warning: Unknown team - checking all start positions");
		}
		int i = firstTry;
		
		for (int tries = startIndex; tries <= lastTry; tries++) {
			x = startPosX [i] * tileWidth;
			y = startPosY [i] * tileHeight;
			
			if (isPassable (x, y)) {				
				// The tank is placed at the tile centre, so tile (3,5) gives pixel (35,55). It
				// stays at the last tried spot if every try fails.
				tank.setPosition ((short)(x + tileWidth / 2), 
					  (short)(y + tileHeight / 2));
				
				if (!colDet.tankCollision (true)) 
					return true;
			}
			i++;
			if (i > lastTry)
				i = startIndex;
		}
		return false;
	}        
	
	/** Simple constructor. Loads map from the specified file. */
	public GameMap (String mapFile) {
		// For example, "arena" is loaded from "maps/arena.map".
		readMap (mapPath + mapFile + ".map");		
	}

	/** Returns the map. 
	 * @return the map 
	 */
	public byte[][] getMap() {
		return tileMap;
	}

	public int getHeight() {
		return tileMap.length;
	}

	/** Loads a map from a file.
	 * @param mapFile the filename of the map file
	 */
	private void readMap (String mapFile) {	
		try {
			FileInputStream in = new FileInputStream (mapFile);
			DataInputStream din = new DataInputStream (in);
			boolean ok = true;
			int bytesRead; 

			/* Read and check header */
			byte buf[] = new byte[header.length];
			bytesRead = in.read (buf);
			if (bytesRead < header.length)
				ok = false;
			if (ok) {
				for (int i = 0; i < bytesRead; i++) {
					if (buf[i] != header[i]) {
						ok = false;
						break;
					}
				}
			}
			if (!ok)
				Tanks.fatalError (stderror + "not a map file.");

			byte tmpVer = (byte)in.read();
			if (tmpVer != version)
				Tanks.fatalError (stderror + "version " + tmpVer + " not supported.");

			/* Get the map dimensions */
			int ny = in.read();
			int nx = in.read();
			if (ny == -1 || nx == -1)
				ok = false;
			if (!ok)
				Tanks.fatalError (stderror + "incorrect map dimensions.");

			/* Get the map */
			tileMap = new byte[ny][nx];
			for (int y = 0; y < ny; y++)
				bytesRead = in.read (tileMap[y]);
			if (bytesRead < nx)
				ok = false;
			/* Read map overlay */
			byte [][] mapOverlay = new byte[ny][nx];
			for (int y = 0; y < ny; y++) 
				bytesRead = in.read (mapOverlay[y]);
			if (bytesRead < nx)
				ok = false;
			if (!ok)
				Tanks.fatalError (stderror + "incorrect map size, expected " + nx + "*" + ny + " tiles");


			/* Get start positions */
			int numstarts = in.read();
			if (numstarts > 0) {
				startPosX = new byte[numstarts];
				startPosY = new byte[numstarts];
				in.read (startPosX);
				in.read (startPosY);
				if (startPosY.length != numstarts)
					ok = false;
			} else
				ok = false;
			if (!ok)
				Tanks.fatalError (stderror + "wrong number of startpositions.");

			/* Get passability */
			int numPassVals = din.readInt();
			if (numPassVals > 0) {
				passability = new byte[numPassVals];
				if (in.read (passability) != numPassVals)
					ok = false;
			} else
				ok = false;
			if (!ok)
				Tanks.fatalError (stderror + "wrong number of passability values.");

			/* Done */
			din.close();
			in.close();

			/* Combine map and overlay */
			for (int y = 0; y < ny; y++) {
				for (int x = 0; x < nx; x++) {
					// An overlay byte of 0xff leaves the base tile. Any other value replaces it.
					if (mapOverlay[y][x] != (byte) 0xff)
						tileMap[y][x] = mapOverlay[y][x];
				}
			}
		} catch (IOException ex) {
			Tanks.fatalError ("I/O error while loading map: " + ex.getMessage());
		}
	}

	public int getWidth() {
		return tileMap[0].length;
	}

	/**
	 * Returns true iff a coordinate is "passable", i.e. whether a there's a
	 * structure on that location or not.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return whether the play can pass or not
	 */	
	public boolean isPassable (int x, int y) {	
		// Integer division truncates toward zero, so x = 35 gives column 3, and x values from -9
		// to -1 also give column 0.
		int mapX = x / tileWidth;
		int mapY = y / tileHeight;
		
		if (mapX >= 0 && mapX < tileMap[0].length && 
				mapY >= 0 && mapY < tileMap.length) {
			// The tile byte indexes the passability table. The & 0xff makes values from 128 to 255
			// count as passable.
			int pass = passability [tileMap[mapY][mapX]] & 0xff;
			if (pass > 0)
				return true;
			else
				return false;
		} else
			return true;
	}
}
