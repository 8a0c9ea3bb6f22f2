/*
 * Before each test, takes the local tank from a fresh engine and brings it to life. The tests then
 * check hit points against the shooter's type, the wait before a killed tank may return, and what
 * firing does to reload time and heat.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The local tank's damage, death, resurrection and firing. */
class LocalTankTest {
	LocalTank tank;

	@BeforeEach
	void enter() {
		tank = (LocalTank) TestKit.get(TestKit.engine((byte) 1, Tank.NUGGET, (byte) 0), "tank");
		tank.resurrect();
		assertTrue(tank.getAliveFlag());
	}

	static Tank shooter(int type) {
		Tank t = new Tank(50);
		t.setTankType(type);
		return t;
	}

	@Test
	void damageFollowsTheShootersTypeAndKillsAtZero() {
		// From 25, a BAFTA shot costs 10, a CRICKET 3 and a NUGGET 5. The last BAFTA shot, at 7,
		// stops at 0 rather than going below, and a hit on a dead tank reports no kill.
		assertEquals(25, tank.getHitPoints());
		assertFalse(tank.hit(shooter(Tank.BAFTA)));
		assertEquals(15, tank.getHitPoints());
		assertFalse(tank.hit(shooter(Tank.CRICKET)));
		assertEquals(12, tank.getHitPoints());
		assertFalse(tank.hit(shooter(Tank.NUGGET)));
		assertEquals(7, tank.getHitPoints());
		assertTrue(tank.hit(shooter(Tank.BAFTA)));
		assertEquals(0, tank.getHitPoints());
		assertFalse(tank.getAliveFlag());
		assertFalse(tank.hit(shooter(Tank.BAFTA)));
	}

	@Test
	void aKilledTankWaitsBeforeItComesBack() {
		tank.kill();
		// resurrect is refused after each of the first 29 updates following the kill and allowed
		// after the 30th.
		for (int i = 0; i < 29; i++) {
			tank.update();
			tank.resurrect();
			assertFalse(tank.getAliveFlag());
		}
		tank.update();
		tank.resurrect();
		assertTrue(tank.getAliveFlag());
		assertEquals(25, tank.getHitPoints());
	}

	@Test
	void firingReloadsAndHeatsTheBarrel() {
		tank.setReloadTime(0);
		tank.fire();
		assertEquals(15, tank.reloadTimeLeft());
		assertEquals(1, tank.getHeat());
		// ten shells heat it to the limit, and the eleventh does not leave
		for (int i = 0; i < 10; i++)
			tank.fire();
		int used = 0;
		Shell[] s = tank.getShells();
		for (int i = 0; i < s.length; i++)
			if (s[i].getUsedFlag())
				used++;
		assertEquals(10, used);
		assertEquals(10, tank.getHeat());
	}
}
