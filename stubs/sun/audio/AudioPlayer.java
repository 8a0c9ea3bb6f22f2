// Stand-in for the JDK's removed sun.audio.AudioPlayer: plays audio data streams in the
// background on javax.sound.sampled lines. Where there is no line, nothing is played.

package sun.audio;

import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	// The streams that are playing
	private final Vector playing = new Vector();

	private AudioPlayer() {
	}

	// Plays the stream until it ends or is stopped
	public void start(final InputStream in) {
		playing.addElement(in);
		Thread t = new Thread() {
			public void run() {
				play((AudioDataStream) in);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop(InputStream in) {
		playing.removeElement(in);
	}

	private void play(AudioDataStream in) {
		SourceDataLine line = null;
		try {
			line = AudioSystem.getSourceDataLine(in.data.format);
			line.open(in.data.format);
			line.start();
			// about a tenth of a second, so that stop() is heard soon
			int frame = in.data.format.getFrameSize();
			byte[] buf = new byte[Math.max(frame, (int) in.data.format.getFrameRate() / 10 * frame)];
			// the sound's own pace, also on a device that takes data at any speed
			float bytesPerMs = in.data.format.getFrameRate() * frame / 1000;
			long start = System.currentTimeMillis(), written = 0;
			int n;
			while (playing.contains(in) && (n = in.read(buf, 0, buf.length)) > 0) {
				line.write(buf, 0, n);
				written += n;
				long ahead = (long) (written / bytesPerMs) - (System.currentTimeMillis() - start);
				if (ahead > 200)
					Thread.sleep(ahead - 200);
			}
			if (playing.contains(in))
				line.drain();
		} catch (Exception e) {
			// no sound device: play nothing
		}
		if (line != null)
			line.close();
		playing.removeElement(in);
	}
}
