import java.applet.AudioClip;

/**
 * Sound clips are loaded only when sound is enabled. Otherwise every bank row and the explosions
 * array stay null, and the getters return null.
 */
public class SoundPool {

	/**
	 * Sound files
	 *
	 */
	private final String soundFiles[] = {
		"idle",
		"driving",
		"cannon",
		"explosion_big",
		"explosion_medium",
		"explosion_small"
	};
	
	/**
	 * Path to sound files
	 *
	 */	
	private final String soundPath = "sounds/";
	
	/** 
	 * Bank of sounds handling objects
	 *
	 */
	private AudioClip[][] mainSoundBank;
	
	/**
	 * Explosion sounds bank
	 * 
	 */ 
	private AudioClip[] explosions;
	
	/**
	 * Sound enabled flag
	 *
	 */
	private boolean soundEnabled;

	/**
	 * Constructor
	 * <p></p>
	 * Loads all sound clips for:
	 * <ul>
	 *   <li>Idle state</li>
	 *   <li>Driving</li>
	 *   <li>Firing</li>
	 *   <li>Explosions (big, medium, small)</li>
	 * </ul>
	 * 
	 * @param enableSounds Enables sound
	 * 
	 */
	public SoundPool (boolean enableSounds) {

		this.soundEnabled = enableSounds;

		// Load sounds
		mainSoundBank = new AudioClip[soundFiles.length][];
		
		// If the sounds are enabled...
		if (enableSounds) {

			// Rows 0..2 have one clip per tank type. The column order matches Tank.NUGGET, BAFTA
			// and CRICKET, which callers can use as indexes.
			for (int i=0;i<soundFiles.length;i++) {
				int soundVersions;
				// The first three sounds have three versions,
				// one for each tank type (NUGGET, BAFTA, CRICKET).
				// The rest have only one.
				if (i<3) soundVersions = 3;
				else soundVersions = 1;
				
				mainSoundBank[i] = new AudioClip[soundVersions]; 
				for (int j=0;j<soundVersions;j++) {
					// Create the file's name
					String fName = soundPath + soundFiles[i];	
					if (i<3) {
						switch (j) {
							case 0:
								// Nugget
								fName += "_nugget";
								break;
							case 1:
								// Bafta
								fName += "_bafta";
								break;
							case 2:
								// Cricket
								fName += "_cricket";
								break;
						}
					}
					// Builds names such as "sounds/idle_nugget.au" or "sounds/explosion_big.au".
					// Load failures are reported inside the SunAudioClip constructor.
					mainSoundBank[i][j] = new SunAudioClip(fName+".au");
				}
			} // End for
	
			// Copy the explosion sounds from the bank.
			explosions = new AudioClip[3];
			// These are the same clip objects as bank rows 3..5, so stopAllSounds() also stops
			// explosions.
			for (int i=0;i<explosions.length;i++) explosions[i] = mainSoundBank[i+3][0];
		}
	}
	
	/**
	 * Checks if the sound is currently enabled
	 *
	 * @return true if the sound is used, false otherwise
	 */
	public boolean soundEnabled () {
		return soundEnabled;
	}
	
	// Given the sounds in the following order:
	//	
	//   Idle:       0
	//   Driving:    1
	//   Firing:     2	
	//
	// 		Each of them has 3 versions:
	//			
	//			Nugget:     	0
	//			BAFTA:      	1
	//			Cricket:    	2
	//
	//	 Explosions: 3..5
  

	/**
	 * @return Link to driving sounds bank
	 */
	public AudioClip[] getDrivingSounds () {
		// This returns the internal array, not a copy.
		return mainSoundBank[1];
	}
	
	/**
	 * @return Link to firing sounds bank
	 */
	public AudioClip[] getCannonSounds () {
		return mainSoundBank[2];
	}
	
	/**
	 * @return Link to idle sounds bank
	 */
	public AudioClip[] getIdleSounds () {
		return mainSoundBank[0];
	}
	
	/**
	 * @return Link to explosions sounds bank
	 */
	public AudioClip[] getExplosionSounds () {
		return explosions;
	}
	
	/**
	 * Stops all used sounds (clips)
	 */
	public void stopAllSounds () {
		// This guard is needed because the bank rows are null when sound is disabled.
		if (soundEnabled) {
			for (int i=0;i<mainSoundBank.length;i++) {
				for (int j=0;j<mainSoundBank[i].length;j++) {
					mainSoundBank[i][j].stop();
				}
			} // End for
		}
	}
}
