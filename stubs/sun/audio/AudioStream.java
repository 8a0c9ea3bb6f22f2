// Stand-in for the JDK's removed sun.audio.AudioStream: reads a sound file (.au) through
// javax.sound.sampled.

package sun.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream {
	private final AudioInputStream in;

	public AudioStream(InputStream is) throws IOException {
		try {
			// javax.sound needs mark and reset to read the header
			in = AudioSystem.getAudioInputStream(new BufferedInputStream(is));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage());
		}
	}

	// Reads all the samples
	public AudioData getData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return new AudioData(in.getFormat(), out.toByteArray());
	}
}
