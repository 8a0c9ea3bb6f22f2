/**
 * One player's tank: position, angles, score, status flags, a fixed pool of shells and a
 * keep-alive timeout.
 */
public class Tank {
	
	// Constants
	public static final int tankRadius = 10;
	/**
	 * These values also select the per-type clip in SoundPool's idle, driving and cannon arrays.
	 */
	public static final int NUGGET = 0, 
							BAFTA = 1,
							CRICKET = 2;
	/**
	 * The shell pool is allocated once per tank. A slot is reused once its used flag is cleared.
	 */
	public static final int maxShells = 32;
	// One tank at most can have as much as
	// $maxShells shells in game (these can be
	// 'dead' shells).
	
	/** 
	 * Tank's ID
	 *
	 */
	protected int id;
	
	// The rest of tank's parameters
	protected short x, y, 
					prevX, prevY;
					
	/** 
	 * Tank's angles 
	 *
	 */					
	protected byte angle, turretAngle;
	
	/** 
	 * Tank's score 
	 */
	protected short score;

	/**
	 * The player's name
	 *
	 */
	protected String name = "unnamed";
	
	/**
	 * Tank color
	 *
	 */
	protected byte color;
	
	/**
	 * Array of Tank's shells
	 *
	 */
	protected Shell[] shells;
	
	/**
	 * Team number
	 *
	 */
	protected byte team;

	/**
	 * Tank's type.
	 * It can be: NUGGET, BAFTA or CRICKET
	 */
	protected int tankType;
	
	/**
	 * The timeout is counted in timeoutTick() calls. keepAlive() restores it to this value.
	 */
	private final int timeoutDelay = 200;
	private int timeoutCounter;
	
	/**
	 * Tank alive flag
	 *
	 */
	protected boolean alive;

	/**
	 * Tank remove flag
	 *
	 */
	protected boolean remove;

	/**
	 * Tank explode flag
	 *
	 */
	protected boolean explode;
	
	/**
	 * Hit flag
	 *
	 */
	protected boolean hit;
	
	/**
	 * @return ID
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Sets tank's ID number
	 *
	 */
	public void setID(int id) {
		this.id = id;
	}
	
	/**
	 * @return the x
	 */
	public short getX() {
		return x;
	}
	
	/**
	 * Decrements the timeout counter
	 *
	 * @return true when the counter has just reached zero
	 */
	public boolean timeoutTick () {
		// Returns true only on the call that reaches exactly zero. Starting from 200, the 200th
		// call returns true. Later calls go negative and return false until keepAlive() is called.
		timeoutCounter--;
		if (timeoutCounter != 0) return false;
		else return true;
	}
	
	/**
	 * @return the team
	 */
	public byte getTeam() {
		return team;
	}
	
	/**
	 * @param team the team to set
	 */
	public void setTeam(byte team) {
		this.team = team;
	}
	
	/**
	 * Sets the hit flag
	 *
	 * <p>This function <b>does not</b> call the 
	 * setRemoveFlag function, it just sets the flag
	 * that's all.
	 */
	public void hit() {
		// Only the flag changes; alive, explode and remove are left untouched.
		hit = true;
	}

	/**
	 * Sets new score for tank
	 *
	 * @param score New Score value
	 */
	public void setScore (short score) {
		this.score = score;
	}

	/**
	 * @return the score
	 */
	public short getScore() {
		return score;
	}
	
	/**
	 * Decreases the tank's score by one
	 */
	public void decreaseScore () {
		// score is a short and can go below zero.
		score--;
	}
	
	/**
	 * @return Angle of the tank (body)
	 */
	public byte getTankAngle() {
		return angle;
	}
		
	/**
	 * @return Angle of the tank turret
	 */	
	public byte getTurretAngle() {
		return turretAngle;
	}
	
	/**
	 * @param angle New body angle
	 */
	public void setTankAngle(byte angle) {
		this.angle = angle;
	}
	
	/**
	 * @param turretAngle New turret angle
	 */
	public void setTurretAngle(byte turretAngle) {
		this.turretAngle = turretAngle;
	}

	/**
	 * @param tankType New tank type
	 *
	 * <p>It must be one of:
	 *
	 * <ul>
	 * <li>NUGGET</li>
	 * <li>BAFTA</li>
	 * <li>CRICKET</li>
	 * </ul>
	 */
	public void setTankType(int tankType) {
		this.tankType = tankType;
	}
	
	/**
	 * @return Tank type index
	 */
	public int getTankType() {
		return tankType;
	}
	
	/**
	 * @return Check if the tank is alive
	 * 
	 * <p> It doesn't delete the tank if it's dead.
	 *
	 */
	public boolean getAliveFlag() {
		return alive;
	}
	
	/**
	 * Sets alive flag
	 *
	 */
	public void setAliveFlag(boolean alive) {
		this.alive = alive;
	}
	
	/**
	 * @return Player's name
	 */
	public String getName () {
		return name;
	}
	
	/**
	 * Sets player's name
	 */
	public void setName (String name) {
		this.name = name;
	}
	
	/**
	 * Increases the tank's score by one
	 */
	public void increaseScore () {
		score++;
	}
	
	/**
	 * Kills the tank
	 * <p></p>
	 * <p>This function does not remove the tank,
	 * it merely signalizes the fact the tank is dead.
	 */	
	public void kill() {
		// Setting explode starts the death sequence. The remove flag is left for the caller to
		// set.
		alive = false;
		explode = true;
	}
	
	/**
	 * Resurrects the tank
	 */
	public void resurrect() {
		// Only alive is restored; the explode, hit and remove flags keep their values.
		alive = true;
	}
	
	/**
	 * @return the prevY
	 */
	public short getPrevY() {
		return prevY;
	}

	/**
	 * Constructor
	 * <p></p>
	 * Initializes array of shells
	 *
	 * @param id Tank ID
	 */
	public Tank (int id) {
		this.id = id;
		// A new tank starts alive, with the remove, explode and hit flags false by default.
		alive = true;	
		shells = new Shell[maxShells];
		// Every slot holds a Shell, so callers never see null entries.
		for (int i=0;i<shells.length;i++) shells[i] = new Shell ();
		timeoutCounter = timeoutDelay;
	}

	/**
	 * @return the color
	 */
	public byte getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(byte color) {
		this.color = color;
	}

	/**
	 * Check for remove flag
	 */
	public boolean getRemoveFlag () {
		return remove;
	}
	
	/**
	 * Check for explosion animation flag
	 *
	 */
	public boolean getExplodeFlag () {
		return explode;
	}
	
	/**
	 * Check for hit flag
	 */
	public boolean getHitFlag () {
		return hit;
	}

	/**
	 * Sets new hit flag
	 */
	public void setHitFlag (boolean hit) {
		this.hit = hit;
	}
	
	/**
	 * Sets new remove flag
	 */
	public void setRemoveFlag (boolean remove) {
		this.remove = remove;
	}
	
	/**
	 * Sets new explode flag
	 */
	public void setExplodeFlag (boolean explode) {
		this.explode = explode;
	}
	
	/**
	 * Clears the tank's shells after one of
	 * the tank's shells has hit an object or an
	 * enemy tank
	 * <p></p>
	 * <b>Note: This function SHOULD NOT be used otherwise.</b>
	 *
	 */
	public void clearShells () {
		for (int i=0;i<shells.length;i++) {
			// Only slots whose shot registered a hit are released. Clearing used makes the slot
			// available again, and the shell's remove flag is not touched.
			if (shells[i].getHitFlag()) {
				shells[i].setHitFlag(false);
				shells[i].setUsedFlag(false);
			}
		} // End for
	}
	
	/**
	 * @return Returns a link to a tank's
	 *         array of shells
	 */
	public Shell[] getShells () {
		// This returns the tank's own array, so changes made by callers affect this tank.
		return shells;
	}
	
	/**
	 * @return the prevX
	 */
	public short getPrevX() {
		return prevX;
	}
	
	/**
	 * @return the y
	 */
	public short getY() {
		return y;
	}
	
	/**
	 * Puts tank in a new position
	 * @param x Desired x-coordinate
	 * @param y Desired y-coordinate
	 * 
	 */
	public void setPosition (short x, short y) {
		// The previous position is not updated here. Call savePosition() first if prevX/prevY must
		// hold the old spot.
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Saves tank's last position
	 */
	public void savePosition () {
		// Must run before setPosition() so prevX/prevY keep the position being left.
		this.prevX = this.x;
		this.prevY = this.y;
	}
	
	/**
	 * Resets the timeout counter
	 *
	 * <p>Every time this function is called, it
	 * sets the timeout counter back to tank's 
	 * default timeout delay
	 * 
	 */
	public void keepAlive () {
		timeoutCounter = timeoutDelay;
	}
}
