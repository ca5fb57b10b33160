import static org.junit.Assert.*;

import org.junit.Test;

/** Job: race setup for Championship, Practice and Custom GP, up to the start of the race. */
public class RaceSetupTest extends GameHarness
{
	@Test
	public void setupPagesShowAndKeepTheRacePlan()
	{
		startToMainMenu(false);
		int valuesX = 132 - game.menuCarW;

		// championship: continue or new, new asks for confirmation
		CGame.lastTrack = 3;
		CGame.points = 12;
		CGame.trkPlayed[0] = 5;
		CGame.trkPlayed[3] = 9;
		openMainEntry(2);
		assertEquals(9, CGame.menuState);
		press(DOWN);
		press(SELECT);
		assertEquals(1, CGame.menuState);
		assertEquals(3, CGame.currentTrack);
		press(RIGHT);
		assertEquals(3, CGame.currentTrack);
		press(SOFT_RIGHT);
		openMainEntry(2);
		press(SELECT);
		assertEquals(10, CGame.menuState);
		press(DOWN);
		press(SELECT);
		assertEquals(9, CGame.menuState);
		press(SELECT);
		press(SELECT);
		assertEquals(1, CGame.menuState);
		assertEquals(0, CGame.currentTrack);
		assertEquals(0, CGame.lastTrack);
		assertEquals(0, CGame.points);
		assertEquals(5, game.historyValues[5]);
		press(SOFT_LEFT);
		assertSame(CDef.gpDifficultyCS, game.currSubMenu);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		assertEquals(0, CGame.menuState);

		// practice: its own strategy page, where the race length does not apply
		openMainEntry(3);
		press(SOFT_LEFT, 3);
		assertSame(CDef.gpStrategyP, game.currSubMenu);
		press(RIGHT);
		assertEquals(4, CBack.maxLaps);
		press(SOFT_RIGHT, 4);
		assertEquals(0, CGame.menuState);

		// custom GP: the track screen with the history page from the records
		CGame.trkPlayed[1] = 3;
		CGame.trkBestTime[1] = 61234;
		CEnemy.difficulty = 2;
		CEnemy.tireGrip = 1;
		CBack.fuelConsumption = false;
		openMainEntry(1);
		assertEquals(1, CGame.menuState);
		press(LEFT);
		assertEquals(0, CGame.currentTrack);
		press(RIGHT);
		assertEquals(1, CGame.currentTrack);
		assertEquals(3, game.historyValues[5]);
		assertEquals(61234, game.historyValues[6]);

		// race options show the settings in force
		press(SOFT_LEFT);
		assertSame(CDef.gpDifficulty, game.currSubMenu);
		assertArrayEquals(new int[] {0, 2, 1, 0, 0, 1}, game.diffValues);
		press(DOWN);
		press(RIGHT);
		assertEquals(0, CEnemy.difficulty);

		// car setup: sliders reach the car, reset restores its defaults
		press(SOFT_LEFT);
		assertSame(CDef.carSetup, game.currSubMenu);
		press(RIGHT);
		assertEquals(130, CGame.back.fWings);
		press(DOWN);
		press(LEFT);
		assertEquals(120, CGame.back.fSuspension);
		press(UP);
		press(SELECT);
		press(SELECT);
		press(DOWN, 3);
		press(RIGHT);
		assertEquals(130, CGame.back.fBrakes);
		press(DOWN);
		press(SELECT);
		assertArrayEquals(new int[] {125, 125, 125, 125}, new int[] {game.setupValues[0], game.setupValues[1], game.setupValues[2], game.setupValues[3]});
		assertArrayEquals(new int[] {125, 125, 125, 125}, new int[] {CGame.back.fWings, CGame.back.fSuspension, CGame.back.fAcceleration, CGame.back.fBrakes});
		press(SOFT_RIGHT);
		assertEquals(1, game.subMenu);
		press(SOFT_LEFT);

		// strategy: race length with its pit plan, pit stop rows, pit laps in order, refuel
		press(SOFT_LEFT);
		assertSame(CDef.gpStrategy, game.currSubMenu);
		assertEquals(valuesX + 20, game.menuCarX);
		assertEquals(0, game.strategyValues[0]);
		press(RIGHT);
		assertArrayEquals(new int[] {1, 1, 4}, new int[] {game.strategyValues[0], game.strategyValues[1], game.strategyValues[2]});
		press(RIGHT);
		assertArrayEquals(new int[] {2, 2, 3, 0, 7}, new int[] {game.strategyValues[0], game.strategyValues[1], game.strategyValues[2], game.strategyValues[3], game.strategyValues[4]});
		press(UP);
		assertEquals(5, game.selectedItem);
		press(DOWN, 2);
		press(LEFT);
		assertEquals(1, CBack.pitStops);
		press(UP, 2);
		assertEquals(3, game.selectedItem);
		press(DOWN);
		assertEquals(0, game.selectedItem);
		press(DOWN);
		press(RIGHT);
		press(DOWN);
		press(RIGHT, 4);
		assertEquals(7, game.strategyValues[2]);
		assertEquals(8, game.strategyValues[4]);
		press(RIGHT);
		assertEquals(2, game.strategyValues[2]);
		press(DOWN);
		press(RIGHT);
		assertFalse(CBack.refuel1);

		// the race starts with the plan shown
		press(SOFT_LEFT);
		assertEquals(4, CGame.gameState);
		assertEquals(8, CBack.maxLaps);
		assertEquals(2, CBack.pitStops);
		assertEquals(2, CBack.pitLap1);
		assertEquals(8, CBack.pitLap2);
		assertFalse(CBack.refuel1);
		assertFalse(CGame.qualify);

		// after the race and after backing out of the pages the value column is back in place
		leaveRace();
		assertEquals(valuesX, game.menuCarX);
		openMainEntry(1);
		press(SOFT_LEFT, 3);
		assertEquals(valuesX + 20, game.menuCarX);
		press(SOFT_RIGHT, 3);
		assertEquals(1, CGame.menuState);
		assertEquals(valuesX, game.menuCarX);
	}
}
