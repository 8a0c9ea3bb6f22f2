/*
 * Calls NetworkEngine's methods directly, without packets, on a fresh engine. Scores, alive flags
 * and the game board's messages are then read back.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Scores and messages as NetworkEngine keeps them for the packets that arrive. */
class NetworkEngineTest {
	Engine engine;
	NetworkEngine net;
	Vector tanks;
	LocalTank me;

	@BeforeEach
	void open() {
		engine = TestKit.engine((byte) 0, Tank.NUGGET, (byte) 1);
		net = (NetworkEngine) TestKit.get(engine, "netEngine");
		tanks = (Vector) TestKit.get(engine, "tanks");
		me = (LocalTank) tanks.elementAt(0);
	}

	/**
	 * Adds a tank through updateInfo as an ACK would. It returns the engine's last tank, the entry
	 * the engine keeps, rather than t.
	 */
	Tank join(int id, int team) {
		Tank t = new Tank(id);
		t.setTeam((byte) team);
		t.setName("p" + id);
		t.setTankType(Tank.BAFTA);
		net.updateInfo(t, true);
		return (Tank) tanks.lastElement();
	}

	String messages() {
		return TestKit.messages((Container) TestKit.get(engine, "gameBoard"));
	}

	@Test
	void aTeamKillCostsAPointAndOtherKillsScore() {
		Tank a = join(21, 1), b = join(22, 1), c = join(23, 2), d = join(24, 0), e = join(25, 0);
		// death(a, b) means a died, killed by b. p22 loses a point for killing teammate p21, and
		// gains it back by killing p23 of team 2. Team 0 counts as no team, so p24 scores for
		// killing p25.
		net.death(21, 22);
		assertEquals(-1, b.getScore());
		assertFalse(a.getAliveFlag());
		net.death(23, 22);
		assertEquals(0, b.getScore());
		net.death(25, 24);
		assertEquals(1, d.getScore());
		net.death(22, me.getID());
		assertEquals(-1, me.getScore());
		assertTrue(messages().indexOf("# You killed  your teammate p22.") >= 0);
		assertTrue(messages().indexOf("# p24 killed p25.") >= 0);
	}

	@Test
	void aTeamMateWhoKillsTheLocalTankLosesAPoint() {
		me.resurrect();
		Tank a = join(21, 1);
		// Three BAFTA hits take the local tank from 25 to 0. p21 is its teammate, so the kill
		// costs p21 a point.
		net.hit(21, me.getID());
		net.hit(21, me.getID());
		assertTrue(me.getAliveFlag());
		net.hit(21, me.getID());
		assertFalse(me.getAliveFlag());
		assertEquals(-1, a.getScore());
		assertTrue(messages().indexOf("# p21 killed you.") >= 0);
	}

	@Test
	void unknownIdsScoreNothing() {
		me.resurrect();
		Tank a = join(21, 2);
		// Unknown ids are ignored as sender or target. The exception is a death with an unknown
		// killer, which still kills the sender, with no score and an "exploded" message.
		net.death(99, 21);
		assertEquals(0, a.getScore());
		net.hit(99, me.getID());
		net.hit(21, 12345);
		assertEquals(25, me.getHitPoints());
		net.updateTank(new Tank(98));
		assertEquals(2, tanks.size());
		net.death(21, 99);
		assertFalse(a.getAliveFlag());
		assertEquals(0, a.getScore());
		assertTrue(messages().indexOf("# p21 exploded.") >= 0);
	}

	@Test
	void aPlayerLeavesOnce() {
		join(21, 0);
		// Only the first leave of a known id is announced; a repeat and the unknown id 99 add no
		// message.
		net.leave(21);
		net.leave(21);
		net.leave(99);
		String m = messages();
		int first = m.indexOf("# p21 left the game.");
		assertTrue(first >= 0);
		assertEquals(-1, m.indexOf("# p21 left the game.", first + 1));
	}
}
