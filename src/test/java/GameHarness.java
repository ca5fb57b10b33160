import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way MicroEmulator's Headless does, on the game's device profile, and
 * drives it with the phone's key codes. Every test class runs in a JVM of its own.
 */
abstract class GameHarness
{
	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = 20;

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

	/** Presses and releases a key; the game acts on the release. */
	static void press(int keyCode)
	{
		game().keyPressed(keyCode);
		frames(2);
		game().keyReleased(keyCode);
		frames(2);
	}

	static void press(int keyCode, int times)
	{
		for (int i = 0; i < times; i++)
			press(keyCode);
	}

	static CGame game()
	{
		return CGame.pGame;
	}

	/** Waits until the game loop has run n more frames, or has ended. */
	static void frames(int n)
	{
		long start = CGame._gameFrame;
		waitFor(n + " frames", () -> (CGame._gameFrame - start + 10000) % 10000 >= n || CGame.gameState == 0);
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
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
