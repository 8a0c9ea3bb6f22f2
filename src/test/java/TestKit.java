import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/** Helpers for the tests: private fields, the game window's messages, engines. */
class TestKit {

	// Reads a private field of obj, searching its superclasses too
	static Object get(Object obj, String name) {
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
	}

	// All the text that the CustomLabels of a window show, a line each
	static String messages(Container c) {
		StringBuffer s = new StringBuffer();
		Component[] parts = c.getComponents();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] instanceof CustomLabel)
				s.append(((CustomLabel) parts[i]).getText()).append('\n');
			else if (parts[i] instanceof Container)
				s.append(messages((Container) parts[i]));
		}
		return s.toString();
	}

	// Waits up to five seconds for the game window to show the text
	static boolean waitMessage(Engine e, String text) {
		for (int i = 0; i < 100; i++) {
			if (messages((Container) get(e, "gameBoard")).indexOf(text) >= 0)
				return true;
			sleep(50);
		}
		return false;
	}

	private static Tanks settings;

	// An engine on map Temple, its network prepared towards a port where nobody listens; as in
	// the program, the settings window comes first
	static Engine engine(byte color, int tankType, byte team) {
		if (settings == null)
			settings = new Tanks();
		Engine e = new Engine(settings, color, (byte) tankType, team, "me", "Temple", 2099,
			(byte) 5, "127.0.0.1", false);
		e.prepareNetworkConnection();
		return e;
	}

	// Starts one of the classes as a program of its own
	static Process java(String args) throws IOException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder((java + " -cp target/classes" + File.pathSeparator
			+ "target/test-classes " + args).split(" "));
		pb.redirectErrorStream(true);
		return pb.start();
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {}
	}
}
