// Stand-in for the JDK's removed sun.audio.ContinuousAudioDataStream: reads the samples of an
// AudioData over and over, for a loop.

package sun.audio;

public class ContinuousAudioDataStream extends AudioDataStream {

	public ContinuousAudioDataStream(AudioData data) {
		super(data);
	}

	// Starts again at the end
	public int read(byte[] b, int off, int len) {
		if (available() == 0)
			reset();
		return super.read(b, off, len);
	}
}
