import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends and receives the game's packets, to a multicast group or through a UDPServer, and runs
 * the game's clock: every frame it hands the packets that have arrived to NetworkEngine, then
 * updates the game. Packets carrying the local tank's own id come back to it and are dropped.
 */
public class Network implements Runnable {
	// Milliseconds a frame, about 25 frames a second
	private static final int frameTime = 40;
	// Milliseconds connect() waits for its own HELLO
	private static final int helloTime = 1000;

	private NetworkEngine theNetEngine;
	private LocalTank theTank;
	// Filled by incoming tank data, hits and deaths
	private Tank theirTank = new Tank(0);

	private Protocol outPacket = new Protocol();
	private Protocol inPacket = new Protocol();
	private byte[] outData = new byte[255];
	private byte[] inData = new byte[255];
	private DatagramPacket outDatagram, inDatagram;

	private DatagramSocket socket;
	private InetAddress group;
	private Thread clock;

	public Network(NetworkEngine ne, LocalTank lt) {
		theNetEngine = ne;
		theTank = lt;
	}

	/**
	 * A multicast address is joined on the port; any other address is a UDPServer's, reached from
	 * a free port. False when the address, the socket or the TTL fails.
	 */
	public boolean prepareConnection(String ip, int port, byte ttl) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			if (address.isMulticastAddress()) {
				MulticastSocket ms = new MulticastSocket(port);
				socket = ms;
				ms.setTimeToLive(ttl);
				ms.joinGroup(address);
				group = address;
			} else {
				socket = new DatagramSocket();
			}
			outDatagram = new DatagramPacket(outData, outData.length, address, port);
			inDatagram = new DatagramPacket(inData, inData.length);
			return true;
		} catch (IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// TTL out of range
			return false;
		}
	}

	/**
	 * Sends a HELLO and waits for it to come back. A UDPServer relays to a client only once it
	 * knows it, and forgets it after some 50 packets of others: so when the first packet of
	 * another player shows that it relays to this one, the HELLO is sent once more.
	 */
	public boolean connect() {
		boolean again = true;
		sendHello();
		long end = System.currentTimeMillis() + helloTime;
		try {
			for (long left = helloTime; left > 0; left = end - System.currentTimeMillis()) {
				socket.setSoTimeout((int) left);
				if (!receive())
					continue;
				if (inPacket.getTankID() == theTank.getID()) {
					if (inPacket.getType() == Protocol.PT_HELLO)
						return true;
				} else if (again) {
					again = false;
					sendHello();
				}
			}
		} catch (IOException e) {}
		return false;
	}

	private synchronized void sendHello() {
		outPacket.clearData();
		outPacket.setHello(theTank);
		send();
	}

	// Starts the game's clock
	public void start() {
		clock = new Thread(this);
		clock.start();
	}

	public void run() {
		while (clock == Thread.currentThread()) {
			long next = System.currentTimeMillis() + frameTime;
			try {
				// take all that has arrived; the time-out ends it
				socket.setSoTimeout(1);
				while (true) {
					if (receive() && inPacket.getTankID() != theTank.getID())
						handlePacket();
				}
			} catch (IOException e) {}

			if (clock != Thread.currentThread())
				break;
			theNetEngine.update();

			long wait = next - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {}
			}
		}
	}

	private void handlePacket() {
		int sender = inPacket.getTankID();
		Tank t;

		switch (inPacket.getType()) {
		case Protocol.PT_TANKDATA:
			inPacket.getTankData(theirTank);
			theNetEngine.updateTank(theirTank);
			break;
		case Protocol.PT_HIT:
			inPacket.getHit(theirTank);
			theNetEngine.hit(sender, theirTank.getID());
			break;
		case Protocol.PT_DEATH:
			inPacket.getDeath(theirTank);
			theNetEngine.death(sender, theirTank.getID());
			break;
		case Protocol.PT_HELLO:
			t = new Tank(sender);
			inPacket.getHello(t);
			theNetEngine.updateInfo(t, false);
			// let the newcomer know of this player
			synchronized (this) {
				outPacket.clearData();
				outPacket.setAck(theTank);
				send();
			}
			break;
		case Protocol.PT_ACK:
			t = new Tank(sender);
			inPacket.getAck(t);
			theNetEngine.updateInfo(t, true);
			break;
		case Protocol.PT_RESURRECT:
			theNetEngine.resurrect(sender);
			break;
		case Protocol.PT_LEAVE:
			theNetEngine.leave(sender);
			break;
		case Protocol.PT_CHAT:
			theNetEngine.receiveMessage(inPacket.getChatString(), inPacket.getChatColor());
			break;
		}
	}

	public synchronized void sendUpdate() {
		outPacket.clearData();
		outPacket.setTankData(theTank);
		send();
	}

	// t is the tank that was hit
	public synchronized void sendHit(Tank t) {
		outPacket.clearData();
		outPacket.setHit(t);
		send();
	}

	// t is the killer
	public synchronized void sendDeath(Tank t) {
		outPacket.clearData();
		outPacket.setDeath(t);
		send();
	}

	public synchronized void sendResurrect() {
		outPacket.clearData();
		outPacket.setResurrect();
		send();
	}

	public synchronized void sendMessage(String s, byte color) {
		outPacket.clearData();
		outPacket.setChat(s, color);
		send();
	}

	// Says goodbye, stops the clock and closes the socket
	public void disconnect() {
		synchronized (this) {
			outPacket.clearData();
			outPacket.setLeave();
			send();
		}
		clock = null;
		try {
			if (group != null)
				((MulticastSocket) socket).leaveGroup(group);
		} catch (IOException e) {}
		socket.close();
	}

	// Sends outPacket; the caller holds the lock
	private void send() {
		outPacket.setTankID(theTank.getID());
		outPacket.getData(outData);
		try {
			socket.send(outDatagram);
		} catch (IOException e) {}
	}

	// Receives one datagram into inPacket; false when it is not a packet of the game
	private boolean receive() throws IOException {
		inDatagram.setLength(inData.length);
		socket.receive(inDatagram);
		return inPacket.setData(inData);
	}
}
