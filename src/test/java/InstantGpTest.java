import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: Instant GP from the main menu to its results, and the pit stop on the way. */
public class InstantGpTest extends GameHarness
{
	@Test
	public void instantGpRacesFourLapsWithOnePitStopToTheResults()
	{
		startToMainMenu(false);
		openMainEntry(0);
		assertEquals(4, CGame.gameState);
		waitFor("loading bar", () -> CGame.loadingStep > 2);
		waitFor("start lights", () -> CGame.gameState == 3 && CGame.back.semActor.currentFrame < 6);
		assertEquals(CBack.START, CBack.raceStatus);
		waitForRaceStart();
		CBack back = CGame.back;
		assertEquals(6, back.semActor.currentFrame);
		assertEquals(22, back.enemy.length);
		assertEquals(4, CBack.maxLaps);

		// on the lap before lap 3 the car is steered into the pit lane and stops
		drive("pit lane", LANE, 20000, () -> back.segm >= 7 && back.laps == 2);
		assertEquals(CBack.STARTED, CBack.raceStatus);
		drive("pit stop", LANE, 200, () -> CBack.raceStatus == CBack.PIT_STOP);
		assertTrue(back.car_road_x > 140);
		assertEquals(0, back.f_car_vz);
		back.fTires = 100;
		CBack.fuel = 1000;
		drive("new tyres", 0, 1, () -> back.fTires == CBack.MAX_FUEL);
		assertEquals(7, back.carActor.animationID);
		drive("refuel", 0, 1000, () -> CBack.fuel == CBack.MAX_FUEL);
		drive("wait for 5", 0, 4000, () -> back.carActor.framelock);
		assertEquals(CBack.PIT_STOP, CBack.raceStatus);
		drive("leave", FIVE_KEY, 10000, () -> CBack.raceStatus == CBack.STARTED);
		assertEquals(0, CBack.pitStops);

		drive("finish", LANE, 20000, () -> CBack.raceStatus == CBack.FINISHED);
		assertEquals(4, back.laps);
		pressFiveUntil("results", () -> CGame.gameState == 6);
		frames(2);
		assertEquals(0xffffff, screen(66, 100));

		// 23 places: the player once, the others with a time or retired
		int player = -1;
		for (int i = 0; i < 23; i++)
			if (game.chart[i] == -1)
				player = i;
			else
				assertEquals(back.enemy[game.chart[i]].resigned, game.times[i] == -1);
		assertEquals(back.position - 1, player);
		assertEquals(back.time, game.times[player]);
		press(DOWN, 20);
		assertEquals(16, CGame.resScroll);
		press(UP);
		assertEquals(15, CGame.resScroll);
		press(SOFT_LEFT);
		assertEquals(2, CGame.gameState);
		assertEquals(0, CGame.menuState);
	}
}
