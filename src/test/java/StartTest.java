/*
 * Runs a first start, checks what loading produced, waits for the splash prompt to blink, then
 * answers yes to the sound prompt and checks that the music plays.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job: the start (splash, loading, blinking "press 5", default records) and the sound prompt's yes. */
public class StartTest extends GameHarness
{
	@Test
	public void firstStartLoadsSavesDefaultsAndYesStartsTheMusic() throws Exception
	{
		start();

		assertEquals(199, CGame.strings.length);
		assertTrue(CGame.strings[CStr.VERSION].endsWith("1.0.0"));
		assertEquals(97, CGame.fontmic.moduleNo);
		assertNotNull(CGame.logo);
		assertTrue(CGame.hasRMS());
		// With false, opening fails if the store is missing, so this shows the defaults were
		// written.
		RecordStore rs = RecordStore.openRecordStore("Rally", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();

		// "press 5" blinks while the splash waits
		boolean shown = game.draw;
		// A change of the draw flag within two seconds shows the prompt blinks.
		waitFor("blink", () -> game.draw != shown, 2000);

		press('5');
		waitFor("sound prompt", () -> CGame.gameState == 9);
		assertNull(CGame.splash);
		press(SOFT_LEFT);
		waitFor("main menu", () -> CGame.gameState == 2 && CGame.menuState == 0);
		assertTrue(CGame.soundEnabled);
		assertEquals(0, CSound.lastSoundId);
		assertTrue(CGame.sound.isSoundPlaying());
	}
}
