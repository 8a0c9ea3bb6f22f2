/**
 * Maps the board's five input flags onto the local tank each frame. Forward and back work only
 * while alive, turning always works, and the fire flag either fires or respawns once reload is
 * zero.
 */
public class LocalPlayerEngine
{
    private GameBoard gameboard;
    private LocalTank localTank;

    public LocalPlayerEngine(GameBoard gb, LocalTank lt)
    {
        gameboard = gb;
        localTank = lt;
    }

    public void getLocalAction()
    {
        boolean[] userAction = gameboard.getUserAction();

        if(localTank.getAliveFlag())
        {
            if(userAction[0]) localTank.moveForwards();
            if(userAction[1]) localTank.moveBackwards();
        }

        if(userAction[2]) localTank.turnLeft();
        if(userAction[3]) localTank.turnRight();

        if(userAction[4])
        {
            if(localTank.reloadTimeLeft() == 0)
                if(!localTank.getAliveFlag()) localTank.resurrect();
                else localTank.fire();
        }

        // Aim and update run every frame, dead or alive.
        localTank.aim(gameboard.getMouseX(), gameboard.getMouseY());
        localTank.update();
    }
}
