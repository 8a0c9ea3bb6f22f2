import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Another player, built with Protocol on a DatagramSocket: it sends its tank data every 40 ms,
 * as a player does, to the UDPServer on 127.0.0.1, and keeps what others send.
 */
class Peer implements Runnable {
	final Tank tank;
	private final DatagramSocket socket;
	private final InetAddress server;
	private final int port;
	private final Vector received = new Vector();
	private volatile boolean running = true;

	Peer(int id, int port) throws IOException {
		tank = new Tank(id);
		this.port = port;
		server = InetAddress.getByName("127.0.0.1");
		socket = new DatagramSocket();
		socket.setSoTimeout(40);
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		long next = 0;
		while (running) {
			if (System.currentTimeMillis() >= next) {
				next = System.currentTimeMillis() + 40;
				Protocol p = new Protocol();
				p.setTankData(tank);
				send(p);
			}
			try {
				byte[] data = new byte[255];
				socket.receive(new DatagramPacket(data, 255));
				Protocol in = new Protocol();
				if (in.setData(data) && in.getTankID() != tank.getID())
					received.addElement(in);
			} catch (IOException e) {}
		}
	}

	void send(Protocol p) {
		p.setTankID(tank.getID());
		byte[] data = p.getData(new byte[255]);
		try {
			socket.send(new DatagramPacket(data, 255, server, port));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// The first packet of that type from another player, waiting up to five seconds
	Protocol await(byte type) {
		for (int i = 0; i < 250; i++) {
			for (int j = 0; j < received.size(); j++) {
				Protocol p = (Protocol) received.elementAt(j);
				if (p.getType() == type) {
					received.removeElementAt(j);
					return p;
				}
			}
			TestKit.sleep(20);
		}
		return null;
	}

	void forget() {
		received.removeAllElements();
	}

	void close() {
		running = false;
		socket.close();
	}
}
