/*
 * Lifecycle hooks for the MIDlet. The first start creates the single CGame, runs it on its own
 * thread and shows it; later starts resume it. pauseApp pauses the game, and destroyApp clears
 * _bRunning before telling the platform the MIDlet is finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{

	static CMIDlet pMIDlet;

	public void startApp()
	{
		if(CGame.pGame == null)
		{
			// Set before CGame is built, because CGlobals opens library resources through pMIDlet.
			pMIDlet = this;

                        CGame.DBG("startApp() - new CGame()");

			CGame.pGame	= new CGame();
			Thread myThread = new Thread(CGame.pGame);

			myThread.start();
			Display.getDisplay(this).setCurrent(CGame.pGame);
		}
                else
                {
			CGame.pGame.resume();
                }
	}

	public void destroyApp(boolean bUnconditionnal)
	{
		CGame.DBG("CMIDlet.destroyApp() called!");

		Display.getDisplay(this).setCurrent(null);

		CGame._bRunning		= false;

		notifyDestroyed();
	}

	public void pauseApp()
	{
		CGame.pGame.pause();
	}
}
