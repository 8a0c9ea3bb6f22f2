/*
 * Drives the player's own tank: moving, turning hull and turret, firing, taking damage, dying and
 * respawning, plus engine and cannon sounds. Position and hull angle are kept as floating values
 * and truncated into the inherited x, y and angle, with 64 angle steps per turn. setTankType and
 * setDetector must come before moving, turning, firing or being hit. update is the per-frame tick,
 * and Engine is told when gauges, scoreboard or respawn need sending.
 */
import java.applet.AudioClip;

public class LocalTank extends Tank 
{
  private CollisionDetector detector;
  private GameMap map;
  private Engine engine;
  private TankProperties properties;

/**
 * Per-type constants built in setTankType. Hit points, reload time and heat set the tank's
 * counters, while hit subtracts the damage field matching the attacker's type, not this tank's.
 */
private class TankProperties
{
	int hitPoints;
	int nuggetShellDamage = 5;
	int baftaShellDamage = 10;
	int cricketShellDamage = 3;
	private int shellDamage;
	int speed;
	float rotationSpeed;
	int turretRotationSpeed;
	int reloadTime;
	int cooldownRate;
	int heatPerShell;
	
	public TankProperties(int tankType)
	{
		switch(tankType)
		{
			case NUGGET:
				hitPoints = 25;
				shellDamage = nuggetShellDamage;
				speed = 2;
				turretRotationSpeed = 2;
				rotationSpeed = 1.0f;
				reloadTime = 15;
				cooldownRate = 1;
				heatPerShell = 45;
				break;
			case BAFTA:
				hitPoints = 40;
				shellDamage = baftaShellDamage;
				speed = 1;
				turretRotationSpeed = 1;
				rotationSpeed = 0.5f;
				reloadTime = 15;
				cooldownRate = 1;
				heatPerShell = 45;
				break;
			case CRICKET:
				hitPoints = 10;
				shellDamage = cricketShellDamage;
				speed = 3;
				turretRotationSpeed = 3;
				rotationSpeed = 1.5f;
				reloadTime = 10;
				cooldownRate = 1;
				heatPerShell = 25;
				break;
		}
	}
}
  
  /**
   * Exact position as doubles so fractional steps add up; the inherited x and y are their
   * truncations, and the prev values allow undoing a blocked move.
   */
  private double fX, fY;
  private double prevFX, prevFY;
  private byte targetAngle;
  /**
   * Hull angle in 64 steps per turn, held as a float so rotation speeds of 0.5 or 1.5 accumulate
   * before angle, its truncation, changes.
   */
  private float fAngle;
  private int reloadTime;
  private int hitPoints;

  private final int timeToResurrect = 30;
  private int resurrectTime;
  private int maxHeat;
  private int heat;

  /**
   * tankMoved marks a move or turn this frame for update's sound switch; tankMoving remembers
   * whether the driving sound is looping.
   */
  private boolean tankMoved, tankMoving;

  private boolean soundEnabled;
  
  private AudioClip[] idleSound;
  private AudioClip[] drivingSound;
  private AudioClip[] cannonSound;
  
  public int reloadTimeLeft()
  { 
  	return reloadTime; 
  }
  
  /**
   * Stops the engine sounds and starts the resurrect countdown.
   */
  public void kill()
  {
    super.kill();
    
    if(soundEnabled)
    {
      idleSound[tankType].stop();
      drivingSound[tankType].stop();
    }
    tankMoving = false;
          
    resurrectTime = timeToResurrect;
  } 
  
  public int getMaxHitPoints()
  {
  	return properties.hitPoints;
  }
  
  /**
   * Waits until the death countdown is over and the map supplies a start position. It then
   * restores hit points, clears heat and sets a full reload so the tank cannot fire at once.
   */
  public void resurrect()
  { 
    if(resurrectTime != 0) return;
    
    if(map.getStartPosition(this, detector) == false) return;

    super.resurrect();
    
    reloadTime = properties.reloadTime;
    heat = 0;
    hitPoints = properties.hitPoints;
    
    engine.sendResurrect();
    
    if(soundEnabled)
      idleSound[tankType].loop();
      
    engine.updateScoreboard();
    engine.updateHPGauge();
  }
       
  /**
   * Turns the turret toward the point the shorter way round, by turretRotationSpeed per step,
   * snapping to the target once within that speed. E.g. turret 2, target 60, speed 2: the gap 58
   * is over half a turn, so it goes down to 0, wraps to 62 and settles on 60.
   */
  public void aim(int newX, int newY)
  {
  	int turretRotationSpeed = properties.turretRotationSpeed;
  	
    double dx = newX - x;
    double dy = newY - y;
    
    double len = Math.sqrt(dx * dx + dy * dy);
    double direction;
  
    if(len > 0.0)
    {
      direction = Math.acos(dx / len);
      if(dy < 0.0) direction = 2.0 * Math.PI - direction;

      // acos gives 0 to pi, the dy sign extends it to a full turn, and scaling gives 64 steps: dx
      // 0, dy 10 is pi/2, step 16.
      targetAngle = (byte)((direction / (2.0 * Math.PI)) * 64.0);
    
      if(targetAngle > turretAngle)
      {
  	    if(targetAngle - turretAngle < 32)
	      {
	        if(targetAngle - turretAngle > turretRotationSpeed)
	          turretAngle = (byte)((turretAngle + turretRotationSpeed) % 64);
	        else
	          turretAngle = targetAngle;
	      }
	      else
	      {
	        if((64 - (targetAngle - turretAngle)) > turretRotationSpeed)
	        {
	          turretAngle -= turretRotationSpeed;
	          if(turretAngle < 0) turretAngle += 64;
	        }
	      	else
	          turretAngle = targetAngle;
	      }
	    }
  
	    if(targetAngle < turretAngle)
	    {
	      if(turretAngle - targetAngle < 32)
	      {
	        if(turretAngle - targetAngle > turretRotationSpeed)
	        {
	          turretAngle -= turretRotationSpeed;
	          if(turretAngle < 0) turretAngle += 64;
	        }
	      	else
	          turretAngle = targetAngle;
	      }
	      else
	      {
	        if((64 - (turretAngle - targetAngle)) > turretRotationSpeed)
	          turretAngle = (byte)((turretAngle + turretRotationSpeed) % 64);
	      	else
	          turretAngle = targetAngle;
	      }
	    }
	  }
  }
  
  public LocalTank(Engine e, GameMap m, SoundPool sp, int id)
  {
  	super(id);
    map = m;
    engine = e;

    idleSound = sp.getIdleSounds();
    drivingSound = sp.getDrivingSounds();
    cannonSound = sp.getCannonSounds();
    
    soundEnabled = sp.soundEnabled();
      
    fX = x;
    fY = y;
  }
  
  /**
   * Ignores hits while dead; returns true only for the hit that brings hit points to zero, after
   * killing the tank.
   */
  public boolean hit(Tank tank)
  {
  	if(!alive)
  		return false;
  		
    super.hit();
    
    switch(tank.getTankType())
    {
        case NUGGET:
  			hitPoints -= properties.nuggetShellDamage;
  			break;
  		case BAFTA:
	    	hitPoints -= properties.baftaShellDamage;
  			break;
  		case CRICKET:
	   	 	hitPoints -= properties.cricketShellDamage; 
	   	 	break;
     }
    
    if(hitPoints < 0) hitPoints = 0;

    engine.updateHPGauge();
    
    if(hitPoints == 0)
    {
      kill();
      return true;
    }
    
    return false;
  }
  
  public void setDetector(CollisionDetector cd)
  { 
  	detector = cd; 
  }

  public void setColor(byte c)
  { 
  	color = c; 
  }

  /**
   * maxHeat is ten shells' worth, e.g. 450 for Nugget.
   */
  public void setTankType(int tankType)
  {  	
    properties = new TankProperties(tankType);
  	this.tankType = tankType;
  	
    hitPoints = properties.hitPoints;
    maxHeat = 10 * properties.heatPerShell;
  }
  
  /**
   * Switches engine sounds when the moving state changes, moves shells, then counts reload,
   * respawn delay and heat down.
   */
  public void update()
  {
    if(soundEnabled)
    {
      if(tankMoved)
      {
        if(!tankMoving)
          {
            drivingSound[tankType].loop();
            idleSound[tankType].stop();
            tankMoving = true;
          }
      }
        else
          if(tankMoving)
            {
              drivingSound[tankType].stop();
              idleSound[tankType].loop();
              tankMoving = false;
            }
        tankMoved = false;
    }
    
    moveShells();
    
    if(reloadTime > 0)  
      reloadTime--;

    if(resurrectTime > 0)  
      resurrectTime--;

    if(heat > 0)
      heat -= properties.cooldownRate;
    // The heat gauge refreshes only when heat lands on a multiple of heatPerShell, which includes
    // every frame at zero.
    if((heat % properties.heatPerShell) == 0)
      engine.updateHeatGauge();
  }
  
  /**
   * Syncs the float position so the next move starts here.
   */
  public void setPosition(short x, short y)
  { 
  	super.setPosition(x, y);
  	
    fX = x;
    fY = y;
  }

  public void turnRight()
  {
    tankMoved = true;
  	
    fAngle += properties.rotationSpeed;
    if(fAngle >= 64.0f) fAngle -= 64.0f;
    
    angle = (byte)fAngle;
  }
  
  public void setReloadTime(int t)
  { 
  	reloadTime = t; 
  }

  public void setName(String _name)  
  { 
  	name = _name; 
  }
  
  public int getHitPoints()  
  { 
  	return hitPoints; 
  }



  /**
   * Steps speed pixels along the hull; angle 8 is 45 degrees, so speed 2 moves about 1.41 on each
   * axis. On an obstacle it keeps only the x step, else only the y step, sliding along walls.
   * Otherwise it restores the old position and clears tankMoved.
   */
  public void moveForwards()
  {
    int speed = properties.speed;

    prevFX = fX;
    prevFY = fY;
    prevX = x;
    prevY = y;

    double dir = angle / 64.0 * 2.0 * Math.PI;
    fX += speed * Math.cos(dir);
    fY += speed * Math.sin(dir);

    x = (short)fX;
    y = (short)fY;

    tankMoved = true;
    
    if(detector.mapObstacleCollision(x, y))
    {
    	// Try single axis step:
        if(!detector.mapObstacleCollision((short)fX, (short)prevFY))
        {
            fY = prevFY;
            x = (short)fX;
            y = (short)fY;
        }
        else if(!detector.mapObstacleCollision((short)prevFX, (short)fY))
        {
            fX = prevFX;
            x = (short)fX;
            y = (short)fY;
        }
        else
        {
        	// Blocked on both axes, stay in place:
            fX = prevFX;
            fY = prevFY;
            x = (short)fX;
            y = (short)fY;
            tankMoved = false;
        }
    }
  }
  
  /**
   * Mirror of moveForwards with the step reversed and the same wall sliding.
   */
  public void moveBackwards()
  {
    int speed = properties.speed;

    prevFX = fX;
    prevFY = fY;
    prevX = x;
    prevY = y;
    
    double dir = angle / 64.0 * 2.0 * Math.PI;
    fX -= speed * Math.cos(dir);
    fY -= speed * Math.sin(dir);

    x = (short)fX;
    y = (short)fY;

    tankMoved = true;
    
    if(detector.mapObstacleCollision(x, y))
    {
    	// Try single axis step:
        if(!detector.mapObstacleCollision((short)fX, (short)prevFY))
        {
            fY = prevFY;
            x = (short)fX;
            y = (short)fY;
        }
        else if(!detector.mapObstacleCollision((short)prevFX, (short)fY))
        {
            fX = prevFX;
            x = (short)fX;
            y = (short)fY;
        }
        else
        {
        	// Blocked on both axes, stay in place:
            fX = prevFX;
            fY = prevFY;
            x = (short)fX;
            y = (short)fY;
            tankMoved = false;
        }
    }
  }


  /**
   * Heat in whole shells, e.g. 92 / 45 = 2 for Nugget.
   */
  public int getHeat()
  { 
    return heat / properties.heatPerShell;
  }
  
  
  /**
   * detector.shellHit runs once after every used shell has moved.
   */
  public void moveShells()
  {
    for(int i = 0; i < shells.length; i++)
      if(shells[i].getUsedFlag()) shells[i].move();

    detector.shellHit();
  }
  
  /**
   * Reload restarts even if nothing is fired. A shot needs a free shell and heat below maxHeat, so
   * heat can pass it once: nine Nugget shots without cooling give 414, under 450, and the tenth
   * makes 460.
   */
  public void fire()
  {
    reloadTime = properties.reloadTime;

    int index;
    
    for(index = 0; index < shells.length && shells[index].getUsedFlag(); index++);
    
    if(index < shells.length && heat < maxHeat)
    {
      double dir = turretAngle / 64.0 * 2.0 * Math.PI;
      short newX = (short)(x + Math.cos(dir) * 10.0);
      short newY = (short)(y + Math.sin(dir) * 10.0);
      
      shells[index].setPosition(newX, newY, turretAngle);
      shells[index].setUsedFlag(true);
      
      if(soundEnabled)
        cannonSound[tankType].play();
      
      heat += properties.heatPerShell + 1;

      engine.updateHeatGauge();
    }
  }
  
  public void turnLeft()
  {
    tankMoved = true;
  	
    fAngle -= properties.rotationSpeed;
    if(fAngle < 0.0f) fAngle += 64.0f;
    
    angle = (byte)fAngle;
  }
}
