//  T A N K	 P R O T O C O L

// P A C K E T  H E A D E R   (20 bytes):

// byte 0: always 0x7b
// byte 1: always 0x85
// bytes 2-5: global tank id, MSB first
// byte 6: version number
// byte 11: packet length (header + data)
// byte 12: message type

// M E S S A G E   B O D I E S

// TANK DATA
// 4 bytes position, 2 bytes angles of tank and turret
// 1 byte number of shots
// 5 bytes for each shot: 1 byte shot number (MSB: hit flag), 4 bytes coordinates
// HIT / DEATH DATA
// 4 bytes tank id, MSB first
// HELLO DATA
// team, color (MSB: dead flag), score, tank type, name length, name
// TEXT DATA
// 1 byte text color
// 1 byte text length
// up to 200 bytes msg text

public class Protocol {
	public static final byte PT_VERSION = 1;

	/**
	 * Magic bytes 0 and 1; setData rejects any packet without them.
	 */
	private static final byte PT_ID_HI =  (byte) 0x7b;
	private static final byte PT_ID_LO = (byte) 0x85;
	
	// packet types
	public static final byte PT_TANKDATA = 0;
	public static final byte PT_HIT = 1;
	public static final byte PT_HELLO = 2;
	public static final byte PT_ACK = 3;
	public static final byte PT_RESURRECT = 4;
	public static final byte PT_LEAVE = 5;
	public static final byte PT_CHAT = 6;
	public static final byte PT_DEATH = 7;

	private final byte[] packet;
	private final byte[] empty;

	public void setHit(Tank t) {
		packet[12] = PT_HIT;
		int id = t.getID();
		packet[23] = (byte) ((id) & 0xff);
		packet[22] = (byte) ((id & 0xff00) >> 8);
		packet[21] = (byte) ((id & 0xff0000) >> 16);
		packet[20] = (byte) ((id & 0xff000000) >> 24);
		// 24 = 20-byte header plus the 4-byte id, which sits in bytes 20 to 23, MSB first.
		packet[11] = 12 + 12;
	}

	public void getHit(Tank t) {
		t.setID((packet[23] & 0xff) |
			((packet[22] &0xff) << 8) |
			((packet[21] &0xff) << 16) |
			((packet[20] &0xff) << 24));
	}

	public int getDataLength() {
		return packet[11] & 0xff;
	}

	public Protocol() {
		// Always exactly 255 bytes; byte 11 holds the used length.
		packet = new byte[255];
		empty = new byte[255];
		packet[0] = PT_ID_HI;
		packet[1] = PT_ID_LO;
		packet[6] = PT_VERSION;
	}
	
	public void clearData() {
		// Zeroes bytes 20 to 254 and leaves the header intact.
		System.arraycopy(empty, 0, packet, 20, 255 - 20);
	}

	// make packet from tank
	public void setTankData(Tank t) {
		packet[12] = PT_TANKDATA;
		int shellOffset = 0, shellCount = 0;
		short posx = t.getX();
		short posy = t.getY();
		// Coordinates are LSB first, unlike ids, which are MSB first.
		packet[20] = (byte)(posx & 0xff);
		packet[21] = (byte)((posx & 0xff00) >> 8);
		packet[22] = (byte)(posy & 0xff);
		packet[23] = (byte)((posy & 0xff00) >> 8);

		packet[24] = t.getTankAngle();
		packet[25] = t.getTurretAngle();

		// always send all data on shells
		Shell[] s = t.getShells();
		for (int i = 0; i < s.length; i++) {
			if (s[i].getUsedFlag()) {
				shellCount++;
				// number of shot, flag in msb
				packet[26+1+shellOffset] = (byte)(s[i].getHitFlag()?(0x80 | i):i);
				// shot position
				short cx = s[i].getX(), cy = s[i].getY();
				// Byte 26 holds the count, and records start at 27, 5 bytes each. The second used
				// shell has shellOffset 5, so it fills bytes 32 to 36.
				packet[26+2+shellOffset] = (byte)(cx & 0xff);
				packet[27+2+shellOffset] = (byte)((cx & 0xff00) >> 8);
				packet[28+2+shellOffset] = (byte)(cy & 0xff);
				packet[29+2+shellOffset] = (byte)((cy & 0xff00) >> 8);
				shellOffset += 5;
			}
		}

		// Length is 27 + 5 per used shell; two shells give 37.
		packet[11] = (byte)(12+12+3+shellOffset);
		packet[26] = (byte)shellCount;
	}

	// get tank data from packet
	public void getTankData(Tank t) {
		t.setID((packet[5] & 0xff) |
			((packet[4] & 0xff) << 8) |
			((packet[3] & 0xff) << 16) |
			((packet[2] & 0xff) << 24));
	
		// position 
		short posx = (short)(((packet[20] & 0x00ff) |
			((packet[21] & 0x00ff) << 8)));
		short posy = (short)(((packet[22] & 0x00ff) |
			((packet[23] & 0x00ff) << 8)));	
		t.setPosition(posx, posy);
		
		// set tank angle
		t.setTankAngle(packet[24]);
		t.setTurretAngle(packet[25]);
		
	
		// get shells
		Shell[] s = t.getShells();
		// The count is clamped so records stay inside the buffer: (255-27)/5 = 45 at most.
		int nrShells = Math.min(packet[26] & 0xff, (packet.length - 27) / 5);
		for (int i = 0; i < nrShells; i++) {
			// The low 7 bits hold the shell slot. Slots outside this tank's array are skipped.
			int shot = packet[27+(i*5)] & 0x7f;
			if (shot >= s.length) {
				continue;
			}
			short posx1 = (short)(((packet[28+(i*5)] & 0x00ff) |
				((packet[29+(i*5)] & 0x00ff) << 8)));
			short posy1 = (short)(((packet[30+(i*5)] & 0x00ff) |
				((packet[31+(i*5)] & 0x00ff) << 8)));
			s[shot].setPosition(posx1, posy1);
			// is this shot hitting something?
			s[shot].setHitFlag((packet[27+(i*5)] & 0x80) != 0);
			s[shot].setUsedFlag(true);
		}
	}
	
	/**
	 * Needs at least 255 bytes of data. A wrong magic number or version returns false and leaves
	 * the stored packet untouched.
	 */
	public boolean setData(byte[] data) {
		// check if correct packet
		if (data[0] != PT_ID_HI || data[1] != PT_ID_LO) {
			return false;
		}
		// check version
		if (data[6] != PT_VERSION) {
			return false;
		}
		System.arraycopy(data, 0, packet, 0, 255);
		return true;
	}

	public byte[] getData(byte[] data) {
		System.arraycopy(packet, 0, data, 0, 255);
		return data;
	}
	
	public void setChat(String m, byte tankColor) {
		byte[] b = m.getBytes(); 
		int len = b.length;
		// Capped at 200 bytes, so the text ends by byte 221.
		if (len > 200) {
			len = 200;
		}
		packet[12] = PT_CHAT;

		packet[20] = tankColor;
		packet[21] = (byte) len;

		for (int i =  0; i < len; i++) {
			packet[22+i] = b[i];
		}

		// 22 = header plus the colour byte and the length byte.
		packet[11] = (byte)(12 + 10 + len);
	}
	
	public void setDeath(Tank t) {
		packet[12] = PT_DEATH;
		int id = t.getID();
		packet[23] = (byte) ((id) & 0xff);
		packet[22] = (byte) ((id & 0xff00) >> 8);
		packet[21] = (byte) ((id & 0xff0000) >> 16);
		packet[20] = (byte) ((id & 0xff000000) >> 24);
		packet[11] = 12 + 12;
	}

	public void getDeath(Tank t) {
		t.setID((packet[23] & 0xff) |
			((packet[22] &0xff) << 8) |
			((packet[21] &0xff) << 16) |
			((packet[20] &0xff) << 24));
	}
	
	public byte getChatColor() {
		return packet[20];
	}

	public byte getType() {
		return packet[12];
	}
	public void setHello(Tank me) {
		packet[12] = PT_HELLO;
		// write name to packet
		byte namelen;
		byte[] name;

		name = me.getName().getBytes();
		namelen = (byte) name.length;

		byte col = me.getColor();

		packet[20] = me.getTeam();
		// The MSB flags a dead tank, so colours must fit in 7 bits.
		packet[21] = (byte)(me.getAliveFlag()?col:col | 0x80);
		// Score is 16 bits, LSB first.
		packet[22] = (byte)(me.getScore() & 0xff);
		packet[23] = (byte)((me.getScore() & 0xff00) >> 8);
		packet[24] = (byte) me.getTankType();
		packet[25] = namelen;

		System.arraycopy(name, 0, packet, 26, name.length);

		// Length is 26 + the name's byte count.
		packet[11] = (byte)(12 + 14 + namelen);
	}

	public void getHello(Tank t) {
		t.setID((packet[5] & 0xff) |
			((packet[4] & 0xff) << 8) |
			((packet[3] & 0xff) << 16) |
			((packet[2] & 0xff) << 24));
		t.setTeam(packet[20]);
		t.setColor((byte)(packet[21] & 0x7f));
		t.setAliveFlag((packet[21] & 0x80) == 0);

		// Rebuilds a signed 16-bit score; bytes 0xFF, 0xFF give -1.
		short newscore = (short)((packet[22] & 0xff)
			| ((packet[23] << 8) & 0xff00));
		t.setScore(newscore);

		t.setTankType(packet[24]);

		// The name length is clamped to the buffer end.
		t.setName(new String(packet, 26,
			Math.min(packet[25] & 0xff, packet.length - 26)));
	}

	public void setLeave() {
		packet[12] = PT_LEAVE;
		// Header only: length 20.
		packet[11] = 12 + 8;
	}

	public void setTankID(int id) {
		packet[5] = (byte) (id & 0xff);
		packet[4] = (byte) ((id & 0xff00) >> 8);
		packet[3] = (byte) ((id & 0xff0000) >> 16);
		packet[2] = (byte) ((id & 0xff000000) >> 24);
	}

	public int getTankID() {
		return (packet[5] & 0xff) |
			((packet[4] & 0xff) << 8) |
			((packet[3] & 0xff) << 16) |
			((packet[2] & 0xff) << 24);
	}

	public void setAck(Tank me) {
		// An ACK carries the same body as HELLO; only the type byte differs.
		setHello(me);
		packet[12] = PT_ACK;
	}

	public void getAck(Tank t) {
		getHello(t);
	}
	
	public String getChatString() {
		return new String(packet, 22,
			Math.min(packet[21] & 0xff, packet.length - 22));
	}

	public void setResurrect() {
		packet[12] = PT_RESURRECT;
		packet[11] = 12 + 8;
	}
}
