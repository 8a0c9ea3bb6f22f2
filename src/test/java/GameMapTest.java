import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

/** The shipped maps, passability, start positions by team, and a map that is missing. */
class GameMapTest {
	static final String[] maps = {"Temple", "Spiral", "Racetrack", "OpposingBases", "Dogtrack",
		"Tanks", "Duel", "Arena", "Chess", "NorthVsSouth"};

	@Test
	void everyShippedMapReads() {
		for (int i = 0; i < maps.length; i++) {
			GameMap m = new GameMap(maps[i]);
			assertEquals(64, m.getWidth());
			assertEquals(48, m.getHeight());
			assertFalse(m.isPassable(0, 0));
			assertTrue(m.isPassable(55, 65));
			assertTrue(m.isPassable(-50, 10));
		}
	}

	@Test
	void teamsStartInTheirOwnHalf() {
		Engine e = TestKit.engine((byte) 0, Tank.NUGGET, (byte) 1);
		LocalTank t = (LocalTank) TestKit.get(e, "tank");
		GameMap m = (GameMap) TestKit.get(e, "map");
		CollisionDetector d = (CollisionDetector) TestKit.get(e, "detector");
		// other tanks stand on all starts of the first half but its third, and on the last start
		// of the second half, so the search goes on from there
		short[][] blocked = {{55, 65}, {55, 185}, {55, 415}, {585, 415}};
		for (int i = 0; i < blocked.length; i++) {
			Tank blocking = new Tank(40 + i);
			blocking.setPosition(blocked[i][0], blocked[i][1]);
			((java.util.Vector) TestKit.get(e, "tanks")).addElement(blocking);
		}
		for (int i = 0; i < 40; i++) {
			t.setTeam((byte) 1);
			assertTrue(m.getStartPosition(t, d));
			assertEquals(55, t.getX());
			assertEquals(295, t.getY());
			t.setTeam((byte) 2);
			assertTrue(m.getStartPosition(t, d));
			assertTrue(t.getX() > 320);
		}
	}

	// Run as a program by the test below
	public static void main(String[] args) {
		new GameMap("NoSuchMap");
	}

	@Test
	void aMissingMapEndsTheProgramWithAFailure() throws Exception {
		Process p = TestKit.java("GameMapTest");
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		assertNotNull(UDPServerTest.readUntil(out, "maps/NoSuchMap.map"));
		assertNotEquals(0, p.waitFor());
	}
}
