/*
 * Sits between the network layer and the game engine. The network calls back with decoded events
 * (tank state, hits, deaths, joins, leaves, chat); these are applied to the shared tank list and
 * reported through the engine's message and scoreboard calls, while outgoing calls are forwarded
 * to the network. Element 0 of the Vector is treated as the local tank and passed to the network
 * as a LocalTank. Remote tanks are looked up from index 1 on and appended when first announced.
 */
import java.util.Vector;

public class NetworkEngine {
	private Engine theEngine;
	private Network theNet;
	/**
	 * Index 0 holds the local tank; later indices hold remote tanks in the order they were first
	 * announced.
	 */
	private Vector theTanks;

	public void sendResurrect() {
		theNet.sendResurrect();
		/* do it again */
		theNet.sendResurrect();
	}

	public boolean prepareConnection(String IP, int port, byte TTL) {
		return theNet.prepareConnection(IP, port, TTL);
	}

	/**
	 * An id never seen before gets a new tank appended before it is revived.
	 */
	public void resurrect(int id) {
		findTank(id, true).resurrect();
		theEngine.updateScoreboard();
	}

	/**
	 * Both ids are matched over the whole list, index 0 included, so the local tank can be killer
	 * or victim and is then named "You". An unknown victim ends the call with nothing changed; an
	 * unknown killer yields an "exploded" line with no score change.
	 */
	public void death(int victim, int killer) {
		Tank attacker = null, dead = null;
		String killerName = null, deadName = null;
		for (int i = 0; i < theTanks.size(); i++) {
			Tank t = (Tank) theTanks.elementAt(i);
			if (victim == t.getID()) {
				dead = t;
				deadName = t.getName();
			}
			if (killer == t.getID()) {
				attacker = t;
				if (attacker != theTanks.elementAt(0)) {
					killerName = t.getName();
				} else {
					killerName = "You";
				}
			} 
		}
		if (dead == null) {
			return;
		}
		dead.kill();
		if (killerName != null) {
			// Team 0 counts as no team: only a kill between tanks on the same nonzero team costs
			// the killer a point, and any other kill scores one.
			if (attacker.getTeam() == dead.getTeam() && attacker.getTeam() != 0) {
				theEngine.displayMessage("# " + killerName + " killed " + (killerName.equals("You")?" your teammate ":"") + deadName + ".");
				attacker.decreaseScore();
			} else {
				theEngine.displayMessage("# " + killerName + " killed " + deadName + ".");
				attacker.increaseScore();
			}
		} else {
			theEngine.displayMessage("# " + deadName + " exploded.");
		}
		theEngine.updateScoreboard();
	}

	public NetworkEngine(Engine myEngine, Vector v) {
		theTanks = v;
		theEngine = myEngine;
		theNet = new Network(this, (LocalTank) v.firstElement());
	}

	public void updateTank(Tank t) {

		// Packets carrying the local tank's own id never overwrite its state.
		if (t.getID() == ((Tank)theTanks.elementAt(0)).getID()) {
			return;
		}
		
		Tank theTank = findTank(t.getID(), false);

		// Ids not yet added through updateInfo or resurrect are ignored, so position packets alone
		// never create a tank.
		if (theTank == null) {
			return;
		}

		theTank.keepAlive();

		theTank.setPosition(t.getX(), t.getY());
		theTank.setTankAngle(t.getTankAngle());
		theTank.setTurretAngle(t.getTurretAngle());

		Shell[] myShells = theTank.getShells();
		Shell[] theirShells = t.getShells();

		// Shell slots are matched by index: a slot used in the packet copies its hit flag and
		// position, and any other slot is marked for removal.
		for (int i = 0; i < theTank.getShells().length; i++) {
			if (theirShells[i].getUsedFlag()) {
				myShells[i].setUsedFlag(true);
				myShells[i].setHitFlag(theirShells[i].getHitFlag());
				myShells[i].setPosition(theirShells[i].getX(),
					theirShells[i].getY());
			} else {
				myShells[i].setRemoveFlag(true);
			}
			// Protocol.getTankData only ever sets used flags to true, so clearing the incoming
			// slot keeps a shell absent from a later packet from reading as used if the same Tank
			// is decoded into again.
			theirShells[i].setUsedFlag(false);
		}
	}

	/**
	 * Only hits on the local tank are handled. When LocalTank.hit returns true, a death notice
	 * naming the shooter goes out and the shooter's score follows the same team rule as in death.
	 */
	public void hit(int shooter, int victim) {
		Tank me = (Tank) theTanks.elementAt(0);
		if (victim != me.getID()) {
			return;
		}

		Tank they = findTank(shooter, false);
		if (they == null) {
			return;
		}

		if (((LocalTank) me).hit(they)) {
			theNet.sendDeath(they);
			theEngine.displayMessage("# " + they.getName() + " killed you.");
			if (they.getTeam() == me.getTeam() && they.getTeam() != 0) {
				they.decreaseScore();
			} else {
				they.increaseScore();
			}
			theEngine.updateScoreboard();
		}
	}

	public void sendUpdate() {
		// Starts at 1 to skip the local tank; each remote tank flagged as hit is reported once,
		// because the flag is cleared as it is sent, and the hits go out before the regular state
		// update.
		for (int i = 1; i < theTanks.size(); i++) {
			Tank t = (Tank)theTanks.elementAt(i);
			if (t.getHitFlag()) { 
				t.setHitFlag(false);
				theNet.sendHit(t);
			}
		}
		theNet.sendUpdate();
	}

	public void disconnect() {
		theNet.disconnect();
	}

	public void sendMessage(String s, byte col) {
		theNet.sendMessage(s, col);
	}

	public void receiveMessage(String msg, byte col) {
		theEngine.displayMessage(msg, col);
	}

	public void update() {
		theEngine.update();
	}

	public void receiveMessage(String msg) {
		theEngine.displayMessage(msg);
	}

	public void start() {
		theNet.start();
	}

	public void leave(int id) {
		Tank t = findTank(id, false);
		if (t == null) {
			return;
		}

		// The remove flag means repeated leave notices for one tank print only one message.
		if (!t.getRemoveFlag()) {
			t.setRemoveFlag(true);
			theEngine.displayMessage("# " +  t.getName() + " left the game.");
		}
	}

	// searches the remote tanks (index 1 and up); optionally adds a new one
	private Tank findTank(int id, boolean create) {
		Tank t = null;
		int i = 1;

		while (i < theTanks.size()) {
			if (id == ((Tank)theTanks.elementAt(i)).getID()) {
				return (Tank)theTanks.elementAt(i);
			}

			i++;
		}

		if (create) {
			t = new Tank(id);
			theTanks.addElement(t);
		}

		return t;
	}

	/**
	 * The alive flag is copied only for remote notices, so a non-remote one leaves the tank marked
	 * dead. A name that differs from the stored one prints a join line.
	 */
	public void updateInfo(Tank newInfo, boolean remote) {
		Tank t = findTank(newInfo.getID(), true);
		t.setAliveFlag(remote && newInfo.getAliveFlag());
		t.setColor(newInfo.getColor());
		
		String newname = newInfo.getName();
		if (!newname.equals(t.getName())) {
			theEngine.displayMessage("# " + newname + " joined the game.");
		}
		t.setName(newname);
		t.setTeam(newInfo.getTeam());
		t.setTankType(newInfo.getTankType());
		if(!remote) {
			theEngine.updateScoreboard();
		}
		t.setScore(newInfo.getScore());
	}

	public boolean connect() {
		return theNet.connect();
	}
}
