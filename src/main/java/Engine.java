import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Creates and owns every game subsystem and runs one game step per update().
 */
public class Engine {

// Constants

    // Number of pixels a tile is made of
    public static final int
        tileWidth = 10,
        tileHeight = 10;

    // Maximum number of players
    public static final int maxPlayers = 8;

    // Gun upward max angle
    public static final byte maxAngle = 63;

// Private variables

    // Internal state values
    private boolean updateScoreboard, updateHeatGauge, updateHPGauge;

    // Core components
    private final Tanks settingsWindow;
    private final LocalPlayerEngine playerEngine;
    private final GraphicsEngine gfxEngine;
    private final GameBoard gameBoard;
    private final SoundPool soundPool;
    private final NetworkEngine netEngine;
    private final CollisionDetector detector;
    private final GameMap map;

    // Tank vector
    private final Vector tanks;

    // Local tank
    private final LocalTank tank;

    // Network settings
    private String IP;
    private int port;
    private byte TTL;

// Public methods

    // Sets scoreboard to be updated at the next update()
    public void updateScoreboard() {
        updateScoreboard = true;
    }

    // Connects to the network. Returns true if successful
    public boolean connectNetwork() {
        return netEngine.connect();
    }

    // Prepares the connection for next call to connectNetwork;
    public boolean prepareNetworkConnection() {
        return netEngine.prepareConnection( IP, port, TTL );
    }

    // Writes a message to the infopanel
    public void displayMessage( String s ) {
        // -1 is passed as the colour when none is given.
        displayMessage( s, (byte)-1 );
    }

    // Writes a message to the infopanel with given color
    public void displayMessage( String s, byte color ) {
        gameBoard.displayMessage( s, color );
    }

    // Sets heat gauge to be updated at the next update()
    public void updateHeatGauge() {
        updateHeatGauge = true;
    }

    // Disconnects and closes the application
    public void exit() {
        netEngine.disconnect();
        // Disconnects before exiting so the network session is closed first.
        System.exit( 0 );
    }

// Constructors

    public Engine( Tanks parent, byte color, byte tankType, byte team, String playerName, 
                   String mapName, int port, byte TTL, String IP, boolean sound ) {

        // Keep reference to the settings window
        settingsWindow = parent;

        // Prepare the network settings
        this.IP = IP;
        this.port = port;
        this.TTL = TTL;

        tanks = new Vector();
            
        // Get this machine's number
        byte[] address = new byte[4];
        // This loopback default stays only if getLocalHost() throws.
        address[0] = 127;
        address[3] = 1;
        try {
            address = InetAddress.getLocalHost().getAddress();
        } catch ( UnknownHostException ex ) {
            Tanks.fatalError( "Unknown LocalHost!" );
        }
        int id = (address[3]&0xff) |
                 ((address[2]&0xff)<<8) |
                 ((address[1]&0xff)<<16) |
                 ((address[0]&0xff)<<24);
        if ( Tanks.debugMode() ) {
            int debugID = Tanks.getDebugID();
            // In debug mode a non-zero debug id replaces the address-based one.
            if ( debugID != 0 )
                id = debugID;
        }

        // Initialize the map
        map = new GameMap( mapName );
        
        // Determine map dimensions and details in pixels
        int mapWidth =  map.getWidth() * tileWidth,
            mapHeight = map.getHeight() * tileHeight;

        // Initialize sounds
        soundPool = new SoundPool( sound );

        // Initialize the local tank
        tank = new LocalTank( this, map, soundPool, id );
        tank.setTeam( team );
        tank.setColor( color );
        tank.setTankType( tankType );
        tank.setName( playerName );
        // The tank starts dead.
        tank.setAliveFlag( false );
        // It must be element 0 before the detector is built, because the detector reads
        // firstElement() as the local tank. setDetector can only follow the detector's creation.
        tanks.addElement( tank );

        // Initialize the collision detector
        detector = new CollisionDetector( this, tanks, map, mapWidth, mapHeight );

        // Set the detector for the local tank
        tank.setDetector( detector );

        // Initialize the network engine
        netEngine = new NetworkEngine( this, tanks );

        // Initialize the graphics engine
        gfxEngine = new GraphicsEngine( this, map, tanks,
                soundPool, mapWidth, mapHeight,
                "graphicstable", "palette" );

        // Get the gameboard
        gameBoard = gfxEngine.getGameBoard();

        // Initialize the local player engine
        playerEngine = new LocalPlayerEngine( gameBoard, tank );

        // Request an initial update of the info panel
        updateScoreboard();
        // Sets all flags so the first update() fills the whole info panel.
        updateHeatGauge();
        updateHPGauge();

        // Free all the memory we can
        System.gc();
    }

    // Sends a message over the network
    public void sendTextMessage( String text ) {
        netEngine.sendMessage( text, tank.getColor() );
    }

    // Update the game
    public void update() {

        // Render displays
        gfxEngine.render();

        // Check all tanks over the network
        for ( int i = 0; i < tanks.size(); i++ ) {
            Tank t = (Tank)tanks.elementAt( i );

            // After removal the next tank shifts into slot i and is not visited until the next
            // update().
            if ( t.getRemoveFlag() ) {

                // Remove this tank
                tanks.removeElementAt( i );
                updateScoreboard();
            } else {

                // Remove all shells
                t.clearShells();
            }

            // Slot 0, the local tank, never times out. A timed-out tank is removed on the
            // following update().
            if ( i > 0 && t.timeoutTick() ) {

                // Inform user that this player timed out...
                displayMessage( "# " + t.getName() + " timed out." );

                // ... and force removal
                t.setRemoveFlag( true );
            }
        }

        // Handle local player actions (keys)
        playerEngine.getLocalAction();

        // Handle all collision detection and responses
        detector.tankCollision( false );

        // Send updates
        netEngine.sendUpdate();

        // Handle updates
        if ( updateScoreboard ) {
            // The flags are checked last, so requests raised earlier in this same update() are
            // served now.
            gameBoard.updateScoreboard();
            updateScoreboard = false;
        }
        if ( updateHeatGauge ) {
            gameBoard.updateHeatGauge();
            updateHeatGauge = false;
        }
        if ( updateHPGauge ) {
            gameBoard.updateHPGauge();
            updateHPGauge = false;
        }
    }

    // Switches to the settings window
    public void backToSettings() {
        netEngine.disconnect();
        soundPool.stopAllSounds();
        settingsWindow.revive();
    }

    // Starts the gameboard and the network engine
    public void start() {
        // Called from the connect dialog's worker thread once the network is connected.
        gameBoard.start();
        netEngine.start();
    }

    // Sets HP gauge to be updated at the next update()
    public void updateHPGauge() {
        updateHPGauge = true;
    }

    // Sending message about reviving
    public void sendResurrect() {
        netEngine.sendResurrect();
    }
}
