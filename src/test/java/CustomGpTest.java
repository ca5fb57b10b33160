import static org.junit.Assert.*;

import org.junit.Test;

/** Job: Custom GP races the track, options, car setup and strategy chosen on its pages. */
public class CustomGpTest extends GameHarness
{
	@Test
	public void customGpRacesWhatWasChosen()
	{
		startToMainMenu(false);

		// track 5, hard opponents with realistic grip, no wings, 6 laps
		openMainEntry(1);
		press(RIGHT, 5);
		press(SOFT_LEFT);
		press(DOWN);
		press(RIGHT, 2);
		press(DOWN);
		press(RIGHT);
		press(SOFT_LEFT);
		press(LEFT, 25);
		press(SOFT_LEFT);
		press(RIGHT);
		press(SOFT_LEFT);
		waitForRaceStart();
		CBack back = CGame.back;
		assertEquals(240, back.circuitLength);
		assertEquals(6, CBack.maxLaps);
		assertEquals(4, CBack.pitLap1);
		assertEquals(22, back.enemy.length);
		assertEquals(170, CEnemy.MAX_OPP_SPEED);
		for (CEnemy e : back.enemy)
			assertTrue(e.grip < 255);
		assertEquals(0, back.fWings);
		assertEquals(200 + (((255 + 130) / 2 * 55) >> 8), back.fTopSpeed);
		assertEquals(256 + (((0 + 130) / 2 * 768) >> 8), back.fSteering);
		leaveRace();

		// no opponents, 4 laps, a pit stop at lap 3 without fuel: the single time result
		openMainEntry(1);
		press(SOFT_LEFT);
		press(RIGHT);
		press(SOFT_LEFT, 2);
		press(LEFT);
		assertEquals(4, CBack.maxLaps);
		press(DOWN, 3);
		press(RIGHT);
		assertFalse(CBack.refuel1);
		press(SOFT_LEFT);
		waitForRaceStart();
		assertEquals(0, back.enemy.length);
		drive("pit stop", LANE, 20000, () -> CBack.raceStatus == CBack.PIT_STOP);
		int fuel = CBack.fuel;
		drive("pit exit", FIVE_KEY, 10000, () -> CBack.raceStatus == CBack.STARTED);
		assertEquals(fuel, CBack.fuel);
		drive("finish", LANE, 20000, () -> CBack.raceStatus == CBack.FINISHED);
		assertEquals(4, back.laps);
		pressFiveUntil("results", () -> CGame.gameState == 6);
		frames(2);
		assertTrue(back.time > 0);
		assertEquals(0xffffff, screen(66, 100));
		press(SOFT_LEFT);
		assertEquals(0, CGame.menuState);
	}
}
