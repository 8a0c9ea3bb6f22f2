// Stand-in for the JDK's removed sun.audio.AudioData: the format and all the samples of a
// sound, as read by AudioStream.getData().

package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {
	final AudioFormat format;
	final byte[] buffer;

	AudioData(AudioFormat format, byte[] buffer) {
		this.format = format;
		this.buffer = buffer;
	}
}
