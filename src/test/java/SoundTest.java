/*
 * Builds a SoundPool with sound on and checks its four banks of three clips, then one with sound
 * off that must report sound disabled and hand out null banks.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AudioClip;

import org.junit.jupiter.api.Test;

/** The sound clips: all twelve load with sound on, none without. */
class SoundTest {

	@Test
	void soundOnLoadsEveryClip() {
		SoundPool pool = new SoundPool(true);
		AudioClip[][] banks = {pool.getIdleSounds(), pool.getDrivingSounds(),
			pool.getCannonSounds(), pool.getExplosionSounds()};
		for (int i = 0; i < banks.length; i++) {
			assertEquals(3, banks[i].length);
			// Each clip must hold loaded samples in its private audioData field, read through
			// TestKit.get.
			for (int j = 0; j < 3; j++)
				assertNotNull(TestKit.get(banks[i][j], "audioData"));
		}
		pool.stopAllSounds();
	}

	@Test
	void soundOffLoadsNothing() {
		SoundPool pool = new SoundPool(false);
		assertFalse(pool.soundEnabled());
		assertNull(pool.getIdleSounds());
		assertNull(pool.getExplosionSounds());
	}
}
