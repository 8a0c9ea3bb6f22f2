import java.applet.AudioClip;
import java.io.FileInputStream;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;
import sun.audio.ContinuousAudioDataStream;

// Simple class - it allows to play .au sounds
// with a few methods.

public class SunAudioClip implements AudioClip {
	/**
	 * All clips share the one global player.
	 */
	private final AudioPlayer player = AudioPlayer.player;
	private AudioDataStream as;	
	private ContinuousAudioDataStream cas;	
	private AudioData audioData;
	
	/**
	 * Stops the currently played sound
	 *
	 * <p>If there's no sound playing, it does nothing
	 */
	public void stop () {
		// Either stream is null until play() or loop() has run at least once.
		if (as != null) player.stop (as);
		if (cas != null) player.stop (cas);
	}
	
	/**
	 * Creates an audio clip, set's up data for it
	 * 
	 * <p>Use this class just like an applet audio clip
	 * <p></p>
	 * <p><code>asc = new SunAudioClip ("crash.au")</code></p>
	 * <p><code>asc.play ()</code>
	 * 
	 * @param filename Sound file name (including path)
	 */
	public SunAudioClip (String filename) {
		// audioData stays null if the file can't be read or parsed.
		audioData = null;
		try {
			AudioStream as = new AudioStream (new FileInputStream (filename));
			audioData = as.getData ();
		} catch (Exception e) {
			Tanks.fatalError		
			("Error loading sound clip \"" + filename
				+ "\": " + e.getMessage ());
		}
	}
	
	/**
	 * Plays the clip once
	 */
	public void play () {
		as = new AudioDataStream (audioData);
		// Each call creates a new stream and replaces the field. stop() only reaches the most
		// recent one, so earlier overlapping plays run to their end.
		player.start (as);
	}
	
	/**
	 * Plays the sound as a loop
	 *
	 */
	public void loop () {
		cas = new ContinuousAudioDataStream (audioData);
		player.start (cas);
	}
}
