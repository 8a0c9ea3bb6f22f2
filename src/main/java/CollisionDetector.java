import java.util.Vector;

// Class responsible for detection and handles of collisions
public class CollisionDetector {

// Private variables

    // Essential objects
    private Engine theEngine;
    /**
     * Element 0 is always the local tank (the constructor casts it to LocalTank). Loops over
     * remote tanks therefore start at 1.
     */
    private Vector theTanks;
    private GameMap theMap;

    // Our own copy of important objects, for efficiency
    private LocalTank localTank;
    private Shell[] localShells;

    // Boundaries variables
    private int radius = Tank.tankRadius;
    /**
     * The limits are inclusive pixel bounds, 0 to mapW-1 and 0 to mapH-1.
     */
    private int xLeftLimit, xRightLimit, yTopLimit, yBottomLimit;
    private short[] xOffset, yOffset;

// Public methods

    // Detects a collision for our shells with tanks and the map itself.
    public void shellHit() {

        // Prepare common variables
        int num = theTanks.size(),
            rsq = radius * radius;

        // Check all our shells
        int len = localShells.length;
        for ( int i = 0; i < len; i++ )
            if ( localShells[ i ].getUsedFlag() ) {
                // The bounds test runs before isPassable, so the map is never queried for a shell
                // outside it.
                short x = localShells[ i ].getX(),
                      y = localShells[ i ].getY();

                // Are we in the correct boundaries?
                if ( x < xLeftLimit || x > xRightLimit ||
                     y < yTopLimit || y > yBottomLimit )
                    localShells[ i ].setRemoveFlag( true );

                // Check if we hit terrain
                else if ( theMap.isPassable( x, y ) ) {

                    // Check all remote tanks for a hit
                    for ( int j = 1; j < num; j++ ) {
                        Tank t = (Tank) theTanks.elementAt( j );
                        int xd = t.getX() - x,
                            yd = t.getY() - y;
                        // A shell hits when its distance to a tank centre is under 10 (squared:
                        // under 100). There is no break, so one shell can hit several tanks in the
                        // same pass.
                        if ( xd*xd + yd*yd < rsq && t.getAliveFlag() ) {
                            localShells[ i ].setHitFlag( true );
                            t.hit();
                        }
                    }
                }
                else
                    localShells[ i ].setHitFlag( true );
            }
    }

    // Detects collision between our tank and every other tank.
    // The caller decides whether it should stop after first contact,
    // or hit all tanks it touches.
    public boolean tankCollision( boolean stopAtFirstContact ) {

        boolean contact = false;

        // Prepare common variables
        int rsq = radius*2 * (radius*2),
            num = theTanks.size();
        short x0 = localTank.getX(),
              y0 = localTank.getY();

        // Check all remote tanks for a collision
        for ( int i = 1; i < num; i++ ) {
            Tank t = (Tank) theTanks.elementAt( i );
            int xd = t.getX() - x0,
                yd = t.getY() - y0;
            // Two tanks touch when their centres are closer than two radii: 20*20 = 400.
            if ( xd*xd + yd*yd < rsq && t.getAliveFlag() ) {
                contact = true;
                // When stopping at first contact, the caller only learns of the contact and no
                // tank is hit.
                if ( stopAtFirstContact )
                    break;
                // A dead local tank still reports contact, but it hits no one.
                if ( localTank.getAliveFlag() )
                    t.hit();
            }
        }
        return contact;
    }

    // Collision detection between local tank and a custom point in map
    // Return value illustrates whether a wall or the border of the map
    // obscures this point
    public boolean mapObstacleCollision( short x, short y ) {
        // Loop through evenly distributed points on the circle
        // around our tank. Note that these points has no relation
        // to our turret angle but to keep things simple...
        boolean passable = true;
        // The scan stops at the first blocked point. Only the centre, not the circle points, is
        // checked against the map bounds below.
        for ( int i = 0; passable && i < xOffset.length; i++ )
            passable = theMap.isPassable(
                       x + xOffset[ i ],
                       y + yOffset[ i ] );

        // Are we in the correct boundaries?
        if ( x < xLeftLimit || x > xRightLimit ||
             y < yTopLimit || y > yBottomLimit )
            passable = false;

        // Returns true when a wall or the border blocks the point.
        return !passable;
    }

// Constructors

    // Constructor
    public CollisionDetector( Engine e, Vector v, GameMap m, int mapW, int mapH ) {
        theEngine = e;
        theTanks = v;
        theMap = m;

        // Get our essential objects too, for efficiency
        localTank = (LocalTank) theTanks.firstElement();
        localShells = localTank.getShells();

        // Set boundaries for shells
        xLeftLimit = 0;
        xRightLimit = mapW-1;
        yTopLimit = 0;
        yBottomLimit = mapH-1;

        // Calculate a circle around our tank (Used in mapObstacleCollision())
        // Note that these points has no relation to our turret angle
        int num = 8, radius = 7;
        // The local radius 7 shadows the field radius 10. Angles use 256 units per turn, so step
        // 32 is 45 degrees. The points are truncated toward zero, for example (7,0), (4,4), (0,7)
        // and (-4,4).
        xOffset = new short[ num ];
        yOffset = new short[ num ];
        int step = 256 / num;
        int a = 0;
        for ( int i = 0; i < num; i++ ) {
            xOffset[ i ] = (short)
                (radius * Math.cos( Math.PI * a / 128 ));
            yOffset[ i ] = (short)
                (radius * Math.sin( Math.PI * a / 128 ));
            a += step;
        }
    }
}
