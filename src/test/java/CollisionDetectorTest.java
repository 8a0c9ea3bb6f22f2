/*
 * Places the local tank at (100,200) and a tank with id 30 at (200,200) in a fresh engine's tank
 * list. It then checks which flags the detector sets for shells near them, for tanks that touch,
 * and for map obstacles.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Shells against tanks, walls and the map's edge; the local tank against other tanks. */
class CollisionDetectorTest {
	CollisionDetector detector;
	LocalTank me;
	Tank them;

	@BeforeEach
	void open() {
		Engine e = TestKit.engine((byte) 1, Tank.NUGGET, (byte) 0);
		detector = (CollisionDetector) TestKit.get(e, "detector");
		Vector tanks = (Vector) TestKit.get(e, "tanks");
		me = (LocalTank) tanks.elementAt(0);
		me.setPosition((short) 100, (short) 200);
		me.setAliveFlag(true);
		them = new Tank(30);
		them.setPosition((short) 200, (short) 200);
		tanks.addElement(them);
	}

	/**
	 * Reuses shell 0 of the local tank, reset to flying and unhit at the given point, so each call
	 * replaces the previous shot.
	 */
	Shell shot(int x, int y) {
		Shell s = me.getShells()[0];
		s.setPosition((short) x, (short) y);
		s.setUsedFlag(true);
		s.setHitFlag(false);
		s.setRemoveFlag(false);
		return s;
	}

	@Test
	void shellsHitLiveTanksAndWalls() {
		Shell s = shot(205, 206);
		detector.shellHit();
		assertTrue(s.getHitFlag());
		assertTrue(them.getHitFlag());

		them.setHitFlag(false);
		// A dead tank is passed through: neither it nor the shell gets a hit flag.
		them.setAliveFlag(false);
		s = shot(205, 206);
		detector.shellHit();
		assertFalse(s.getHitFlag());
		assertFalse(them.getHitFlag());

		// the outer wall, and the map's edge
		s = shot(5, 200);
		detector.shellHit();
		assertTrue(s.getHitFlag());
		s = shot(640, 200);
		detector.shellHit();
		assertTrue(s.getRemoveFlag());
		assertFalse(s.getHitFlag());
	}

	@Test
	void tanksThatTouchAreHit() {
		assertFalse(detector.tankCollision(false));
		them.setPosition((short) 115, (short) 210);
		// At (115,210) the tank overlaps the local one at (100,200). With true the collision is
		// reported but the other tank's hit flag stays unset; with false it is set.
		assertTrue(detector.tankCollision(true));
		assertFalse(them.getHitFlag());
		assertTrue(detector.tankCollision(false));
		assertTrue(them.getHitFlag());
		assertTrue(detector.mapObstacleCollision((short) 12, (short) 200));
		assertFalse(detector.mapObstacleCollision((short) 100, (short) 200));
	}
}
