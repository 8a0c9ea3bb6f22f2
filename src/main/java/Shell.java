/**
 * A single shot fired by a tank: it keeps an exact floating-point position and a per-shot step,
 * and exposes whole-pixel coordinates.
 */
public class Shell {

	/**
	 * Shell speed in pixels/clock cycle
	 *
	 */
	private static final int speed = 4;
	
	/**
	 * Maximum angle value in tank units
	 *
	 */	
	private static final byte maxAngle = 63;
	
	// coordinates and float offsets
	private short x, y, 
				  prevX, prevY;
	/**
	 * fX/fY hold the exact position; x/y are derived from them on each move, so fractional steps
	 * add up instead of being lost.
	 */
	private double fX, fY,
			  	   prevFX, prevFY;	
	
	private double deltaX, deltaY;
	
	private boolean hit = false;
	private boolean used = false;
	private boolean remove = false;
	
	/**
	 * @return the x
	 */
	public short getX() {
		return x;
	}
	
	/**
	 * @return the prevY
	 */
	public short getPrevY() {
		return prevY;
	}
		
	/**
	 * @param hit Hit flag
	 *
	 */
	public void setHitFlag(boolean hit) {
		this.hit = hit;
	}
	
	/**
	 * @return Hit flag
	 *
	 */
	public boolean getHitFlag() {
		return hit;
	}
	 
	public void setUsedFlag(boolean used) {
		this.used = used;
	}
	
	public boolean getUsedFlag() {
		return used;
	}
	
	public void setRemoveFlag(boolean remove) {
		this.remove = remove;
	}
	
	public boolean getRemoveFlag() {
		return remove;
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
	 * Sets shell's new position
	 *
	 * <p>This function is used to put shell at 
	 * the edge of the barrel when it's fired by a tank.
	 *
	 * <p>New shell's angle will be affected by 
	 * a random ammount of jitter.
	 *
	 * @param x Initial x position
	 * @param y Initial y position
	 * @param angle Shell's angle in tank units (0..63)
	 * @see Tank 
	 */
	public void setPosition (short x, short y, byte angle) {
		this.x = x;
		this.fX = x;
		this.y = y;
		this.fY = y;

		// The angle will now be calculated
		// in radians.
		double rad = angle/64d * 2d * Math.PI;

		// Jitter (dispersion).
		// Randomly generate a value between [-0.125..+0.125]
		double jX = Math.random () * 0.25d - 0.125d;
		double jY = Math.random () * 0.25d - 0.125d;

		// Example: angle 16 gives rad = 16/64 * 2π = π/2, so deltaX ≈ 0 and deltaY ≈ 4, each off
		// by up to ±0.125 of jitter.
		deltaX = speed * Math.cos (rad) + jX;
		deltaY = speed * Math.sin (rad) + jY;
	}
	
	/**
	 * Sets shell's new position, without
	 * recalculating jitter.
	 *
	 * @param x Shell's x coordinate
	 * @param y Shell's y coordinate
	 */
	public void setPosition (short x, short y) {
		// fX/fY follow, so the next move() continues from the new position.
		this.x = x;
		this.fX = x;
		this.y = y;
		this.fY = y;
	}

	/**
	 * Saves shell's last position
	 *
	 * <p>This function can be useful when another 
	 * shell's position is needed to be restored.
	 * 
	 */
	public void savePosition () {	
		prevX = x;
		prevY = y;
	}

	/**
	 * Moves a shell according to its trajectory and speed
	 *
	 * <p>This function saves the current position then
	 * calculates the next one, according to current 
	 * speed and angle.
	 * 
	 */	
	public void move () {

		// Hold the last position.
		this.prevFX = this.fX;
		this.prevFY = this.fY;

		// Calculate the current floating point position
		// and convert the values to integer.
		this.fX += this.deltaX;
		this.fY += this.deltaY;

		// prevX/prevY are refreshed here as well as by savePosition().
		this.prevX = this.x;
		this.prevY = this.y;	
	
		// The cast truncates toward zero, so -0.5 becomes 0, not -1.
		this.x = (short)fX;
		this.y = (short)fY;
	}
}
