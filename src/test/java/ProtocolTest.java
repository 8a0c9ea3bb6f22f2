/*
 * Each test fills a Protocol, turns it into bytes with getData and reads them into a second
 * Protocol with setData, as a packet crossing the network would be. The fields read back must
 * match those put in, and the last test alters bytes so that setData refuses the packet.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Packets built and read back as they cross the network, and packets that are refused. */
class ProtocolTest {

	// The packet as another player receives it
	static Protocol across(Protocol p) {
		Protocol q = new Protocol();
		assertTrue(q.setData(p.getData(new byte[255])));
		return q;
	}

	@Test
	void tankDataKeepsPositionAnglesAndShells() {
		// An id with four different bytes shows that all four come back in order. y -5 checks that
		// a negative coordinate survives, and shell 31 carries both the used and the hit flag.
		Tank t = new Tank(0x01020304);
		t.setPosition((short) 630, (short) -5);
		t.setTankAngle((byte) 40);
		t.setTurretAngle((byte) 63);
		Shell[] s = t.getShells();
		s[3].setPosition((short) 300, (short) 200);
		s[3].setUsedFlag(true);
		s[31].setPosition((short) 1, (short) 479);
		s[31].setUsedFlag(true);
		s[31].setHitFlag(true);
		Protocol p = new Protocol();
		p.setTankID(t.getID());
		p.setTankData(t);
		assertEquals(37, p.getDataLength());

		Tank u = new Tank(0);
		across(p).getTankData(u);
		assertEquals(0x01020304, u.getID());
		assertEquals(630, u.getX());
		assertEquals(-5, u.getY());
		assertEquals(40, u.getTankAngle());
		assertEquals(63, u.getTurretAngle());
		Shell[] r = u.getShells();
		assertTrue(r[3].getUsedFlag());
		assertFalse(r[3].getHitFlag());
		assertEquals(300, r[3].getX());
		assertEquals(200, r[3].getY());
		assertTrue(r[31].getUsedFlag());
		assertTrue(r[31].getHitFlag());
		assertEquals(479, r[31].getY());
		assertFalse(r[4].getUsedFlag());
	}

	@Test
	void helloAndAckCarryTheDeadFlagANegativeScoreAndTheName() {
		Tank t = new Tank(77);
		t.setTeam((byte) 2);
		t.setColor((byte) 18);
		t.setAliveFlag(false);
		t.setScore((short) -3);
		t.setTankType(Tank.CRICKET);
		t.setName("Grey Leader");
		Protocol p = new Protocol();
		p.setTankID(77);
		p.setAck(t);
		assertEquals(Protocol.PT_ACK, across(p).getType());

		Tank u = new Tank(0);
		across(p).getAck(u);
		assertEquals(77, u.getID());
		assertEquals(2, u.getTeam());
		assertEquals(18, u.getColor());
		assertFalse(u.getAliveFlag());
		assertEquals(-3, u.getScore());
		assertEquals(Tank.CRICKET, u.getTankType());
		assertEquals("Grey Leader", u.getName());
	}

	@Test
	void chatIsCutAt200Bytes() {
		StringBuffer text = new StringBuffer();
		// 230 letters, a to z repeated, are sent but only the first 200 are kept. The data length
		// of 222 is those 200 text bytes plus 22 others.
		for (int i = 0; i < 230; i++)
			text.append((char) ('a' + i % 26));
		Protocol p = new Protocol();
		p.setChat(text.toString(), (byte) 9);
		Protocol q = across(p);
		assertEquals(text.substring(0, 200), q.getChatString());
		assertEquals(9, q.getChatColor());
		assertEquals(222, q.getDataLength());
	}

	@Test
	void hitAndDeathCarryTheOtherTanksId() {
		Protocol p = new Protocol();
		// Id -2 and 0x7f00ff01 check a negative id and a large positive one. The same Protocol is
		// cleared between the hit and the death.
		p.setHit(new Tank(-2));
		Tank u = new Tank(0);
		across(p).getHit(u);
		assertEquals(-2, u.getID());
		p.clearData();
		p.setDeath(new Tank(0x7f00ff01));
		across(p).getDeath(u);
		assertEquals(Protocol.PT_DEATH, across(p).getType());
		assertEquals(0x7f00ff01, u.getID());
	}

	@Test
	void packetsOfAnotherKindOrVersionAreRefused() {
		Protocol p = new Protocol();
		p.setTankID(5);
		byte[] data = p.getData(new byte[255]);
		Protocol q = new Protocol();
		// Two alterations are each refused: byte 0 set to 0, and byte 0 set to 0x7b with byte 6
		// set to 2. After the refusal getTankID gives 0, not the 5 the packet was built with.
		data[0] = 0;
		assertFalse(q.setData(data));
		data[0] = (byte) 0x7b;
		data[6] = 2;
		assertFalse(q.setData(data));
		assertEquals(0, q.getTankID());
	}
}
