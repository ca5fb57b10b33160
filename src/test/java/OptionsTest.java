import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: options (sound, vibration, the player's name by multi-tap) and exit's yes, kept for the next start. */
public class OptionsTest extends GameHarness
{
	@Test
	public void optionsAreSavedOnExitAndLoadedByTheNextStart()
	{
		startToMainMenu(true);
		openMainEntry(4);
		assertEquals(3, CGame.menuState);

		press(RIGHT);
		assertFalse(CGame.soundEnabled);
		press(LEFT);
		assertTrue(CGame.soundEnabled);
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		assertFalse(CGame.vibraEnabled);

		// name: 2 twice gives B, right ends the letter, 2 gives A, 3 gives D, left soft deletes it
		press(DOWN);
		press('5');
		assertTrue(CGame.editName);
		press(SOFT_LEFT, 4);
		press('2', 2);
		press(RIGHT);
		press('2');
		press('3');
		press(SOFT_LEFT);
		assertEquals("BA", game.name.getString());
		press(SOFT_RIGHT);
		assertFalse(CGame.editName);
		assertEquals("BA", CGame.playerName);
		press(SOFT_RIGHT);
		assertEquals(0, CGame.menuState);

		// exit, yes: the records are saved and the MIDlet ends
		openMainEntry(7);
		press(SELECT);
		waitFor("MIDlet end", () -> !CGame._bRunning);

		// the next start's intro loads them
		CGame.playerName = "NAME";
		CGame.vibraEnabled = true;
		CGame.loadingStep = 5;
		game.updateIntro();
		assertEquals("BA", CGame.playerName);
		assertFalse(CGame.vibraEnabled);
	}
}
