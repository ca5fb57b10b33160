import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the MIDlet the way MicroEmulator's Headless does, on the game's device profile, and
 * drives it with the phone's key codes. Every test class runs in a JVM of its own.
 */
abstract class GameHarness
{
	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = 20;
	/** Key bits held while driving (CGame._key). */
	static final int LEFT_KEY = 0x1000, RIGHT_KEY = 0x2000, BRAKE_KEY = 0x800, FIVE_KEY = 0x10;

	static CGame game;

	/** Starts the MIDlet and waits until the intro shows "press 5". */
	static void start()
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--device", "rally/device.xml", "--appclassloader", "system",
				"CMIDlet", "--propertiesjad", "target/test-classes/rally.jad"});
		waitFor("intro loaded", () -> CGame.pGame != null && CGame.pGame.gameLoaded);
		game = CGame.pGame;
	}

	/** Starts the MIDlet and answers the sound prompt: left soft key for yes, right for no. */
	static void startToMainMenu(boolean sound)
	{
		start();
		press('5');
		waitFor("sound prompt", () -> CGame.gameState == 9);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("main menu", () -> CGame.gameState == 2 && CGame.menuState == 0);
	}

	/** The colour of a pixel on the phone's screen. */
	static int screen(int x, int y)
	{
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Presses and releases a key; the game acts on the release. */
	static void press(int keyCode)
	{
		game.keyPressed(keyCode);
		frames(2);
		game.keyReleased(keyCode);
		frames(2);
	}

	static void press(int keyCode, int times)
	{
		for (int i = 0; i < times; i++)
			press(keyCode);
	}

	/** Lets the game loop run n more frames, or until it has ended. */
	static void frames(int n)
	{
		CGame._bIsPaused = false;
		long start = CGame._gameFrame;
		waitFor(n + " frames", () -> (CGame._gameFrame - start + 10000) % 10000 >= n || CGame.gameState == 0);
	}

	/** From the main menu: opens a main menu entry. */
	static void openMainEntry(int entry)
	{
		moveTo(entry);
		press(SELECT);
	}

	/** From the main menu: moves the selection down to a main menu entry. */
	static void moveTo(int entry)
	{
		if (CGame.gameState != 2 || CGame.menuState != 0)
			throw new AssertionError("not in the main menu");
		for (int i = 0; game.selectedItem != entry; i++)
		{
			if (i > 8)
				throw new AssertionError("main menu entry " + entry);
			press(DOWN);
		}
	}

	/** Steps the race n times with the given keys held. */
	static void step(int keys, int n)
	{
		int[] done = {0};
		drive(n + " steps", keys, n, () -> done[0]++ == n);
	}

	/** Presses 5 until the game leaves the race's end (race messages hold it back). */
	static void pressFiveUntil(String what, Condition c)
	{
		waitFor(what, () -> {
			press('5');
			return c.holds();
		}, 60000);
	}

	/** Leaves the race through the in-race menu. */
	static void leaveRace()
	{
		waitFor("race", () -> CGame.gameState == 3);
		press(SOFT_RIGHT);
		if (CGame.menuState != 7)
			throw new AssertionError("no in-race menu");
		press(UP);
		press(SELECT);
		if (CGame.menuState != 0)
			throw new AssertionError("not back in the main menu");
	}

	/** Waits through loading and the start lights until the race runs. */
	static void waitForRaceStart()
	{
		waitFor("race", () -> CGame.gameState == 3 && CBack.raceStatus == CBack.STARTED);
	}

	/**
	 * Holds the game loop and steps CBack.update() on this thread, with the given keys held (or
	 * LANE's driver steering), until the condition holds. The loop stays held until the next key
	 * press or frames(). The clock runs in real time, so races take far less of it than played.
	 */
	static void drive(String what, int keys, int maxSteps, Condition c)
	{
		if (!CGame._bIsPaused)
		{
			CGame._bIsPaused = true;
			sleep(100);
		}
		// Opponents meet the car where they were last drawn, so the road is drawn as in play.
		Graphics g = Image.createImage(132, 176).getGraphics();
		try
		{
			for (int i = 0; !c.holds(); i++)
			{
				if (i > maxSteps)
				{
					CBack b = CGame.back;
					throw new AssertionError("not reached in " + maxSteps + " steps: " + what + " (lap " + b.laps + " segment " + b.segm
							+ " speed " + b.f_car_vz + " x " + b.car_road_x + " hits " + b.numColls + " tyres " + b.fTires + " fuel " + CBack.fuel + " status " + CBack.raceStatus + ")");
				}
				CGame._key = keys == LANE ? steer(LANE_X) : keys;
				CGame.back.update();
				CGame.back.paint(g);
				if (CBack.raceStatus == CBack.PIT_STOP)
					sleep(2);
			}
		}
		finally
		{
			CGame._key = 0;
			CGame.back.autoPilot = false;
		}
	}

	/** drive's keys for a driver that keeps the car at LANE_X on the road, with the opponents on the other half. */
	static final int LANE = -1, LANE_X = -48;

	/**
	 * The key of a driver keeping the car near x on the road (road edges at -128 and 128): it
	 * follows the road (the game's autopilot) within 24 of x and steers back from further off; 5 in
	 * the pits.
	 */
	static int steer(int x)
	{
		CBack b = CGame.back;
		for (CEnemy e : b.enemy)
			if (!e.resigned && e.f_x < 100)
				e.f_x = 160;
		b.autoPilot = Math.abs(b.car_road_x - x) < 24;
		if (CBack.raceStatus == CBack.PIT_STOP)
			return FIVE_KEY;
		int angle = b.f_car_angle - b.f_car_road_angle;
		int wanted = Math.max(-1024, Math.min(1024, (b.car_road_x - x) * 16));
		if (b.autoPilot)
			return 0;
		return angle < wanted - 320 ? LEFT_KEY : angle > wanted + 320 ? RIGHT_KEY : 0;
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	interface Condition
	{
		boolean holds();
	}

	static void waitFor(String what, Condition c)
	{
		waitFor(what, c, 20000);
	}

	static void waitFor(String what, Condition c, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(5);
		}
	}
}
