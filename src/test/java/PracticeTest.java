/*
 * Starts a practice race, drives it past its lap limit and then until the fuel runs out, and
 * leaves by pressing 5 until the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: practice, one opponent near the car and no lap limit, until the fuel runs out. */
public class PracticeTest extends GameHarness
{
	@Test
	public void practiceRunsUntilTheFuelRunsOut()
	{
		startToMainMenu(false);
		openMainEntry(3);
		press(SOFT_LEFT, 4);
		waitForRaceStart();
		CBack back = CGame.back;
		assertFalse(back.autoPilot);
		assertEquals(1, back.enemy.length);

		// Lap two is passed under a one-lap limit without ending the race, which shows practice
		// ignores the limit.
		CBack.maxLaps = 1;
		drive("past the race length", LANE, 5000, () -> back.laps == 2);
		assertEquals(CBack.STARTED, CBack.raceStatus);
		assertTrue(back.enemy[0].delta >= -CBack.ROAD_STEP_SIZE * 3 && back.enemy[0].delta <= CBack.ROAD_STEP_SIZE * 31);

		CBack.fuel = 50;
		drive("out of fuel", LANE, 100, () -> CBack.raceStatus == CBack.OUT_OF_FUEL);
		pressFiveUntil("main menu", () -> CGame.gameState == 2);
		assertEquals(0, CGame.menuState);
	}
}
