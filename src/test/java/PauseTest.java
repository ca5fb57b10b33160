import static org.junit.Assert.*;

import org.junit.Test;

/** Job: pause and the in-race menu (resume, sound, vibration, main menu), also opened by hiding the MIDlet. */
public class PauseTest extends GameHarness
{
	@Test
	public void pauseAndInRaceMenuStopTheClock()
	{
		startToMainMenu(false);
		openMainEntry(0);
		waitForRaceStart();
		CBack back = CGame.back;

		// left soft pauses: "PAUSED", the car and the clock stop
		press(SOFT_LEFT);
		assertTrue(CGame.paused);
		int z = back.car_z;
		long start = back.startTime;
		sleep(500);
		assertEquals(z, back.car_z);
		assertEquals(0xb9e0, screen(10, 40));
		press(SOFT_LEFT);
		assertFalse(CGame.paused);
		assertTrue(back.startTime - start >= 500);

		// right soft opens the in-race menu; resume skips the time spent there
		press(SOFT_RIGHT);
		assertEquals(2, CGame.gameState);
		assertEquals(7, CGame.menuState);
		start = back.startTime;
		sleep(500);
		press(SELECT);
		assertEquals(3, CGame.gameState);
		assertFalse(CGame.paused);
		assertTrue(back.startTime - start >= 500);

		// sound and vibration
		press(SOFT_RIGHT);
		press(DOWN);
		press(RIGHT);
		assertTrue(CGame.soundEnabled);
		press(DOWN);
		press(RIGHT);
		assertFalse(CGame.vibraEnabled);

		// hiding the MIDlet in a race opens the menu too
		press(UP, 2);
		press(SELECT);
		assertEquals(3, CGame.gameState);
		game.hideNotify();
		game.showNotify();
		assertEquals(7, CGame.menuState);

		// main menu
		press(UP);
		press(SELECT);
		assertEquals(2, CGame.gameState);
		assertEquals(0, CGame.menuState);
	}
}
