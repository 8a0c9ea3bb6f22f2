// Stand-in for the JDK's removed sun.audio.AudioDataStream: reads the samples of an AudioData
// once.

package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {
	final AudioData data;

	public AudioDataStream(AudioData data) {
		super(data.buffer);
		this.data = data;
	}
}
