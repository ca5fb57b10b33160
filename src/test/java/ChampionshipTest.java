/*
 * Plays a championship through the harness's key presses and the game's static state.
 * qualifyAndRace runs a two-lap qualifying with no opponents, then a four-lap race against 22, and
 * checks the pole count, the points and the sorted standings. The test races the first track and
 * checks that continuing resumes at the next one. It then sets lastTrack to 16, so continuing
 * leads to the final track, after which the cup shows and the championship resets.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job: a championship, from qualifying to the standings, the next track, continuing and the cup. */
public class ChampionshipTest extends GameHarness
{
	/**
	 * Points for places 1 to 8, indexed by place minus one: third place gets POINTS[2] = 6, and
	 * ninth or lower gets nothing.
	 */
	static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};

	/** Qualifies and races the current track, then shows its results and standings. */
	static void qualifyAndRace(int track)
	{
		press(SOFT_LEFT, 4);
		assertTrue(CGame.qualify);
		assertEquals(2, CBack.maxLaps);
		waitForRaceStart();
		CBack back = CGame.back;
		assertEquals(0, back.enemy.length);
		int poles = CGame.trkPoles[track];
		// With no opponents the car qualifies first, so startingPos is 0 and the track's pole
		// count grows by one.
		drive("qualifying", LANE, 8000, () -> CBack.raceStatus == CBack.FINISHED);
		step(0, 1);
		assertTrue(back.updateRaceFinished);
		assertEquals(0, back.startingPos);
		assertEquals(poles + 1, CGame.trkPoles[track]);

		// Pressing 5 moves past the qualifying results until gameState 4 loads the race.
		pressFiveUntil("race", () -> CGame.gameState == 4);
		assertFalse(CGame.qualify);
		assertEquals(4, CBack.maxLaps);
		waitForRaceStart();
		assertEquals(22, back.enemy.length);
		assertEquals(1, back.position);
		assertEquals(poles + 1, CGame.trkPoles[track]);
		int points = CGame.points;
		drive("race", LANE, 20000, () -> CBack.raceStatus == CBack.FINISHED);
		pressFiveUntil("results", () -> CGame.gameState == 6);
		frames(2);
		// For example, finishing second with 10 points already gives 10 + POINTS[1] = 18.
		assertEquals(points + (back.position <= 8 ? POINTS[back.position - 1] : 0), CGame.points);
		assertEquals(CGame.points - points, CGame.trkTotalPts[track]);

		press(SOFT_LEFT);
		assertEquals(8, CGame.gameState);
		int player = 0;
		// The podium marks the player with -1, and the loop stops at that index.
		while (game.podium[player] != -1)
			player++;
		assertEquals(player, game.podium_place);
		// The 23 standings are sorted by points, highest first.
		for (int i = 1; i < 23; i++)
			assertTrue(points(game.podium[i - 1]) >= points(game.podium[i]));
		press(DOWN, 3);
		assertEquals(3, CGame.resScroll);
	}

	static int points(int id)
	{
		// An id of -1 is the player, whose points are CGame.points.
		return id == -1 ? CGame.points : game.oppPoints[id];
	}

	@Test
	public void championshipQualifiesRacesScoresAndEndsWithTheCup()
	{
		startToMainMenu(false);
		openMainEntry(2);
		assertEquals(1, CGame.menuState);
		assertEquals(0, CGame.currentTrack);
		qualifyAndRace(0);

		// the next track, also after a restart of the championship by continue
		press(SELECT);
		assertEquals(1, CGame.menuState);
		assertEquals(1, CGame.currentTrack);
		assertEquals(1, CGame.lastTrack);
		press(SOFT_RIGHT);
		openMainEntry(2);
		assertEquals(9, CGame.menuState);
		press(DOWN);
		press(SELECT);
		assertEquals(1, CGame.currentTrack);

		// after the 17th track the cup
		press(SOFT_RIGHT);
		// Setting lastTrack to 16 makes continuing pick the seventeenth and last track.
		CGame.lastTrack = 16;
		openMainEntry(2);
		press(DOWN);
		press(SELECT);
		assertEquals(16, CGame.currentTrack);
		qualifyAndRace(16);
		press(SELECT);
		assertEquals(11, CGame.menuState);
		assertNotNull(game.main_cup);
		press(SELECT);
		assertEquals(0, CGame.menuState);
		assertEquals(-1, CGame.lastTrack);
		assertEquals(0, CGame.points);
	}
}
