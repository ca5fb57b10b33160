/*
 * Runs the game on a GameCanvas: run() ticks about every 30 ms, turns raw key events into action
 * bits, calls the update method for the current gameState and then repaints, and paint()
 * dispatches on the same state. Startup assets load one step per frame in updateIntro. The menus
 * form a second state machine on menuState, driven by setMenu, setSubMenu and updateOptions, which
 * write race settings straight into static fields of CBack and CEnemy. A race moves through
 * loading, racing, results and, in a championship, the podium. Settings, championship points and
 * per-track statistics persist as one record of the "Rally" record store through RMS.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores the single instance in pGame, and much of the state is static, so other
 * classes read it without a reference.
 */
public class CGame extends GameCanvas implements Runnable, CDef {
	public static CGame pGame = null;
	public static long _gameFrame = 0;
	public static String _bugStr = "";
	/**
	 * Selects the update and paint pair each frame: 0 ends the loop, 1 intro, 2 menus, 3 race, 4
	 * loading, 5 in-game menu, 6 results, 8 podium, 9 sound prompt.
	 */
	public static int gameState = 1;
	public static int _prevGameState = -1;
	public static int _nextGameState = -1;

	public static int _gameLevel = -1;
	public static String _hint = "";

	public static boolean _bRunning = false;
	public static boolean _bWasHidden = true;
	public static boolean _bIsPaused = false;
	public static int timeToForceGC = 0;

	public static int _labelsFlag = 0;
	/**
	 * Length of the last frame in milliseconds, reset to 30 whenever the frame finished early and
	 * run() slept out the rest.
	 */
	public static int g_dTime = 30;

    public static Random randGen = new Random(System.currentTimeMillis());

    public static int _static1;
    public static int _static2;
    public static int _static3;
    public static int _static4;
    public static boolean bool;

	/**
	 * Takes a random int modulo limit and drops the sign, so the result lies in 0..limit-1;
	 * randInt(17) gives a track index 0..16.
	 */
	public static int randInt(int limit)
	{ return Math.abs(randGen.nextInt() % limit); }

	public static CBack back = null;
	public static CFont fontmic = new CFont();

	Image imgFB, imgFDB, imgLCD, imgLCDR;

	public static CFont fontb = new CFont();
	public static CFont fontdb = new CFont();
	public static CFont fontLCD = new CFont();
	public static CFont fontLCDR = new CFont();

	public static Image splash;
	public static Image logo;
	public static Image imgSelect;
	public int imgSelectWidth;
	public static String[] strings;
	int logoHeight, logoWidth;
	int menuCarW, menuCarH;
	int menuY = 159;
	int selectedItem = 0;
	/**
	 * Which screen updateMenu and paintMenu handle: 0 main, 1 track choice, 2 setup pages, 3
	 * options, 4 help, 5 about, 6 exit, 7 pause, 8 in-race car setup, 9 championship, 10
	 * new-championship confirm, 11 championship end.
	 */
	public static int menuState = 0;
	/**
	 * X of the value column; row labels are right-aligned just left of it. setMenu and setSubMenu
	 * reset it to 83, and the strategy page moves it to 103.
	 */
	int menuCarX;
	/**
	 * One value per menu row, kept between visits: an index into that row's option list, a slider
	 * level 0..255, or a number. setDefaults refills them from the live settings.
	 */
	int[] diffValues = new int[diffOptions.length];
	int[] diffValuesCS = new int[diffOptionsCS.length];
	int[] setupValues = new int[setupOptions.length];
	int[] historyValues = new int[gpHistory.length];
	int[] strategyValues = new int[gpStrategy.length];
	int[] strategyValuesP = new int[gpStrategyP.length];
	int[] optValues = new int[gameOptions.length];
	int[] igmValues = new int[inGameMenu.length];
	/**
	 * Index into subMenus of the setup page shown in menuState 2; page 0 is shown under the track
	 * picker of menuState 1.
	 */
	int subMenu;
	int subMenus[];
	/**
	 * Soft-key labels: paintMenu draws pozitiveKey at the bottom left and negativeKey at the
	 * bottom right.
	 */
	String negativeKey = "";
	String pozitiveKey = "";
	int activeSection = 0;
	public static final int SECTION2_HEIGHT = 14;
	/**
	 * Height of the tallest loaded track outline, kept by readTrackPoints; the track picker
	 * reserves this height so every track fits one band.
	 */
	public static int MAX_BUFFER_HEIGHT = 0;
	public static final int BUFFER_WIDTH = 75;
	public static final int BUFFER_HEIGHT = 42;
	/**
	 * Off-screen 75x42 image that drawCircuit renders the current track outline into, through gr.
	 */
	private static Image img_circuit = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
	Graphics gr = img_circuit.getGraphics();
	/**
	 * Frames per step of the track picker arrows: updateMenu counts step up each frame in
	 * menuState 1, and paintMenu moves shift once step reaches 3.
	 */
	private static final int arrow_rate = 3;
	private static final int bottom_color = 160;

	public static final int ARROW_SIZE = 5;
	public static final int ARROW_LEFT = 10;
	public static final int ARROW_RIGHT = 122;

	/**
	 * Clears the buffer to black and draws the track as white segments through consecutive points,
	 * offset so the outline's bounding box is centred: for max_w 60 the x offset is 37 - 30 = 7,
	 * placing x 0..60 at pixels 7..67.
	 */
	public void drawCircuit(int currentTrack)
	{
		gr.setColor(0);
		gr.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
		gr.setColor(0xffffff);
		// Stops one short of the last point because each segment joins point i to i+1.
		for (int i = 0; i < coord_x[currentTrack].length - 1; i++)
			gr.drawLine(BUFFER_WIDTH / 2 - (max_w[currentTrack] >> 1) + coord_x[currentTrack][i], BUFFER_HEIGHT / 2 - (max_h[currentTrack] >> 1) + coord_y[currentTrack][i] - 1, BUFFER_WIDTH / 2 - (max_w[currentTrack] >> 1) + coord_x[currentTrack][i + 1], BUFFER_HEIGHT / 2 - (max_h[currentTrack] >> 1) + coord_y[currentTrack][i + 1] - 1);
	}
	
	private static int shift_color = 0xff;
	/**
	 * Pixel offset 0..5 of the animated track picker arrows.
	 */
	private static int shift;
	private static int step = 0;
	private static boolean color_down = true;

	/**
	 * The rows, option lists and value array that updateMenu, updateOptions and drawOptions work
	 * on; set by setMenu, setSubMenu and, for the main and exit menus, by paintMenu.
	 */
	int[] currSubMenu = null;
	int[][] currOptions = null;
	int[] currValues = null;

	public static int currentTrack = 0;
	/**
	 * Index of the next championship track, or -1 when no championship is in progress; saved by
	 * RMS.
	 */
	public static int lastTrack = -1; // campionat
	/**
	 * Per-track tables, one slot for each of the 17 tracks.
	 */
	int[] trkLaps = new int[17];
	int[] trkName = new int[17];
	int[] trkLength = new int[17];
	int[] trkDesc = new int[17];
	int[] trkAdvice = new int[17];

	/**
	 * Kept across sessions: written and read by RMS and shown on the history rows through
	 * setDefaults.
	 */
	static int[] trkPoles = new int[17];	// 0 pe pozitia pole
	static int[] trkWins = new int[17];		// victorii
	static int[] trkTotalPts = new int[17];	// puncte totale
	static int[] trkPlayed = new int[17];	// de câte ori a fost jucat
	/**
	 * In milliseconds; -1 means no time yet, which setDefaults shows as 0.
	 */
	static int[] trkBestTime = new int[17];	// cel mai bun timp

	// model
	public static int gameType = 0;
	public static final int PRACTICE = 0;
	public static final int INSTANT = 1;
	public static final int CUSTOM = 2;
	public static final int CHAMPIONSHIP = 3;

	Image wheel, hud;

    private long timp_fictiv;
    private int[] sec = new int[7];
    private int[] min = new int[7];
    private int[] mils = new int[7];
    private long new_timp_fictiv;

	// sunet
	public static boolean soundEnabled = true;
	public static boolean vibraEnabled = true;

	// numele jucatorului
	public static String playerName = "NAME";

	public static int pos_letterx = 0;
	public static int pos_lettery = 0;
	public static int ind_letter = 0;

	static CSound sound;

    static final boolean DEBUG_FPS = false;

	public CGame()
	{
		// False keeps key events flowing to keyPressed and keyReleased, which all input here
		// depends on.
		super(false);
		setFullScreenMode(true);

		DBG("CGame() constructor ok!");
        // Published before run() starts so other classes can reach the canvas.
        pGame = this;
		DBG("New CGame thread started...");
	}

	/**
	 * Frames counted over a 2 s window, averaged into FPS and kept as text in _fpsValue.
	 */
	static long _fpsFrame = 0;
	static long _fpsStartTime = 0;
	static long _fpsEndTime = 0;
	static String _fpsValue = "";
	long FPS = 0;

	/**
	 * Taken at the start of each loop pass; update and paint code use it as the current time, so
	 * one frame sees a single clock value.
	 */
	public static long frame_time = 0;
	String debugString = "No debug info";
	/**
	 * Race time not yet simulated; updateGame spends it in FPS_TIME steps.
	 */
	public static long diff_time = 0; 
	public static long last_frame_time = 0;
	/**
	 * Fixed simulation step in milliseconds, 25 steps per second of race time.
	 */
	public static final int FPS_TIME = 40;

	/**
	 * Loop thread body: runs until gameState becomes 0, then saves and ends the MIDlet.
	 */
	public void run()
	{
		DBG("start run()");
		// A second call returns at once, so only one loop runs.
		if(_bRunning)
		{
			return;
		}

		_bRunning = true;

		initGame();

		DBG("Init game ok! _gameState = "+gameState);


		while(gameState != 0)
		{
			 
			frame_time = System.currentTimeMillis();
			Thread.yield();

			// While hidden the loop only yields, with no update, repaint or sleep, until resume()
			// clears the flag.
			if (_bIsPaused)
            {
				continue;
            }

			_gameFrame ++;
			
			updateKeys();
			

			// Keeps the counter small; paint only compares it with 1.
			if(_gameFrame >= 10000)
				_gameFrame = 0;

			int loopDelay = 30;
			long loopStartTime = System.currentTimeMillis();

			switch(gameState) {
				case 1:
					updateIntro();
					break;

				case 2:
					updateMenu();
					break;

				case 3:
					updateGame();
					break;

				case 4:
					updateLoading();
					break;

				case 5:
					updateInGameMenu();
					break;

				case 6:
					updateResults();
					break;

				case 8:
					updatePodium();
					break;

				case 9:
					updateSounds();
					break;
            }

			_fpsFrame ++;
			_fpsEndTime = System.currentTimeMillis();
			// Every 2 s the frame count is halved into frames per second: 50 frames show as 25.
			if (_fpsEndTime - _fpsStartTime >= 2000)
			{
				FPS = _fpsFrame / 2;

				_fpsValue = ""+FPS;
				_fpsFrame = 0;

				_fpsStartTime = _fpsEndTime;
			} 

			// serviceRepaints blocks until paint() has run, so drawing is part of the measured
			// loop time.
			repaint();
			serviceRepaints();
			
			Thread.yield();

			long loopEndTime = System.currentTimeMillis();
			int loopTime = (int)(loopEndTime - loopStartTime);
			
			g_dTime = loopTime;
			// Sleeps out the rest of the 30 ms budget: a 12 ms frame sleeps 18 ms. A slower frame
			// starts the next pass at once and keeps its real length in g_dTime.
			if (loopTime < loopDelay)
			{
				try
				{
					g_dTime = 30;
					Thread.sleep(loopDelay - loopTime);
				} catch(Exception e) {}
			}
		}

		// Reached once the exit menu sets gameState to 0: settings are saved before the MIDlet is
		// destroyed.
		RMS(true);

		CMIDlet.pMIDlet.destroyApp(true);
	}

	// paint
	public static boolean _inPaint = false;
	/**
	 * Graphics of the paint call in progress; the paint helpers draw through it, so they work only
	 * inside paint().
	 */
	public static Graphics _g = null;
	public static Graphics _gBG = null;
	/**
	 * Outline points per track, filled by readTrackPoints; max_w and max_h hold each track's
	 * largest x and y, used for centring.
	 */
	private byte coord_x[][] = null, coord_y[][] = null;
	private byte max_w[] = null, max_h[] = null;

	static final int LABEL_BACK = 1;
	static final int LABEL_OK = 2;
	static final int LABEL_USE = 4;

    /**
     * Reads track outlines from the given stream, or from the named resource when it is null, into
     * slots 0..19. Each block is a four-byte little-endian point count, then that many x bytes and
     * that many y bytes; blocks repeat until the next count's first read hits end of stream.
     * Errors are printed and leave the tracks read so far in place.
     */
    public void readTrackPoints(String filename, InputStream in)
    {
		// New arrays on each call, so tracks from an earlier read are dropped.
		coord_x = new byte[20][];
		coord_y = new byte[20][];
		max_w = new byte[20];
		max_h = new byte[20];

        InputStream is = null;
        int idx = 0;

        try
        {
            if(in != null)
                is = in;
            else
                 is = getClass().getResourceAsStream(filename);
            
            int length = 0;

            // the first byte is also the low byte of the point count
            int check = is.read();
            // Bytes summed low first: bytes 12, 0, 0, 0 give 12 points.
            length = check + (is.read() << 8) + (is.read() << 16) + (is.read() << 24);
            
            while(check != -1)
            {
                coord_x[idx] = new byte[length];
                coord_y[idx] = new byte[length];
                // All x values come first, then all y values, each as signed bytes.
                is.read(coord_x[idx], 0, length);
                is.read(coord_y[idx], 0, length);

				// Largest x and y give the outline's width and height; both start at 0, so
				// negative coordinates do not lower them.
				for (int i = 0; i < coord_x[idx].length; i++) {
					if (coord_x[idx][i] > max_w[idx]) max_w[idx] = coord_x[idx][i];
					if (coord_y[idx][i] > max_h[idx]) max_h[idx] = coord_y[idx][i];
				}

				// reverse the point order for the flagged tracks
				if (CDef.flip_back_buffer_coordinates[idx])
					for (int i = 0; i < length / 2; i++) {
						byte aux = coord_x[idx][i];
						coord_x[idx][i] = coord_x[idx][length - i - 1];
						coord_x[idx][length - i - 1] = aux;
						aux = coord_y[idx][i];
						coord_y[idx][i] = coord_y[idx][length - i - 1];
						coord_y[idx][length - i - 1] = aux;

					}

				// The tallest track sets the shared band height used by the track picker.
				MAX_BUFFER_HEIGHT = Math.max(MAX_BUFFER_HEIGHT, max_h[idx]);

				idx++;

                // Reads the next block's count; at end of stream check is -1 and the loop stops.
                check = is.read();
                length = check + (is.read() << 8) + (is.read() << 16) + (is.read() << 24);
            }
            is.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
	/**
	 * Draws the screen for gameState through the helpers below, which all paint on _g.
	 */
	public void paint(Graphics g)
	{
		// Skips a paint call that arrives while one is still running.
		if (_inPaint)
			return;


		// An action bit this frame forces the menu and result screens, which otherwise keep their
		// last image, to redraw.
		if (_keyPressed != 0)
			drawScreen = true;
			
		_inPaint = true;
        _g = g;

		switch (gameState) {
			case 1:
				paintIntro();
				break;

			case 2:
				paintMenu();
				break;

        	case 3:
				paintGame();
				break;

   			case 4:
   				paintLoading();
   				break;

   			case 6:
				// The results are drawn once updateResults has worked them out.
				if (drawScreen && resultsUpdated) {
  					// drawScreen is cleared so the table is drawn again only after a key.
  					paintResults();
  					drawScreen = false;
  				}
   				break;

			case 8:
				paintPodium();
				break;

            case 9:
				paintSounds();
				break;
			}

			_inPaint = false;

			// Marks the canvas as shown once the first frames have painted; resume() sets the flag
			// again.
			if (_bWasHidden && _gameFrame > 1)
			{
				DBG("_bWasHidden = false in PAINT");
				_bWasHidden = false;
			}
    }

	public static void paintYesNoLabel(int flags) {}

	/**
	 * Step counter shared by updateIntro and updateLoading; callers reset it to 0 before entering
	 * the loading state.
	 */
	public static int loadingStep = 0;

	/**
	 * Set once updateIntro has run its steps; paintIntro then shows the blinking prompt.
	 */
	boolean gameLoaded = false;
	/**
	 * Colour ramps built by interpolateColor when a race finishes loading; turation_colors has 29
	 * entries for the rev bar.
	 */
	int[] fuel_colors;
	int[] turation_colors;
	
	
	/**
	 * Loads startup assets one step per frame so the splash repaints between steps: library and
	 * splash, strings, fonts, menu images, sound and tracks, saved settings, then car setup
	 * values. After step 7 it waits for key code 20 or digit 5 to open the sound prompt.
	 */
	public void updateIntro()
	{
		switch (loadingStep)
		{
			case 0:
				try {
                    // Opens the menu library; the CLib ids below are read from it and closed once
                    // used.
                    CGlobals.loadLib("/menu.lib", false);
                    splash = Image.createImage(CGlobals.getBuffer(CLib.SPLASH_PNG), 0, CGlobals.getBuffer(CLib.SPLASH_PNG).length);
                    CGlobals.closeFile(CLib.SPLASH_PNG);
				} catch (Exception e) {
					DBG("splash " + e);
				}

				// Maps each character of this set to glyph codes from 66 upward: 'B', the first,
				// gets 66, so 'A' keeps its own code 65 and 'A'..'Z' draw glyphs 32..57.
				for (int i = 0; i < CFont.conversionString.length(); i++) {
					CFont.codes[CFont.conversionString.charAt(i)] = 66 + i;

				}
				break;

				
			case 1:
				// Must come before any step that draws text, since every label comes from strings.
				strings = CGlobals.loadString(null, CGlobals.getFile(CLib.CSTR_DAT));
				System.out.println("adasdasd");
				// The version is appended to strings[CStr.VERSION], which the about page shows through aboutText
				// (strings 126 to 130).
				strings[CStr.VERSION] += CMIDlet.pMIDlet.getAppProperty("MIDlet-Version");
                CGlobals.closeFile(CLib.CSTR_DAT);
                System.out.println("asdasd");

				// Clears the car setup rows; step 6 fills them from the car once saved settings
				// are in.
				for (int i = 0; i < setupValues.length; i++)
					setupValues[i] = 0;
				break;
			case 2:
				try {
					fontmic.loadFont(null, null, CGlobals.getFile(CLib.FONTMIC_SPR), Image.createImage(CGlobals.getBuffer(CLib.FONTMIC_PNG), 0, CGlobals.getBuffer(CLib.FONTMIC_PNG).length));
					CGlobals.closeFile(CLib.FONTMIC_SPR);
					CGlobals.closeFile(CLib.FONTMIC_PNG);

				} catch (Exception e) {e.printStackTrace();}

				// Two images of the font pack, indices 1 and 0, drawn with one glyph layout from
				// FONT_SPR to make fontb and fontdb.
				imgFB = CGlobals.getImg(CGlobals.getFile(CLib.FONT_PAK), 0, 1);
				imgFDB = CGlobals.getImg(CGlobals.getFile(CLib.FONT_PAK), 0, 0);
				CGlobals.closeFile(CLib.FONT_PAK);


				fontb.loadFont(null, null, CGlobals.getFile(CLib.FONT_SPR), imgFB);
				fontdb.loadFont(null, null, CGlobals.getFile(CLib.FONT_SPR), imgFDB);
				CGlobals.closeFile(CLib.FONT_SPR);
				break;
			case 3:

				try
				{
					logo = Image.createImage(CGlobals.getBuffer(CLib.INTERFACE_TOP_PNG), 0, CGlobals.getBuffer(CLib.INTERFACE_TOP_PNG).length);
					CGlobals.closeFile(CLib.INTERFACE_TOP_PNG);
					logoWidth = logo.getWidth();
					logoHeight = logo.getHeight();


					// Fixed value column: 132 - 49 puts menuCarX at 83.
					menuCarW = 49;
					menuCarH = 0;
					menuCarX = 132 - menuCarW;

					imgSelect = Image.createImage(CGlobals.getBuffer(CLib.SELECT_PNG), 0, CGlobals.getBuffer(CLib.SELECT_PNG).length);
					imgSelectWidth = imgSelect.getWidth();
					CGlobals.closeFile(CLib.SELECT_PNG);
				} catch (Exception e) {
					DBG("menu images: " + e);
				}
				break;

			case 4: // sunete si circuite
				sound = new CSound();
				sound.loadSound(CLib.F1_MID, 2);

				try {
					// Outlines are read now so the track picker and drawCircuit have coordinates;
					// closeAll then releases the library's files.
					readTrackPoints("/tracks.pak", CGlobals.getFile(CLib.TRACKS_PAK));
					CGlobals.closeAll();
				} catch (Exception e) {
					System.err.println("Error loading circuit picture!!!");
				}
				break;

			case 5:
				System.out.println("ajunge");

				// No best times until RMS loads them; -1 marks an empty slot.
				for (int i = 0; i < trkBestTime.length; i++)
					trkBestTime[i] = -1;

				System.out.println("ajunge");

				// CBack must exist before RMS runs, because saving and loading read and write the
				// car setup fields on back.
				back = new CBack();
				
				// With no store yet the defaults are saved so later loads find a record; otherwise
				// the saved record overwrites the defaults.
				if (!hasRMS())
					RMS(true);
				else
					RMS(false);
				break;

			case 6:

				// The setup rows show the car's values, which updateOptions writes back.
				for (int i = 0; i < carSetup.length; i++)
					switch (carSetup[i])
					{
						case CStr.WINGS:
							setupValues[i] = back.fWings;
							break;
						case CStr.SUSPENSION:
							setupValues[i] = back.fSuspension;
							break;
						case CStr.ACCELERATION:
							setupValues[i] = back.fAcceleration;
							break;
						case CStr.BRAKE:
							setupValues[i] = back.fBrakes;
							break;
					}

					break;

			case 7:
				break;

      		// Runs every frame once steps 0..7 are done, while loadingStep keeps counting.
      		default:
      			gameLoaded = true;

				// 0x80010 holds the bits getKeyMask gives key code 20 and digit 5.
				if ((_keyPressed & 0x80010) != 0)
					gameState = 9;
				break;
		}

		loadingStep++;
	}

	
	/**
	 * Sound prompt after the intro: frees the splash, then key -4 opens the main menu silent,
	 * while key -1 or digit 5 turns sound on and starts sound 0 first.
	 */
	public void updateSounds()
	{
		// Drops the splash and asks for a collection once, on the first frame here.
		if (splash != null) {
			splash = null;
			System.gc();
		}

		if ((_keyPressed & 0x4000) != 0) {
			gameState = 2;
			soundEnabled = false;
			sound.setSoundOnOff(soundEnabled);
			setMenu(0);
		} else
		if ((_keyPressed & 0x8010) != 0) {
        	gameState = 2;

        	soundEnabled = true;
        	sound.setSoundOnOff(soundEnabled);
        	sound.startSound(0, -1);

			setMenu(0);
		}
	}

    
	/**
	 * Returns steps+1 colours fading from color1 to color2, both ends included, by blending each
	 * channel in place and masking it back into its byte; steps must be positive. With steps 28,
	 * entry 0 is color1, entry 28 is color2 and entry 14 lies halfway.
	 */
	int[] interpolateColor(int color1, int color2, int steps)
	{
	  // Extract image channels
	  int a1 = color1 & 0xff000000;
	  int r1 = color1 & 0x00ff0000;
	  int g1 = color1 & 0x0000ff00;
	  int b1 = color1 & 0x000000ff;

	  int a2 = color2 & 0xff000000;
	  int r2 = color2 & 0x00ff0000;
	  int g2 = color2 & 0x0000ff00;
	  int b2 = color2 & 0x000000ff;

	  // Array to store the interpolated colors in
	  int[] colors = new int[steps+1];

	  // Calculate the interpolated colors
	  for (int i=0; i < steps+1; i++) {
		// Weighted average of the two masked channel values, which are never shifted down; the
		// mask drops bits the division carries in from below.
		int a = (a2*i+a1*(steps-i))/steps & 0xff000000;
		int r = (r2*i+r1*(steps-i))/steps & 0x00ff0000;
		int g = (g2*i+g1*(steps-i))/steps & 0x0000ff00;
		int b = (b2*i+b1*(steps-i))/steps & 0x000000ff;

		colors[i] = a|r|g|b;
	  }

	  return colors;
	}
	
	/**
	 * Drops the menu images so they can be collected.
	 */
	public void freeMenu() {
		logo = null;
		imgSelect = null;
		splash = null;
	}
		
	/**
	 * Advances CBack's race loading one step per frame. When loadGP reports done it saves
	 * settings, renders the track buffer, builds the colour ramps, resets the HUD caches so the
	 * first race frame draws the whole HUD, and enters the race state.
	 */
	public void updateLoading()
	{
		System.out.println("loadingStep " + loadingStep);
		debugString += (" " + loadingStep);

		// loadGP returns false while steps remain; paintLoading draws the bar from loadingStep.
		if (!back.loadGP(loadingStep))
			loadingStep++;
		else {	
			
			// salvam rezultatele in RMS
			RMS(true);

			// Renders the current track into img_circuit once per race.
			drawCircuit(currentTrack);
			fuel_colors = interpolateColor(0x7595, 0xa8d7, 22);
			// color turatie
			turation_colors = interpolateColor(0x0ab104, 0xff0100, 28);
			
			// Lets updateResults score the race about to start.
			resultsUpdated = false;
			gameState = 3;

			sound.stopAllSound();
			// Drops any key still held so it does not act on the first race frame.
			clearKeys();

			// Starts the simulation clock from now so loading time is not simulated.
			last_frame_time = frame_time;

			// Puts the wheel image flush with the bottom of the 176 px screen.
			wheelY = 176 - wheel.getHeight();

			 back.fRev = 0;

			// Zeroed caches and paintWheel make paintInterface redraw every HUD part on the next
			// paint.
			last_turation = 0;
			last_damage_car = 0;
			last_fuel = 0;
			paintWheel = true;

			_fpsFrame = 1;
		}
	}

	/**
	 * Guards updateResults so a race is scored once while the results screen keeps polling keys.
	 */
	boolean resultsUpdated = false;

	/**
	 * True during championship qualifying: the HUD hides the position and paintResults draws
	 * nothing.
	 */
	public static  boolean qualify = false;
	/**
	 * Player's championship points; opponents' are in oppPoints.
	 */
	public static int points = 0;
	/**
	 * Finishing order: slot i holds the opponent id in place i+1, or -1 for the player. times
	 * holds each slot's time in ms, -1 for not finished.
	 */
	int[] chart = new int[23];
	long[] times = new long[23];

	// clasamentul extins
	int[] oppPoints = new int[22];
	/**
	 * Championship standings, best first: 22 opponent ids plus -1 for the player.
	 */
	int[] podium = new int[23];

	/**
	 * Results screen. Each frame it reads keys to leave or scroll; on its first frame after a race
	 * it scores the race, builds a simulated finishing order and times around the player's result,
	 * updates the championship standings and saves.
	 */
	public void updateResults() {
		// Key -1 leaves: a championship goes on to the podium, other modes to the main menu;
		// either way the race data is freed.
		if ((_keyPressed & 0x8000) != 0)
			if (gameType == CHAMPIONSHIP) {
				back.freeGame();
				gameState = 8;

				resScroll = 0;
			}
			else
			{
				gameState = 2;
				setMenu(0);
                back.freeGame();

			}

		// The limits keep a 7-row window inside the 23 places, so resScroll stays in 0..16.
		if (((_keyPressed & 0x402) != 0) && resScroll > 0)
			resScroll--;

		if (((_keyPressed & 0x880) != 0) && (resScroll + 7 < 23))
			resScroll++;

		if (resultsUpdated)
			return;

		resultsUpdated = true;

        // numarul de curse jucate
		trkPlayed[currentTrack]++;

		// punctajul din campionat
		if (gameType == CHAMPIONSHIP) {
			// Places 1..8 earn 10, 8, 6, 5, 4, 3, 2 and 1 points.
			int pointsBefore = points;
			switch (back.position) {
				case 1:
					points += 10;
					trkWins[currentTrack]++;
					break;
				case 2:
					points += 8;
					break;
				case 3:
					points += 6;
					break;
				case 4:
					points += 5;
					break;
				case 5:
					points += 4;
					break;
				case 6:
					points += 3;
					break;
				case 7:
					points += 2;
					break;
				case 8:
					points += 1;
					break;
			}
			// The track total gains only this race's points; lastTrack then moves to the next
			// track unless this was the last of the 17.
			trkTotalPts[currentTrack] += points - pointsBefore;

			// daca suntem in campionat, trecem mai departe
			// la urmatorul circuit
			if (currentTrack + 1 < 17)
				lastTrack =  currentTrack + 1;
		}

		// Practice ends here: no order is built and nothing is saved in this method.
		if (gameType == PRACTICE)
			return;
		// the opponents' times are simulated around the player's time,
		// DELTA ms apart for each position
		try
		{
			// The player's slot in chart from the finishing position: position 3 gives slot 2.
			int med = back.position - 1;
            // Race statuses 3, 4 and 5 count as not finished. The player is placed right after the
            // opponents still running, and the time is -1, shown as strings[CStr.RESIGNED].
            if (CBack.raceStatus == CBack.HULL_FAILURE || CBack.raceStatus == CBack.TYRE_FAILURE || CBack.raceStatus == CBack.OUT_OF_FUEL){
                 int count = 0;
				for (int i = 0; i < 22; i++) {
                      if (back.enemy[i].resigned)
					      count++;
				}
				// With 3 opponents retired the player takes slot 19, right behind the 19 still
				// running.
				med = 22 - count;
			}

             // -1 in chart marks the player's row, which the result screens draw with playerName.
             chart[med] = -1;


            if (CBack.raceStatus != CBack.HULL_FAILURE && CBack.raceStatus != CBack.TYRE_FAILURE && CBack.raceStatus != CBack.OUT_OF_FUEL)
	        	times[med] = back.time;
            else
                times[med] = -1;


            // Opponent ids in finishing order without the player; -1 marks slots not yet filled.
            int perm[] = new int[22];

			for (int i = 0; i < 22;i++)
				perm[i] = -1;

			// adversarii retrasi merg la coada
			int poz = 22;

			// Retired opponents fill perm from the end, so they finish last.
			for (int i = 0; i < 22; i++)
                if (back.enemy[i].resigned) {
					perm[poz - 1] = i;
					poz--;
                }

			// The first three places are drawn only from opponents 0 to 2 while all three run. The
			// other places draw from all 22. A drawn id already present in perm makes the same slot
			// draw again (i-- then retry), so ids stay distinct.
			for (int i = 0; i < poz; i++) {
				if (i < 3 && !back.enemy[0].resigned && !back.enemy[1].resigned && !back.enemy[2].resigned)
					perm[i] = CGlobals.randInt(3);

				else perm[i] = CGlobals.randInt(22);

				// A drawn id found in any other slot sends the loop back to draw slot i again;
				// unfilled slots hold -1, so they never match.
				for (int j = 0; j < 22; j++)
					if (perm[j] == perm[i] && i != j) {
						i--;
						break;
					}
			}

			// Gap in ms between neighbouring simulated places.
			int DELTA = 1000;

			// A driver who did not finish has no time, so opponents are spaced around twice the
			// track's QUALIFY_TIME instead.
			long refTime = times[med];
			if (CBack.raceStatus == CBack.HULL_FAILURE || CBack.raceStatus == CBack.TYRE_FAILURE || CBack.raceStatus == CBack.OUT_OF_FUEL)
                    refTime = 2* QUALIFY_TIME[currentTrack];

			// Fills chart and times from perm, leaving the player's slot: opponents before it beat
			// refTime, those after it are slower.
			for (int i = 0; i < 22; i++) {
				System.out.println("" + back.enemy[i].delta);

				if (i < med) {
					chart[i] = perm[i];
					// Slot i before the player is set med-i steps of DELTA earlier: with med 3,
					// slot 0 draws with arguments 3000 and 2000 and the result is subtracted from
					// refTime.
					times[i] = refTime - CGlobals.randInt((med-i)*DELTA, (med-i-1)*DELTA);
				}
				else {
					// From the player's slot on, perm entries move one slot down; slot med+1 draws
					// with arguments 1000 and 0 and the result is added to refTime.
					chart[i + 1] = perm[i];
					times[i + 1] = refTime + CGlobals.randInt((i-med+1) * DELTA, (i-med) * DELTA);
				}

			}

			// Gives each retired opponent a -1 time, filling from slot 22 upward, which are the
			// slots they hold at the end of chart.
			int res = 22;
			for (int i = 0; i < chart.length; i++)
				if (chart[i] != -1 && back.enemy[chart[i]].resigned)	{
						times[res] = -1;
						res--;
				}

			// clasamentul general pentru campionat
			if (gameType == CHAMPIONSHIP) {
				System.out.println("ajunge la clasament");
				// Opponents score by chart place with the same 10..1 table; the player's slot and
				// retired opponents are skipped, the player having scored above.
				for (int i = 0; i < 23; i++) {
					int idx = chart[i];
					if (idx == -1) continue;

					if (back.enemy[idx].resigned) continue;
					switch (i) {
						case 0:
							oppPoints[idx] += 10;
							break;
						case 1:
							oppPoints[idx] += 8;
							break;
						case 2:
							oppPoints[idx] += 6;
							break;
						case 3:
							oppPoints[idx] += 5;
							break;
						case 4:
							oppPoints[idx] += 4;
							break;
						case 5:
							oppPoints[idx] += 3;
							break;
						case 6:
							oppPoints[idx] += 2;
							break;
						case 7:
							oppPoints[idx] += 1;
							break;
					}
				}

				// Starts from opponents 0..21 in id order with the player appended as -1.
				for (int i = 0; i < 22; i++)
					podium[i] = i;
				// The sort below orders by points, highest first: each entry i is compared with
				// every earlier entry and swapped in whenever it has more, so the prefix up to i
				// stays ordered and ties keep their earlier order. Entries 5, 3, 1 with a new 4
				// become 5, 4, 3, 1 after two swaps.
				podium[22] = -1;
				// sort by points, the player is -1
				for (int i = 1; i < 23; i++) {
					int pi;
					if (podium[i] == -1) pi = points;
					else pi = oppPoints[podium[i]];


					for (int j = 0; j < i; j++) {
						int pj;
						if (podium[j] == -1) pj = points;
						else pj = oppPoints[podium[j]];

						if (pi > pj) {
							int temp = podium[j];
							podium[j] = podium[i];
							podium[i] = temp;
						}
					}
				}

				// The player's index in podium is the 0-based championship place, used to pick the
				// cup on the final screen.
				for (int i = 0; i < 23; i++) {

					if (podium[i] == -1) {
						podium_place = i;
						break;
					}

				}
			}
		} catch (Exception e) { System.out.println("exceptie rezultate " + e.toString());}
		// Saves points, statistics and settings after each scored race outside practice.
		RMS(true);
	}
	
	/**
	 * Applies menu input to the selected row. A select key runs row actions such as resume, reset
	 * or name editing; left and right step the row's value, wrapping at the ends, and then write
	 * it into the matching static setting.
	 */
	void updateOptions()
	{
		// Select is key code 20 or digit 5; key -1 also selects on the pause and championship
		// menus.
		boolean bSelect = (_keyPressed & 0x80010) != 0 || ((_keyPressed & 0x8000) != 0 && (menuState == 7 || menuState == 9));
		if (bSelect)
		{
		   switch (currSubMenu[selectedItem]) {
			// Puts the slider rows and all four car setup fields at 125, the middle of 0..255.
			case CStr.RESET_DEFAULTS:
				for (int i = 0; i < currValues.length - 1; i++)
					currValues[i] = 125;
				currValues[3] = 125;
				back.fWings = back.fSuspension = back.fAcceleration = back.fBrakes = 125;
				break;
			case CStr.RESUME:
				// resume
				pausedStop = frame_time;
				// Moves the pit stop, lap and race start times forward by the pause length so
				// timers skip it: paused at 10000 and resumed at 13000 adds 3000 to each.
				CBack.pitStopStart += (pausedStop - pausedStart);
				back.lapStart += (pausedStop - pausedStart);
				back.startTime += (pausedStop - pausedStart);
				paused = false;

				gameState = 3;

				// Restarts the simulation clock from now so the pause is not simulated afterwards.
				last_frame_time = frame_time;

				last_turation = 0;
				last_damage_car = 0;
				last_fuel = 0;
				paintWheel = true;

				_fpsFrame = 0;
                
				break;
			case CStr.MAIN_MENU:
				// From the pause menu, leaving for the main menu frees the race data first.
				if (menuState == 7)
					back.freeGame();
				setMenu(0);
                paused = false;
				return;
            case CStr.NEW:
                setMenu(10);
				return;
			case CStr.CONTINUE:
				setMenu(1);
				// Continues the championship on the saved next track.
				currentTrack = lastTrack;
				return;
			case CStr.PLAYER_NAME:
				// name
				if (!editName) {
					// The first select starts editing a copy of the name; the second stores the
					// edited text in playerName.
					name = new CCharReader(playerName);
					negativeKey = strings[CStr.OK];
					pozitiveKey = strings[CStr.DEL];
				} else {
					playerName = name.getString();
					negativeKey = strings[CStr.BACK];
					pozitiveKey = "";
				}
				editName = !editName;
				break;
			}
		}

		// The championship menu has no values to change, so only select acts there.
		if (menuState == 9)
			return;

		// Left is key -61 or digit 4; right is key 20, key -62, digit 5 or digit 6.
		boolean bLeft = ((_keyPressed & 0x1008) != 0);
		boolean bRight = ((_keyPressed & 0x82030) != 0);
		
		// Without left or right the method ends here, so the write-back switch at its end runs
		// only after a value change.
		if (!bLeft && !bRight)
			return;
		
		if (bRight)
			{

				// A first option of -2 marks a slider row, moved in steps of 5 within 0..255.
				if (currOptions[selectedItem][0] == -2)
				{
				    if (currValues[selectedItem] >= 255)
				    	return;
				    currValues[selectedItem] += 5;
				}
				else
				{
					// Other rows cycle through their option list; max is its last index unless the
					// strategy limits below apply.
					int max = currOptions[selectedItem].length - 1;

					// In the strategy menu, pit lap 1 runs from 2 to maxLaps-1 and
					// pit lap 2 from pit lap 1 + 1 to maxLaps. With 6 laps, lap 1 ranges
					// 2..5.
					if(subMenus != null && subMenus[subMenu] == CStr.STRATEGY)
						if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1)
							max = CBack.maxLaps - 1;
						else if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP2)
							max = CBack.maxLaps;

					if (currValues[selectedItem] < max)
					{
						currValues[selectedItem] ++;

						// Keeps pit lap 2, two rows below, after pit lap 1 when lap 1 catches up
						// with it.
						if (currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1
							&& currValues[selectedItem] == currValues[selectedItem + 2])
							currValues[selectedItem + 2] = currValues[selectedItem] + 1;
					}
					else
					{
					  // Past the top the value wraps to the row's minimum: pit lap 1 wraps to 2,
					  // pit lap 2 to one after pit lap 1.
					  int min = subMenus != null && subMenus[subMenu] == CStr.STRATEGY && currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1 ? 1 : 0;
						if(subMenus != null && subMenus[subMenu] == CStr.STRATEGY)
						{
							if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP2)
							    min = currValues[selectedItem - 2] + 1;

							if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1)
								min = 2;
						}
					    currValues[selectedItem] = min;
					}
				}
			}

		if (bLeft)
			{

				// Slider steps down by 5, stopping at 0.
				if (currOptions[selectedItem][0] == -2)
				{
				    if (currValues[selectedItem] > 5)
				    	currValues[selectedItem] -= 5;
                    else {
                         currValues[selectedItem] = 0;
                    }
				}
				else
				{
				    int min = subMenus != null && subMenus[subMenu] == CStr.STRATEGY && currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1 ? 1 : 0;
					if(subMenus != null && subMenus[subMenu] == CStr.STRATEGY)
					{
						if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP2)
						    min = currValues[selectedItem - 2] + 1;

						if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1)
							min = 2;
					}

					// Below the minimum the value wraps to the same maximum used when stepping up.
					if (currValues[selectedItem] > min)
						currValues[selectedItem]--;
					else
					{
						int max = currOptions[selectedItem].length - 1;

						if(subMenus != null && subMenus[subMenu] == CStr.STRATEGY)
							if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP1)
								max = CBack.maxLaps - 1;
							else if(currSubMenu[selectedItem] == CStr.PIT_STOP_LAP2)
								max = CBack.maxLaps;

						currValues[selectedItem] = max;
					}
				}
			}

        // optiunile se salveaza direct in back
		switch (currSubMenu[selectedItem]) {
			// opponents
			case CStr.OPPONENTS:
				// For yes/no rows, index 0 means enabled. The same convention holds for the
				// other yes/no and on/off rows, and for the RMS bytes.
				CBack.hasOpponents = currValues[selectedItem] == 0;
				break;
			// difficulty
			case CStr.DIFFICULTY:
				CEnemy.difficulty = (byte) currValues[selectedItem];
				break;
			// tires quality
			case CStr.TIRE_GRIP:
				CEnemy.tireGrip = (byte) currValues[selectedItem];
				break;
			case CStr.CAR_FAILURE:
				CBack.carFailure = currValues[selectedItem] == 0;
				break;
			// car damage
			case CStr.CAR_DAMAGE:
				CBack.carDamage = currValues[selectedItem] == 0;
				break;
			case CStr.WINGS:
				back.fWings = currValues[selectedItem];
				break;
			case CStr.SUSPENSION:
				back.fSuspension = currValues[selectedItem];
				break;
			case CStr.ACCELERATION:
				back.fAcceleration = currValues[selectedItem];
				break;
			case CStr.BRAKE:
				back.fBrakes = currValues[selectedItem];
				break;
			// pit stops
			case CStr.PIT_STOP:
				// Changing the stop count also keeps pit lap 2 after pit lap 1.
				CBack.pitStops = (byte) currValues[selectedItem];
				if (CBack.pitLap2 <= CBack.pitLap1) CBack.pitLap2 = (byte) (CBack.pitLap1 + 1);
				break;
			case CStr.PIT_STOP_LAP1:
				CBack.pitLap1 = (byte) currValues[selectedItem];
				// Only with two stops does a clash push pit lap 2 to the lap after pit lap 1.
				if (CBack.pitStops == 2)
				if (CBack.pitLap1 == CBack.pitLap2) CBack.pitLap2 = (byte) (CBack.pitLap1 + 1);
				break;
			// refuel 1 strategy
			case CStr.PIT_STOP_FUEL1:
				CBack.refuel1 = currValues[selectedItem] == 0;
				break;
			// pit stop 2 option
			case CStr.PIT_STOP_LAP2:
				CBack.pitLap2 = (byte) currValues[selectedItem];
				break;
			// refuel 2 strategy
			case CStr.PIT_STOP_FUEL2:
				CBack.refuel2 = currValues[selectedItem] == 0;
				break;
			case CStr.SOUND:
				soundEnabled = currValues[selectedItem] == 0;
				sound.setSoundOnOff(soundEnabled);
				break;
			case CStr.VIBRATION:
				vibraEnabled = currValues[selectedItem] == 0;
				break;
			case CStr.LAPS_NO:
				// Practice keeps its lap settings; other modes reset the pit plan with each lap
				// choice.
				if(gameType == PRACTICE) break;
				switch (currValues[selectedItem]) {
					// 4, 6, or 8 laps
					case 0:
						CBack.maxLaps = 4;
						CBack.pitStops = 1;
						CBack.pitLap1 = 3;
						CBack.refuel1 = true;
						break;
					case 1:
						CBack.maxLaps = 6;
						CBack.pitStops = 1;
						CBack.pitLap1 = 4;
						CBack.refuel1 = true;
						break;
					// Choice 2 gives 8 laps with stops on laps 3 and 7, refuelling at both.
					case 2:
						CBack.maxLaps = 8;
						CBack.pitStops = 2;
						CBack.pitLap1 = 3;
						CBack.pitLap2 = 7;
						CBack.refuel1 = true;
						CBack.refuel2 = true;
						break;
				}
				// Copies the new plan into rows 1, 2 and 4 of the strategy page, which hold the
				// stop count and the two pit laps.
				currValues[1] = CBack.pitStops;
				currValues[2] = CBack.pitLap1;
				currValues[4] = CBack.pitLap2;
				break;
			case CStr.MAIN_MENU:
				setMenu(0);
				paused = false;
				break;
			// fuel consumption
			case CStr.FUEL:
				CBack.fuelConsumption = currValues[selectedItem] == 0;
				break;
		}
	}
	
	/**
	 * Main menu row remembered when leaving it; setMenu(0) restores it.
	 */
	int prevSelected = 0;
    /**
     * About lines joined with '|', which drawText treats as line breaks.
     */
    String aboutText = "";


	/**
	 * Menu input each frame: first moves the selection up or down with wrap-around, skipping
	 * strategy rows hidden by the stop count, then acts for the current menuState.
	 */
	public void updateMenu()
	{
		// Down is key -60 or digit 8.
		if (((_keyPressed & 0x880) != 0))
		{
		  // While the name is edited only key -60 ends the edit and moves the selection; digit 8
		  // stays with the editor.
		  if (editName)
		  if ((_keyPressed & 0x800) != 0)
		  {

				playerName = name.getString();
				editName = false;

		      negativeKey = strings[CStr.BACK];
		      pozitiveKey = "";
		  }

		if ((editName && (_keyPressed & 0x800) != 0) || !editName) {
			if(selectedItem < (currSubMenu.length - 1))
				selectedItem++;
			else
				selectedItem = 0;

				// On the strategy page the last (2 - pitStops) * 2 rows are hidden: with 6 rows
				// and one stop, moving to row 4 wraps to row 0.
				if(menuState == 2 && subMenus[subMenu] == CStr.STRATEGY
						&& selectedItem >= currSubMenu.length - (2 - CBack.pitStops) * 2)
				selectedItem = 0;
				
				if (menuState == 2 && subMenus[subMenu] == CStr.STRATEGY
	                && (selectedItem >= ((currSubMenu.length) - (2 - CBack.pitStops) * 2)))
					selectedItem = 0;
				}											
		}
			
    // Up is key -59 or digit 2, handled like down.
    if (((_keyPressed & 0x402) != 0))
		{
		  if (editName)
		  if ((_keyPressed & 0x400) != 0)
		  {

				playerName = name.getString();
				editName = false;

                negativeKey = strings[CStr.BACK];
		      	pozitiveKey = "";
		  }

		if ((editName && (_keyPressed & 0x400) != 0) || !editName) {
		    if(selectedItem > 0)
		    	selectedItem--;
		else
				selectedItem = currSubMenu.length - 1;

		// Wrapping up to the last strategy row lands on the last visible one instead: with 6 rows
		// and one stop, row 5 becomes row 3.
		if (menuState == 2 && subMenus[subMenu] == CStr.STRATEGY
		    && CBack.pitStops == 0 && selectedItem > (currSubMenu.length - (2 - CBack.pitStops) * 2))
			    selectedItem = currSubMenu.length - (2 - CBack.pitStops) * 2 - 1;

			if (menuState == 2 && subMenus[subMenu] == CStr.STRATEGY
		                 && CBack.pitStops == 1 && selectedItem > (currSubMenu.length - (2 - CBack.pitStops) * 2))
									                     selectedItem = currSubMenu.length - (2 - CBack.pitStops) * 2 - 1;
		    }
	  }
	

		switch(menuState)
		{
			case 0:
				// Accepts key 20, digit 5 or key -1.
				if ((_keyPressed & 0x80010) != 0 || (_keyPressed & 0x8000) != 0)
				{
					prevSelected = selectedItem;
					switch(mainMenu[selectedItem])
				    {
					  // Instant race: random track, 4 laps, one stop on lap 3, opponents on, then
					  // straight to loading with no setup pages.
					  case CStr.INSTANT_GP:
			                gameType = INSTANT;
							CBack.maxLaps = 4;
							CBack.pitStops = 1;
							CBack.pitLap1 = 3;
							CBack.hasOpponents = true;
							gameState = 4;
							loadingStep = 0;
							qualify = false;

							currentTrack = CGlobals.randInt(17);

							// Each choice leaving the main menu stops the menu music and releases
							// it.
							sound.stopAllSound();
							sound.deallocateSound(0);

					    	break;
			    		case CStr.CUSTOM_GP:
			    			gameType = CUSTOM;
							// subMenus sets which setup pages this mode offers.
							subMenus = subMenusC;

							setMenu(1);
							sound.stopAllSound();
							sound.deallocateSound(0);

			    			break;
			    		case CStr.CHAMPIONSHIP:
						    // Resumes at the saved next track, or track 0 when none is saved.
						    currentTrack = lastTrack;
						    // primul track
						    if(currentTrack == -1)
						        currentTrack = 0;
							gameType = CHAMPIONSHIP;
							subMenus = subMenusCS;

							System.out.println("LAST TRACK : " + lastTrack);

							// A championship in progress first offers continue or new game.
							if (lastTrack >= 0)
								setMenu(9);
							else
				    			setMenu(1);

							sound.stopAllSound();
							sound.deallocateSound(0);
			    			break;
			    		case CStr.PRACTICE:
			    			gameType = PRACTICE;
							subMenus = subMenusP;
                            // Practice drives with autoPilot set, which also keeps vibrate()
                            // silent.
                            back.autoPilot = true;
							setMenu(1);

							sound.stopAllSound();
							sound.deallocateSound(0);
			    			break;
			    		case CStr.OPTIONS:
			    			setMenu(3);

							sound.stopAllSound();
							sound.deallocateSound(0);
			    			break;
			    		case CStr.HELP:
			    			setMenu(4);

							sound.stopAllSound();
							sound.deallocateSound(0);
			    			break;
			    		case CStr.ABOUT:
			    			setMenu(5);

							aboutText = "";
							for(int i = 0;i < 5; i++)
								aboutText += strings[CStr.ABOUT1 + i] + "|";

							sound.stopAllSound();
							sound.deallocateSound(0);
			    			break;
			    		case CStr.EXIT:
			    			setMenu(6);

							// Set here as well so the selection logic has the exit rows before the
							// next paint.
							currSubMenu = exitMenu;

							sound.stopAllSound();
							sound.deallocateSound(0);
							break;
		    		}
				}
				break;
			case 1:
				// Counts frames for the arrow animation in paintMenu.
				step++;

				// Key -1 goes on to setup page 1; key -4 returns to the main menu.
				if ((_keyPressed & 0x8000) != 0)
				{
					setMenu(2);
					setSubMenu(1);
				}

				if ((_keyPressed & 0x4000) != 0)
				{
					setMenu(0);
				}

				// A championship fixes the track, so left and right do nothing.
				if (gameType == CHAMPIONSHIP)
				    break;

				// Left (key -61 or digit 4) and right (key -62 or digit 6) change track within
				// 0..trackNames.length-1 and reload its statistics rows.
				if (((_keyPressed & 0x1008) != 0) && currentTrack > 0)
				{
					currentTrack--;
					setDefaults();
				}

				if (((_keyPressed & 0x2020) != 0) && currentTrack < (trackNames.length - 1))
				{
					currentTrack++;
					setDefaults();
				}
				break;
			case 2:
				// Key -1 opens the next setup page; on the last page it commits that page's values
				// to CBack and starts loading.
				if ((_keyPressed & 0x8000) != 0)
				{
					if(subMenu < (subMenus.length - 1))
					{
						setSubMenu(subMenu + 1);
					}
					else
					{
						// Applies the rows of the last page shown; earlier pages were written by
						// updateOptions as their values changed.
						for (int i = 0; i < currValues.length; i++)
							switch (currSubMenu[i]) {
								case CStr.OPPONENTS:
									CBack.hasOpponents = currValues[i] == 0;
									break;
								case CStr.PIT_STOP:
									CBack.pitStops = currValues[i];
									break;
								case CStr.PIT_STOP_LAP1:
									CBack.pitLap1 = currValues[i];
									break;
								case CStr.PIT_STOP_FUEL1:
									CBack.refuel1 = currValues[i] == 0;
									break;
								case CStr.PIT_STOP_LAP2:
									CBack.pitLap2 = currValues[i];
									break;
								case CStr.PIT_STOP_FUEL2:
									CBack.refuel2 = currValues[i] == 0;
									break;
								case CStr.LAPS_NO:
									switch (currValues[i]) {
										case 0:
											CBack.maxLaps = 4;
											break;
										case 1:
											CBack.maxLaps = 6;
											break;
										case 2:
											CBack.maxLaps = 8;
											break;
									}
									break;
							}

						if (gameType == CHAMPIONSHIP) {
							RMS(true);
							gameState = 4;
							loadingStep = 0;
							// calificarea se alearga pe 2 ture
							maxLaps = CBack.maxLaps;
							CBack.maxLaps = 2;
							CBack.hasOpponents = false;
							qualify = true;
							sound.stopAllSound();
							sound.deallocateSound(0);
						}
						else
						{
							gameState = 4;
							loadingStep = 0;
							qualify = false;
							sound.stopAllSound();
							sound.deallocateSound(0);
						}
					}
				}

				// Key -4 goes back one page, and from page 1 back to the track picker.
				if ((_keyPressed & 0x4000) != 0)
				{
					if(subMenu > 1)
						setSubMenu(subMenu - 1);
					else
					{
						setMenu(1);
					}
				}

				updateOptions();
				break;

			case 3:
			case 9:
				// While editing, key -4 ends the edit and keeps the name; other keys go to the
				// editor.
				if (editName) {
					if ((_keyPressed & 0x4000) != 0) {
						playerName = name.getString();
						editName = false;

				        negativeKey = strings[CStr.BACK];
		    		    pozitiveKey = "";
					}
					name.update(_keyPressed, frame_time);
				} else {
					if ((_keyPressed & 0x4000) != 0)
						setMenu(0);
					updateOptions();
				}
				break;

			case 4:
			{
				// Five help pages: forward from page 4 relabels the key as main menu, and forward
				// from page 5 returns to the main menu.
				int max_val = 5;
				if ((_keyPressed & 0x8000) != 0)
				{
					if (helpPage == max_val - 1)
						pozitiveKey = strings[CStr.MAIN_MENU];
					else
					if (helpPage == max_val)
				        setMenu(0);
				    helpPage++;
				}

				if ((_keyPressed & 0x4000) != 0)
				{
					if (helpPage == 1)
				        setMenu(0);
					else
					if (helpPage == max_val)
						pozitiveKey = strings[CStr.MORE];
					helpPage--;
				}
				break;
			}
				
			case 5:
			{
				int max_val = 4;
				if ((_keyPressed & 0x8000) != 0)
				{
					if (aboutPage == max_val - 1)
						pozitiveKey = strings[CStr.MAIN_MENU];
					else
					if (aboutPage == max_val)
				        setMenu(0);
				    aboutPage++;
				}

				if ((_keyPressed & 0x4000) != 0)
				{
					if (aboutPage == 1)
				        setMenu(0);
					else if (aboutPage == max_val)
						pozitiveKey = strings[CStr.MORE];
					aboutPage--;
				}
				break;
			}

			// Key -4 or choosing no returns to the main menu; yes sets gameState 0, which ends the
			// run() loop.
			case 6:
				if((_keyPressed & 0x4000) != 0)
					setMenu(0);

				if(((_keyPressed & 0x80010) != 0) || ((_keyPressed & 0x8000) != 0))
				{
					switch(exitMenu[selectedItem])
					{
						case CStr.YES:
							gameState = 0;
                            return;
						case CStr.NO:
							setMenu(0);
							break;
					}
				}
				break;

            case 7:
				updateOptions();
				break;

			case 8:
				if ((_keyPressed & 0x80010) != 0)
				{
					// Recomputes the car from the changed setup before the race resumes.
					back.calcPhysics();
					gameState = 3;
					last_frame_time = frame_time;
				}
				updateOptions();
				break;

			case 10:
				// 0x204000 holds the bit getKeyMask gives key -4, plus a higher bit no key code
				// maps to.
				if ((_keyPressed & 0x204000) != 0)
				{
					setMenu(9);
					return;
				}

				if ((_keyPressed & 0x88010) != 0)
				{
					switch(currSubMenu[selectedItem])
					{
						// Confirming starts a new championship at track 0 with every points total
						// zeroed.
						case CStr.YES:
							currentTrack = 0;
							setMenu(1);
							lastTrack = 0;
							for (int i = 0; i < 22; i++)
								oppPoints[i] = 0;
							points = 0;
							break;
						case CStr.NO:
							setMenu(9);
							break;
					}
				}
				break;

			case 11:
				// Final screen: any confirm key ends the championship, clears points, saves and
				// frees the race data.
				if ((_keyPressed & 0x88010) != 0)
				{
					setMenu(0);
					lastTrack = -1;
					for (int j = 0; j < 22; j++)
						oppPoints[j] = 0;
					points = 0;
					RMS(true);
					pozitiveKey = strings[CStr.NEXT];
					negativeKey = "";
					back.freeGame();
				}
				break;
		}
	}
	
	/**
	 * Switches to menu screen id: resets selection and value column, sets the soft-key labels and,
	 * for some screens, the rows and value arrays, then fills values through setDefaults.
	 */
	public void setMenu(int id)
	{
		selectedItem = 0;
		menuCarX = 132 - menuCarW;
		menuState = id;
		switch(menuState)
		{

			case 0:
				negativeKey = "";
				pozitiveKey = strings[CStr.SELECT];
				// Puts the cursor back on the main menu row chosen last.
				selectedItem = prevSelected;
				break;
			case 1:
                negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.NEXT];

                // A fresh track choice starts at 4 laps with one stop on lap 3 and resets CBack's
                // event cursors.
                CBack.maxLaps = 4;
				CBack.pitStops = 1;
				CBack.pitLap1 = 3;
				CBack.currEvent = -1;
				CBack.writeCursor = -1;
				CBack.readCursor = 0;
				CBack.lastEvent = -1;

				// The track picker shows setup page 0 under the track.
				setSubMenu(0);
				break;
			case 2:
                negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.NEXT];
				break;

			case 3:
				currSubMenu = gameOptions;
				currOptions = optOptions;
				currValues = optValues;
				negativeKey = strings[CStr.BACK];
				pozitiveKey = "";
				break;

			case 4:
		        negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.MORE];
				
				helpPage = 1;
				break;

			case 5:
		        negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.MORE];
				
				aboutPage = 1;
				break;

			case 6:
        		negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.SELECT];
				break;

			case 7:
                currSubMenu = inGameMenu;
				currOptions = igmOptions;
				currValues = igmValues;
				
        		negativeKey = "";
		        pozitiveKey = strings[CStr.SELECT];
				break;
				
			case 8:
				currSubMenu = carSetup;
				currOptions = setupOptions;
				currValues = setupValues;
				break;

			case 9:
				currSubMenu = newCS;
				
        		negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.SELECT];
        		break;

			case 10:
				currSubMenu = confirmMenu;

        		negativeKey = strings[CStr.BACK];
		        pozitiveKey = strings[CStr.SELECT];
        		break;

			case 11:
				try {
						CGlobals.loadLib("/levels.lib", false);
						main_cup = Image.createImage(CGlobals.getBuffer(CLib.CUP_PNG), 0, CGlobals.getBuffer(CLib.CUP_PNG).length);
						CGlobals.closeFile(CLib.CUP_PNG);

                        // The main cup always loads; places 1 and 2, counted from 0, also load
                        // silver or bronze.
                        if (podium_place < 3) {
							switch (podium_place) {
								case 1:
									second_cup = Image.createImage(CGlobals.getBuffer(CLib.SILVER_PNG), 0, CGlobals.getBuffer(CLib.SILVER_PNG).length);
									CGlobals.closeFile(CLib.SILVER_PNG);
									break;
								case 2:
									second_cup = Image.createImage(CGlobals.getBuffer(CLib.BRONZE_PNG), 0, CGlobals.getBuffer(CLib.BRONZE_PNG).length);
									CGlobals.closeFile(CLib.BRONZE_PNG);
									break;
							}
						}
				} catch (Exception e) {}
				break;
		}

		// Runs after the lists are chosen so the new screen's values come from current settings.
		setDefaults();
	}
	
	
	/**
	 * Fills each row of currValues from the live setting it shows, in the encoding updateOptions
	 * writes back; yes/no rows hold 0 for yes. Does nothing until a screen with values is set.
	 */
	public void setDefaults()
	{
		// setup some default values
		if (currValues == null || currSubMenu == null) return;
		for (int i = 0; i < currValues.length; i++)
		{
			switch (currSubMenu[i])
			{
				case CStr.POLES:
					currValues[i] = trkPoles[currentTrack];
					break;
				case CStr.WINS:
					currValues[i] = trkWins[currentTrack];
					break;
				case CStr.TOTAL_PTS:
					currValues[i] = trkTotalPts[currentTrack];
					break;
				case CStr.PLAYED:
					currValues[i] = trkPlayed[currentTrack];
					break;
				case CStr.OPPONENTS:
					currValues[i] = CBack.hasOpponents ? 0 : 1;
					break;
				case CStr.DIFFICULTY:
					currValues[i] = CEnemy.difficulty;
					break;
				case CStr.TIRE_GRIP:
					currValues[i] = CEnemy.tireGrip;
					break;
				case CStr.CAR_FAILURE:
					currValues[i] = CBack.carFailure ? 0 : 1;
					break;
				case CStr.CAR_DAMAGE:
					currValues[i] = CBack.carDamage ? 0 : 1;
					break;
				case CStr.PIT_STOP:
					currValues[i] = CBack.pitStops;
					break;
				case CStr.PIT_STOP_LAP1:
					currValues[i] = CBack.pitLap1;
					break;
				case CStr.PIT_STOP_FUEL1:
					currValues[i] = CBack.refuel1 ? 0 : 1;
					break;
				case CStr.PIT_STOP_LAP2:
					currValues[i] = CBack.pitLap2;
					break;
				case CStr.PIT_STOP_FUEL2:
					currValues[i] = CBack.refuel2 ? 0 : 1;
					break;
				case CStr.SOUND:
					currValues[i] = soundEnabled ? 0 : 1;
					break;
				case CStr.VIBRATION:
					currValues[i] = vibraEnabled ? 0 : 1;
					break;
				case CStr.FUEL:
					currValues[i] = CBack.fuelConsumption ? 0 : 1;
					break;
				// best time
				case CStr.BEST_LAP_TIME:
					currValues[i] = trkBestTime[currentTrack];
					if (currValues[i] == -1)
						currValues[i] = 0;
					break;
			}
		}
	}
	
	public void updateInGameMenu() {}

    /**
     * Race pause flag, toggled by key -1 in updateGame and cleared by resume or by leaving for the
     * main menu.
     */
    public static boolean paused = false;
	public static long pausedStart;
	public static long pausedStop;

	/**
	 * Runs the race: key -1 toggles pause, key -4 opens the pause menu, and otherwise elapsed real
	 * time is simulated in fixed 40 ms calls of back.update().
	 */
	public void updateGame()
	{
		// pause / resume
		if ((_keyPressed & 0x8000) != 0)
		{
			paused = !paused;
            if (paused)
                pausedStart = frame_time;
            else {
                pausedStop = frame_time;
                // Shifts the race timers by the pause length, as the resume action in
                // updateOptions does.
                CBack.pitStopStart += (pausedStop - pausedStart);
                back.lapStart += (pausedStop - pausedStart);
                back.startTime += (pausedStop - pausedStart);
            }
		}
								
		// Leaving to the in-game menu adds the running race time to back.time only while
		// raceStatus is 1. Resume (CStr.RESUME in updateOptions) shifts the start times back.
		if ((_keyPressed & 0x4000) != 0)
		{	
			paused = true;
			pausedStart = frame_time;
            if (CBack.raceStatus == CBack.STARTED)
				back.time += (frame_time - back.startTime);

			gameState = 2;
			setMenu(7);
		}

		if (!paused) {
		diff_time += frame_time - last_frame_time;
		last_frame_time = frame_time;
		
		  // After a stall longer than a second only one step runs instead of catching up.
		  if (diff_time > 1000)
		      diff_time = FPS_TIME;
					
		  // A backlog of 95 ms runs two updates and carries 15 ms to the next frame.
		  while (diff_time >= FPS_TIME) {
				back.update();
			diff_time -= FPS_TIME;

		  }
		}
	}
		
	/**
	 * Draws the race view, then forces a full HUD redraw clipped to the 132x176 screen.
	 */
	public void paintGame()
	{
   		back.paint(_g);
   		_g.setClip(0,0,132, 176);
		_g.clipRect(0, 0, 132, 176);
   		paintWheel = true;
   		last_turation = 0;
   		last_damage_car = 0;
   		last_fuel = 0;
   		paintInterface();
   	}

   	/**
   	 * Draws n right-aligned in 6 px digit cells ending at x, with fontLCDR when red is nonzero,
   	 * then blanks unused cells up to digits. For 305 the digits 5, 0 and 3 land at x, x-6 and
   	 * x-12.
   	 */
   	void drawLCD(int x, int y, int n, int red, int digits)
   	{
   		int i = 0;

	   	// The do-while draws at least one digit, so 0 shows as 0.
	   	do
		{
			int m = n % 10;
			n /= 10;

			_g.setColor(0);
			_g.fillRect(x - i * 6, y, 6, 8);

			if (red == 0)
				fontLCD.drawString(_g, m, x - i * 6, y, 0);
			else fontLCDR.drawString(_g, m, x - i * 6, y, 0);
			i++;

		} while (n != 0);

		// clear the unused digits
		while (i != digits && i <= digits) {
			// Blanks cells from the first unused one until i reaches digits: 7 with digits 2
			// clears the cell at x-6.
			_g.setColor(0);
			_g.fillRect(x - i * 6, y, 6, 8);
			i++;
		}
   	}

   	/**
   	 * Formats milliseconds as minutes, two-digit seconds and two-digit hundredths joined by
   	 * colons: 83456 gives 1:23:45.
   	 */
   	public static String time2String(long time) {
		int s, m, ms;

		// The cast applies to time before dividing, so the value must fit in an int.
		s = (int) time / 1000;
		ms = (int) time % 1000;

		m = s / 60;
		s %= 60;
		ms /= 10;

		String str = "";

		str += (m + ":");
		if (s < 10)
			str += ("0" + s + ":");
		else str += (s + ":");
		if (ms < 10)
			str += ("0" + ms);
		else str += ms;

		return str;
	}

	/**
	 * Forces paintInterface to redraw the HUD image, damage display and wheel; cleared once the
	 * wheel is drawn.
	 */
	static boolean paintWheel = false;
	/**
	 * Values drawn last frame, so only changed HUD parts are repainted.
	 */
	int last_fuel, last_turation, last_damage_car, last_damage_tires, last_damage_susp;
	int wheelY = 0;

	/**
	 * Draws the race HUD over the track: damage display, lap and position counters, fuel, rev bar,
	 * race timer, a strip of opponents' positions, gear and speed.
	 */
	void paintInterface() {
		// The damage area is redrawn when forced, when the collision count changed, or when tire
		// wear has just dropped below 5120 or 12800.
		if (paintWheel || last_damage_car != back.numColls || (back.fTires < 5120 && last_damage_tires > 5120) || (back.fTires < 12800 && last_damage_tires > 12800)) {
			// culoarea masinii dupa numarul de coliziuni

			if (back.numColls > 200)
				_g.setColor(0xff0000);
			else if (back.numColls > 100)
				_g.setColor(0x00ff00);
			else _g.setColor(0xffffff);

			// Car colour by collision count, over 200 red, over 100 green, else white, then
			// overlaid by the same region of hud.
			_g.fillRect(80, 1, 47, 20);

			// roti

			if (back.fTires < 5120)
				_g.setColor(0xff0000);
			else if (back.fTires < 12800)
				_g.setColor(0x00ff00);
			else _g.setColor(0xffffff);
			// The four tire patches take the colour for wear below 5120, below 12800, or above.
			_g.fillRect(7 + 77, 1, 8, 4);
			_g.fillRect(7 + 77, 20 - 4, 8, 4);
			_g.fillRect(115, 1, 6, 4);
			_g.fillRect(115, 20 - 4, 6, 4);

			last_damage_tires = back.fTires;
			last_damage_car = back.numColls;

			_g.drawRegion(hud, 80, 1, 47, 20, 0, 80, 1, 0);
		}

		if (paintWheel)
			_g.drawImage(hud, 0, 0, 0);


		_g.setColor(0xffffff);

		// lap counters
		if (gameType != PRACTICE) {
			// After the finish laps+1 exceeds maxLaps, so the counter stops at the lap total.
			if ((back.laps + 1) <= CBack.maxLaps)
				drawLCD(23, 13, back.laps + 1, 0, 1);
			else drawLCD(23, 13, CBack.maxLaps, 0, 1);

			drawLCD(39, 13, CBack.maxLaps, 0, 1);

			// Position and field size show only in races with opponents, never in qualifying.
			if (CBack.hasOpponents && !qualify) {
				drawLCD(58, 13, back.position, 0, 2);
				drawLCD(73, 13, back.numOpps + 1, 0, 2);
			}
		}

		// Fuel carries 8 fraction bits; the shift shows whole units.
		drawLCD(46, 2, CBack.fuel >> 8, 0, 2);

		// Rev bar: line scales fRev 0..255 to 0..47 pixels, and w is the length of the unlit rest.
		int w = (255 - back.fRev) * 48 >> 8;
		int line = (back.fRev * 48) >> 8;
		// desenam turatia
		if (paintWheel || last_turation != line) {
			for (int i = last_turation / 2; i < line / 2; i++) {
				_g.setColor(turation_colors[i]);
				_g.fillRect(1 + 2 * i, 22, 1, 9);
			}
			last_turation = line;
			_g.setColor(0);
			_g.fillRect(50 - w, 22, w, 9);
		}

		int ms=0,m=0,s=0;

		// Before the start the timer stays at zeros.
		if (CBack.raceStatus != CBack.START)
		{			
			long time;

			// The time freezes at the pause start while paused, and at finishTime once the race
			// has ended or failed.
			if (paused) time = pausedStart - back.startTime;
			else if (CBack.raceStatus != CBack.OUT_OF_FUEL
				  && CBack.raceStatus != CBack.FINISHED
				  && CBack.raceStatus != CBack.TYRE_FAILURE
				  && CBack.raceStatus != CBack.HULL_FAILURE
				  && gameState == 3)
			{
				time = frame_time - back.startTime;
			} else {
				time = back.finishTime - back.startTime;
				CBack.useParticles = false;
    		}

			s = (int)time / 1000;
			ms = (int)time % 1000;

			m = s / 60;
			s %= 60;
			ms /= 10;
		}

		// cronometrul
		drawLCD(120, 23, ms % 10, 0, 1);
		drawLCD(114, 23, ms / 10, 0, 1);
		drawLCD(104, 23, s % 10, 0, 1);
		drawLCD(98, 23, s / 10, 0, 1);
		drawLCD(88, 23, m % 10, 0, 1);
		drawLCD(82, 23, m / 10, 0, 1);

		// position on the map
		_g.setColor(0xffffff);
		_g.fillRect(0, 32, 132, 2);

		_g.setColor(0x00ff00);

		for (int i = 0; i < back.enemy.length; i++)
		{
			if (back.enemy[i].resigned)
				continue;
            // Opponent offset from the player, scaled so a full lap spans 66 pixels, around the
            // player's dot at x 66.
            int pos = ((back.enemy[i].delta >> 8) * 132/2 / back.circuitLength);
			_g.fillRect(66 + pos, 32, 2, 2);
        }

		_g.setColor(0xff0000);
		_g.fillRect(66, 32, 2, 2);

		// The wheel is drawn only on a forced redraw, then the flag clears.
		if (paintWheel) {
			_g.drawImage(wheel, 0, wheelY, 0);
			paintWheel = !paintWheel;
		}

		// gear
		drawLCD(52, wheelY + 5, back.car_gear + 1, 1, 1);
		// speedometer
		drawLCD(72, wheelY + 5, back.f_car_vz * 334 >> 8, 0, 3);
	}

	long lasttime = 0;
	boolean draw = false;

	/**
	 * Draws the splash and, once loading is done, blinks the start prompt every 500 ms.
	 */
	public void paintIntro() {
		if (splash != null)
			_g.drawImage(splash, 0, 0, 0);
		if(gameLoaded) // terminat de incarcat
		{
			if (frame_time - lasttime > 500) {
				draw = !draw;
				lasttime = frame_time;
			}


			if(draw)
			{

				fontb.drawString(_g, strings[CStr.PRESS5], 66, 56, CFont.CFONT_CENTER);
				fontb.drawString(_g, strings[CStr.PRESS51], 66, 71, CFont.CFONT_CENTER);

			}

		}
	}

	public void paintSounds() {
		_g.setColor(0xffffff);
		_g.fillRect(0, 0, 132, 164);
		fontdb.drawString(_g, strings[CStr.ENABLE_SOUNDS_INTRO], 66, 88, CFont.CFONT_CENTER);
		_g.setColor(0x3b6e);
		_g.fillRect(0, 159, 132, 17);
		drawCommands(strings[CStr.YES], strings[CStr.NO]);

	}

	int helpPage = 1;
	int aboutPage = 1;

	/**
	 * Draws the screen for menuState only when drawScreen is set, so an unchanged screen costs no
	 * drawing.
	 */
	public void paintMenu() {
		if (!drawScreen)
			return;

		drawScreen = false;

		// sterge butoanele
		_g.setColor(0x3b6e);
		_g.fillRect(0, 159, 132, 17);

		fontb.drawString(_g, pozitiveKey, 2, 174, CFont.CFONT_BOTTOM);
		fontb.drawString(_g, negativeKey, 130, 174, CFont.CFONT_BOTTOM | CFont.CFONT_RIGHT);

		// logo
		_g.fillRect(0, 0, 132, logoHeight);
		_g.drawImage(logo, 0, 0, 0);
		switch (menuState) {
			// Sets the main menu rows during paint, which updateMenu then uses for the selection,
			// and clears the option lists so setDefaults does nothing.
			case 0:
			{
				// menu items
				currSubMenu = mainMenu;

				currOptions = null;
				currValues = null;
				CFont.latin_in_use2 = false;
				CFont.latin_in_use = false;


				_g.setColor(0xffffff);
				_g.fillRect(0, logoHeight, menuCarX, 159 - logoHeight);
				fontdb.drawString(_g, strings[CStr.MAIN_MENU], menuCarX, logoHeight + 3, CFont.CFONT_RIGHT);
				// draw the menu and the selection rectangle
				int menuStartY = logoHeight + 20;

				// Rows are 11 px apart, right-aligned against the value column; the select image
				// goes left of the chosen row.
				for (int i = 0; i < mainMenu.length; i++)
                    fontmic.drawString(_g, strings[mainMenu[i]], menuCarX - 2, menuStartY + i * 11, CFont.CFONT_RIGHT);

				// draw selection image
				_g.drawImage(imgSelect, menuCarX - 1 - imgSelectWidth, menuStartY + selectedItem * 11 - 2, 0);

				_g.setColor(0xb9e0);
				_g.fillRect(menuCarX, logoHeight, 132 - menuCarX, 159 - logoHeight);
				_g.setColor(0x3b6e);
				_g.drawLine(menuCarX, logoHeight, menuCarX, 159);
				break;
			}

			case 1: // optiuni partea de sus + slider track
			{
				_g.setColor(0xb9e0);
				// Panel height fits the title, the tallest outline and the track name.
				int height = 11 + MAX_BUFFER_HEIGHT + 1 + 10 + 2 + 10;
				_g.fillRect(0, logoHeight, 132, height);
				// titlul
				if (gameType != CHAMPIONSHIP)
				fontdb.drawString(_g, strings[CStr.SELECT_TRACK], 66, logoHeight + 1, CFont.CFONT_CENTER);
				else fontdb.drawString(_g, strings[CStr.CURRENT_TRACK], 66, logoHeight + 1, CFont.CFONT_CENTER);

				_g.setColor(0x3b6e);
				int lineY = logoHeight + 1 + 10;
				_g.drawLine(0, lineY, 132, lineY);

				_g.setColor(0xffffff);

				// Centres the outline at x 66 and within the MAX_BUFFER_HEIGHT band.
				for (int i = 0; i < coord_x[currentTrack].length - 1; i++)
					_g.drawLine(66 - (max_w[currentTrack] >> 1) + coord_x[currentTrack][i], lineY + (MAX_BUFFER_HEIGHT - max_h[currentTrack]) / 2 + coord_y[currentTrack][i] + 5 , 66 - (max_w[currentTrack] >> 1) + coord_x[currentTrack][i + 1], lineY + (MAX_BUFFER_HEIGHT - max_h[currentTrack]) / 2 + coord_y[currentTrack][i + 1] + 5);

				lineY += MAX_BUFFER_HEIGHT + 10;

				// animated arrows for the track choice
                if (gameType != CHAMPIONSHIP) {
					int arrowY = lineY - (MAX_BUFFER_HEIGHT + 10)/ 2;
					_g.setColor(0x3b6e);

					// shift moves one pixel every third frame and wraps from 6 to 0, so the arrows
					// creep outward.
					if (step == arrow_rate) {
						step = 0;
						shift++;
					}

					if (shift == ARROW_SIZE + 1)
						shift = 0;

					// Each arrow is 6 vertical lines shrinking from half-height 5 to 0; an arrow
					// shows only where another track lies that way.
					for (int i = 0; i <= ARROW_SIZE; i++) {
						// length of the side
						int hh = ARROW_SIZE - i;

						if (currentTrack > 0)
							_g.drawLine(ARROW_LEFT - i - shift + 7, arrowY - hh, ARROW_LEFT - i - shift + 7, arrowY + hh);

						if (currentTrack < trackNames.length - 1)
							_g.drawLine(ARROW_RIGHT + i + shift - 7, arrowY - hh, ARROW_RIGHT + i + shift - 7, arrowY + hh);
					}
				}

				lineY += 11;

				fontdb.drawString(_g, strings[trackNames[currentTrack]], 66, lineY - 1, CFont.CFONT_BOTTOM | CFont.CFONT_CENTER);
				_g.setColor(0);

				_g.drawLine(0, lineY, 132, lineY);

                // Shows up to 5 rows of page 0 under the track, without the selection image.
                drawOptions(lineY, 5, false);
                break;
			}

			case 2:
			{
				_g.setColor(0xffffff);
				_g.fillRect(0, logoHeight, 132, 176 - logoHeight - 17);

				_g.setColor(0xb9e0);
				// Setup pages show 7 rows at a time with the selection image.
				int lineY = drawTitle(subMenus[subMenu]);
				drawOptions(lineY, 7, true);
				break;
			}

			case 3:
			{
				int lineY = drawTitle(CStr.OPTIONS);
				drawOptions(lineY, -1, true);
				break;
			}

			case 4:
			{
				int lineY = drawTitle(CStr.HELP);

				switch(helpPage)
				{
				case 1:
					// Help text wraps within 126 px at the listed break characters, 10 px per
					// line.
					fontdb.drawText(_g, strings[CStr.HELP1], 3, lineY + 15, 126, 10, " .,;!?", '|', 0);
					break;
				case 2:
					fontdb.drawText(_g, strings[CStr.HELP2], 3, lineY + 15, 126, 10, " .,;!?", '|', 0);
					break;
				case 3:
					fontdb.drawText(_g, strings[CStr.HELP3], 3, lineY + 15, 126, 10, " .,;!?", '|', 0);
					break;
				case 4:
					fontdb.drawText(_g, strings[CStr.HELP4], 3, lineY + 15, 126, 10, " .,;!?", '|', 0);
					break;
				case 5:
					fontdb.drawText(_g, strings[CStr.HELP5], 3, lineY + 15, 126, 10, " .,;!?", '|', 0);
					break;
				}
				break;
			}

			case 5:
			{
				int lineY = drawTitle(CStr.ABOUT);

				switch(aboutPage)
				{
				case 1:
                    fontdb.drawText(_g, aboutText, 66, lineY + 5, 124, 10, " .!@", '|', CFont.CFONT_CENTER);
					break;
				case 2:
					fontdb.drawText(_g, strings[CStr.COPYRIGHT], 66, lineY + 5, 132, 10, " .!@", '|', CFont.CFONT_CENTER);
					break;
				case 3:
					fontdb.drawText(_g, strings[CStr.COPYRIGHT1], 1320, lineY + 5, 132, 10, " .!@", '|', CFont.CFONT_CENTER);
					fontdb.drawText(_g, strings[CStr.COPYRIGHT1], 66, lineY + 5, 132, 10, " .!@", '|', CFont.CFONT_CENTER);
					break;
				case 4:
					fontdb.drawText(_g, strings[CStr.COPYRIGHT2], 66, lineY + 5, 132, 10, " .!@", '|', CFont.CFONT_CENTER);
					break;
				}
				break;
			}

			case 6:
			{
				// The wrapped exit message sets after_drawText_y, and the yes/no rows start 20 px
				// below it.
				currSubMenu = exitMenu;

				_g.setColor(0x3b6e);
				_g.fillRect(0, 0, 132, logoHeight);
				// logo
				_g.drawImage(logo, 0, 0, 0);
				_g.setColor(0xffffff);
				_g.fillRect(0, logoHeight, menuCarX, 159 - logoHeight);
				fontdb.drawText(_g, strings[CStr.EXIT_MESSAGE], menuCarX - 2, logoHeight + 3, menuCarX - 7, (fontdb.LETTER_A_HEIGHT + 4), " ", '|', CFont.CFONT_RIGHT);

				// draw the menu and the selection rectangle
				int menuStartY = fontdb.after_drawText_y + 20;

				for (int i = 0; i < exitMenu.length; i++)
									fontmic.drawString(_g, strings[exitMenu[i]], menuCarX - 2, menuStartY + i * 11, CFont.CFONT_RIGHT);

				// draw selection image
				_g.drawImage(imgSelect, menuCarX - 1 - imgSelectWidth, menuStartY + selectedItem * 11 - 2, 0);
				_g.setColor(0xb9e0);
				_g.fillRect(menuCarX, logoHeight, 132 - menuCarX, 159 - logoHeight);
				_g.setColor(0x3b6e);
				_g.drawLine(menuCarX, logoHeight, menuCarX, 159);
				break;
			}

            case 7:
			{
				int lineY = drawTitle(CStr.PAUSE);
				drawOptions(lineY, -1, true);
				break;
			}

			case 8:
			{
				int lineY = drawTitle(CStr.CAR_SETUP);
				drawOptions(lineY, -1, true);
				break;
			}

			case 9:
			{
				int lineY = drawTitle(CStr.CHAMPIONSHIP);
				drawOptions(lineY, -1, true);
				break;
			}

			case 10:
			{
				int lineY = drawTitle(CStr.CONFIRME_MESSAGE);
				drawOptions(lineY, -1, true);
				break;
			}

            case 11:
				_g.setColor(0xb9e0);
				_g.fillRect(0, logoHeight, 132, 159 - logoHeight);
				_g.drawImage(logo, 0, 0, 0);
				// Final screen: the main cup always; places 1 and 2 cover part of it and draw the
				// silver or bronze cup.
				_g.drawImage(main_cup, 66 - main_cup.getWidth()/2, 58, 0);

				fontdb.drawString(_g, strings[CStr.CONGRATS], 66, 132, CFont.CFONT_CENTER);

                if(podium_place != 0) {
					_g.setColor(0xb9e0);
					_g.fillRect(66 - main_cup.getWidth() / 2 + 17, 58, 17 + 5, 37);

                    switch (podium_place) {
                        case 1:
                            _g.drawImage(second_cup, 66 - main_cup.getWidth()/2 + 17, 58, 0);
                            fontmic.drawString(_g, strings[CStr.SILVER_CUP].toUpperCase(), 66, 142, CFont.CFONT_CENTER);
                            return;
                        case 2:
                            _g.drawImage(second_cup, 66 - main_cup.getWidth()/2 + 17, 58, 0);
                            fontmic.drawString(_g, strings[CStr.BRONZE_CUP].toUpperCase(), 66, 142, CFont.CFONT_CENTER);
                            return;
                        default:
                            // Places after third show the 1-based place number with the place
                            // text.
                            fontmic.drawString(_g, (podium_place +1) + strings[CStr.PLACE].toUpperCase(), 66, 142, CFont.CFONT_CENTER);
                            return;
                    }
				}
				fontmic.drawString(_g, strings[CStr.GOLD_CUP].toUpperCase(), 66, 142, CFont.CFONT_CENTER);
				break;
		}
	}

    /**
     * Draws 7 rows of the championship standings from resScroll with rank, name and points; -1 is
     * the player.
     */
    void paintPodium() {
    	// titlu
    		_g.setColor(0x3b6e);
    		_g.fillRect(0, 159, 132, 17);
    		_g.fillRect(0, 0, 132, logoHeight);
    		_g.drawImage(logo, 0, 0, 0);
    		drawCommands(strings[CStr.NEXT], strings[CStr.MENU]);

    	int y = drawTitle(CStr.PODIUM);
       y += 15;

       // sageti pt scroll
    	int arrowX = 117;
        // Arrows show when more rows lie above or below the window.
        for (int i = 0; i <= ARROW_SIZE; i++) {
            if (resScroll > 0)
				_g.drawLine(arrowX + i, y - i - 3, arrowX + ARROW_SIZE * 2 - i, y - i - 3);

			if (resScroll + 7 < 23)
				_g.drawLine(arrowX + i, y + 7 * 11 + i + 2, arrowX + ARROW_SIZE * 2 - i, y + 7 * 11 + i + 2);
        }

    	for (int i = 0; i < 7; i++) {
           int idx = podium[i + resScroll];
           String nume;

           String pct;
            
           if (idx == -1){
           		nume = playerName;
           		pct = "" + points;
           	} else {
           	    nume = strings[CStr.PILOT1 + idx];

           		pct  = "" + oppPoints[idx];
           	}


           fontb.drawString(_g, "" + (i+1+resScroll) + ".", 3, y, 0);
           fontb.drawString(_g, nume, 21, y, 0);
           fontb.drawString(_g, "" + pct, 123 + 7, y, CFont.CFONT_RIGHT);

           y += 11;
       }

   }

    /**
     * Podium input: scroll the 23 rows, key -4 to the main menu, or key 20, key -1 or digit 5 to
     * the next track's setup, ending on the final screen after track 16.
     */
    void updatePodium() 
	{
		if (((_keyPressed & 0x402) != 0) && resScroll > 0)
			resScroll--;

		if (((_keyPressed & 0x880) != 0) && (resScroll + 7 < 23))
			resScroll++;

		if ((_keyPressed & 0x204000) != 0) {
			setMenu(0);
			gameState = 2;
			selectedItem = 0;
			return;
		}

		if ((_keyPressed & 0x88010) != 0) {
           if (currentTrack + 1 < 17) {
           	gameState = 2;
           	subMenus = subMenusCS;
			currentTrack++;
			setMenu(1);
		} else {
			setMenu(11);
			gameState = 2;
		}
       }
    }

    /**
     * Clears the content area, draws the title bar and returns the y of the line under it,
     * logoHeight + 11, where content starts.
     */
    int drawTitle(int string)
    {
    	_g.setColor(0xffffff);
		_g.fillRect(0, logoHeight, 132, 176 - logoHeight - 17);
		_g.setColor(0xb9e0);
		_g.fillRect(0, logoHeight, 132, 11);
		fontdb.drawString(_g, strings[string], 66, logoHeight + 1, CFont.CFONT_CENTER);
		_g.setColor(0x3b6e);
		int lineY = logoHeight + 1 + 10;
		_g.drawLine(0, lineY, 132, lineY);
		return lineY;
	}

    /**
     * Draws the rows of currSubMenu with their values in a window of rounds rows that scrolls to
     * keep the selection visible, or every row when rounds is -1; select adds the selection image.
     */
    void drawOptions(int offsetY, int rounds, boolean select) {

    	// fundal
    	int lineY = offsetY;
    	// The panel runs from offsetY down to the 17 px command bar.
    	int height = 176 - lineY - 17;
    	_g.setColor(0xffffff);
		_g.fillRect(0, lineY + 1, menuCarX - 1, height - 1);

		_g.setColor(0xb9e0);
		_g.fillRect(menuCarX - 1, lineY + 1, 132 - menuCarX + 1, height - 1);
		
		_g.setColor(0x3b6e);
		_g.drawLine(menuCarX - 2, lineY, menuCarX - 2, lineY + height);


		lineY += 5;

    	int elem = currSubMenu.length;
		int start = 0;

		// With rounds 7 and row 9 selected, start is 3 and rows 3..9 show.
		if (rounds != -1 && selectedItem >= rounds)
			start = selectedItem - rounds + 1;

		int stop = start + rounds; 

		if (rounds == -1 || stop > currSubMenu.length)
			stop = currSubMenu.length;

		// the second pit stop lines are hidden when not used
		if(menuState == 2 && subMenus[subMenu] == CStr.STRATEGY)
			if (CBack.pitStops == 1) {
    			// One stop hides the last 2 strategy rows, none hides the last 4.
    			stop = currSubMenu.length - 2;
    			elem = currSubMenu.length - 2;
            } else if (CBack.pitStops == 0) {
    			stop = currSubMenu.length - 4;
    			elem = currSubMenu.length - 4;
			}

		// scroll indicators
		_g.setColor(0x3b6e);

		// Triangles mark rows hidden above and below the window.
		if (start != 0)
			_g.fillTriangle(3, lineY, 0, lineY + 6, 6, lineY + 6);

		if (stop != elem)
			_g.fillTriangle(3, lineY + rounds * 11 - 5, 0, lineY + rounds * 11 - 6 - 5, 6, lineY + rounds * 11 - 6 - 5);

		for (int i = start; i < stop; i++) {

		fontmic.drawString(_g, strings[currSubMenu[i]], menuCarX - 4, lineY, CFont.CFONT_RIGHT);
		if (currOptions != null && currValues != null)
		{
			  switch (currOptions[i][0])
			  {
			    case -2:
					int width = menuCarW - 4;
					// Bar width scales 0..255 onto the column: with menuCarW 49, 125 gives 21 px
					// and 255 gives 44.
					int ratio = currValues[i] * width >> 8;
					_g.setColor(0x3b6e);
					_g.fillRect(menuCarX, lineY - 1 - 2, ratio, 9);
					_g.setColor(0xffffff);
					break;

				// -1 marks a numeric row; best lap time is shown as m:ss:cc.
				case -1:
					if (menuState != 1 && selectedItem == i) {
						if (currSubMenu[i] == CStr.BEST_LAP_TIME)
				 	    fontmic.drawString(_g, "" + time2String(currValues[i]) + "", menuCarX + 2, lineY, 0);
						else
				 	    fontmic.drawString(_g, "" + currValues[i] + "", menuCarX + 2, lineY, 0);
					  }
						else
						{
						if (currSubMenu[i] == CStr.BEST_LAP_TIME)
						fontmic.drawString(_g, "" + time2String(currValues[i]), menuCarX + 2, lineY, 0);
						else fontmic.drawString(_g, "" + currValues[i], menuCarX + 2, lineY, 0);
						}

					break;

			    // On the name row the editor is drawn while editing and drawScreen stays set so it
			    // repaints next frame; other rows show their option string.
			    case CStr.EMPTY:
					if(currSubMenu[i] == CStr.PLAYER_NAME)
					{
					  if (editName) {
						name.drawName(_g, menuCarX, lineY, fontmic, 0);
						drawScreen = true;
					  }
						else fontmic.drawString(_g, playerName, menuCarX, lineY, 0);
					} else
						fontmic.drawString(_g, strings[currOptions[i][currValues[i]]], menuCarX, lineY, 0);
                    break;

			    // Per-track rows offset the first track's string by currentTrack.
			    case CStr.LAPS1:
					// the name
			    	fontmic.drawString(_g, strings[CStr.LAPS1 + currentTrack], menuCarX, lineY, 0);
					break;

                case CStr.LENGTH1:
					 // locatia circuitului
				    fontmic.drawString(_g, strings[CStr.LENGTH1 + currentTrack], menuCarX, lineY, 0);
					break;

				default:
					if (menuState != 1 && selectedItem == i)
					fontmic.drawString(_g, "" + strings[currOptions[i][currValues[i]]] + "", menuCarX, lineY, 0);
					else
					 fontmic.drawString(_g, strings[currOptions[i][currValues[i]]], menuCarX, lineY, 0);
		      }
		}

		lineY += 11;

		}

		// The selection image sits 2 px above the selected row, relative to the window start.
		int selectY = offsetY + 5 + (selectedItem - start) * 11 - 2;

        if (select) _g.drawImage(imgSelect, menuCarX - 1 - imgSelectWidth, selectY, 0);
	}
	
	/**
	 * Shows setup page newSubMenu of subMenus: resets selection and column, picks rows, options
	 * and values for that page kind, and fills values from current settings.
	 */
	public void setSubMenu(int newSubMenu)
	{
		selectedItem = 0;
		// Only the strategy page moves the value column 20 px right.
		menuCarX = 132 - menuCarW;
		currSubMenu = null;
		currOptions = null;
		currValues = null;

		// The championship has its own difficulty rows and practice its own strategy rows.
		switch(subMenus[newSubMenu])
		{
			case CStr.DIFFICULTY:
				if(gameType == CHAMPIONSHIP){
					currSubMenu = gpDifficultyCS;
					currOptions = diffOptionsCS;
					currValues = diffValuesCS;
				} else {
					currSubMenu = gpDifficulty;
					currOptions = diffOptions;
					currValues = diffValues;
				}
				break;
			case CStr.HISTORY:
				currSubMenu = gpHistory;
				currOptions = historyOptions;
				currValues = historyValues;
				break;
			case CStr.CAR_SETUP:
				currSubMenu = carSetup;
				currOptions = setupOptions;
				currValues = setupValues;
				break;
			case CStr.STRATEGY:
				menuCarX += 20;
				if (gameType != PRACTICE) {
					currSubMenu = gpStrategy;
					currOptions = strategyOptions;
					currValues = strategyValues;
				} else {
					currSubMenu = gpStrategyP;
					currOptions = strategyOptionsP;
					currValues = strategyValuesP;
				}

				break;
		}
		setDefaults();
		subMenu = newSubMenu;
	}

	public static int _loadingBarPercent = 0;

	public void paintLoading()
	{
		_g.setColor(0xffffff);
		_g.fillRect(0, 0, 132, 176);
		
		_g.setColor(0x3b6e);
        // The bar fills 98 px over loading steps 0..5.
        _g.fillRect(17, 132, 98 * loadingStep / 5, 5);

        _g.setColor(0);
        _g.drawRect(17, 132, 98, 5);

        fontdb.drawString(_g, strings[CStr.LOADING] + "...", 66, 142, CFont.CFONT_CENTER);

		if (qualify)
		fontdb.drawString(_g, strings[CStr.QUALIFICATIONS], 66, 102, CFont.CFONT_CENTER);

	    fontdb.drawString(_g, strings[trackNames[currentTrack]], 66, 114, CFont.CFONT_CENTER);

        }

    /**
     * First row of the 7-row window on the results and podium screens, 0..16.
     */
    static int resScroll = 0;

	public static final int ANCHOR_LEFT 	= 0;
	public static final int ANCHOR_CENTER 	= 0;
	public static final int ANCHOR_RIGHT 	= 0;

	/**
	 * Draws 7 result rows from resScroll: place, name, and time or the retired text for -1.
	 */
	void paintGeneratedResults() {

		int offset = 35;

		int arrowX = 117;
		for (int i = 0; i <= ARROW_SIZE; i++) {
			if (resScroll > 0)
				_g.drawLine(arrowX + i, logoHeight + offset - i - 4, arrowX + ARROW_SIZE * 2 - i, logoHeight + offset - i - 4);

			if (resScroll + 7 < 23)
				_g.drawLine(arrowX + i, logoHeight + offset + 7 * 11 + i + 2, arrowX + ARROW_SIZE * 2 - i, logoHeight + offset + 7 * 11 + i + 2);
		}

		for (int i = 0; i < 7; i++) {
			int j = i + resScroll;
			fontdb.drawString(_g, "" + (j + 1) + ".", 3, logoHeight + offset + i * 11, 0);
			int idx = chart[j];

			String name;
			if (idx == -1) {
				name = playerName;
			} else {
				name = strings[CStr.PILOT1 + idx];
			}

			fontdb.drawString(_g, name, 21, logoHeight + offset + i * 11, 0);
			if (times[j] != -1)
				fontdb.drawString(_g, time2String(times[j]), 123 + 6, logoHeight + offset + i * 11, CFont.CFONT_RIGHT);
			else fontdb.drawString(_g, strings[CStr.RESIGNED], 123 + 6, logoHeight + offset + i * 11, CFont.CFONT_RIGHT);

		}

	}

	/**
	 * Race result screen, skipped after qualifying; with opponents it lists the simulated order,
	 * otherwise the player's time or out of fuel.
	 */
	void paintResults()
	{
		if (!resultsUpdated) return;

		if (!qualify) {

		_g.setColor(0x3b6e);
		_g.fillRect(0, 0, 132, logoHeight);
		_g.drawImage(logo, 0, 0, 0);


		_g.fillRect(0, 159, 132, 17);
		if (gameType == CHAMPIONSHIP)
		drawCommands(strings[CStr.PODIUM], "");
		else drawCommands(strings[CStr.MAIN_MENU], "");

		int y = drawTitle(CStr.RESULTS);

	    _g.setColor(0);

	    timp_fictiv = back.time - 5 * 1000;

	    fontdb.drawString(_g, strings[trackNames[currentTrack]], 66, y + 2, CFont.CFONT_CENTER);

		if (CBack.hasOpponents) paintGeneratedResults();
		else
		    if(CBack.fuel < 0)
                fontb.drawString(_g, strings[CStr.OUT_OF_FUEL], 10, 60 + 13, 0);
            else
                _g.drawString(strings[CStr.TIME] + " = " + time2String(back.time), 66, 60 + 13, Graphics.TOP | Graphics.HCENTER);
		}
	}

	
	public static void stringDraw(Graphics gg, String str, int posX, int posY, int anchor)
	{
		gg.drawString(str, posX, posY, anchor);
	}

	// input
	public static int _ignoreKeysFrames = 0;
	/**
	 * Action bits for this frame, set by updateKeys from the bits of getKeyMask.
	 */
	public static int _keyPressed = 0;
	public static int _keyReleased = 0;
	/**
	 * Bits of keys held now, kept by keyPressed and keyReleased on the event thread.
	 */
	public static int _keyCurrent = 0;

	/**
	 * Held bits as of the previous updateKeys call.
	 */
	public static int _key = 0;
	public static int tempKeyCode = 0;

    /**
     * Drops held and pending bits, so nothing acts until a key is pressed again.
     */
    public void clearKeys()
    {
            _key = 0;
            _keyCurrent = 0;
            _keyPressed = 0;
    }

    /**
     * Makes the next frames clear key state instead of reading keys.
     */
    public void ignoreKeys(int frames)
    {
    	_ignoreKeysFrames = frames;
    }

	/**
	 * Runs once per frame before the state update, so every handler sees the same bits.
	 */
	public void updateKeys()
	{
		if(_ignoreKeysFrames > 0)
		{
		    clearKeys();
			_ignoreKeysFrames--;
			return;
		}

    	 // _keyPressed ends holding bits held at the previous update but released now, so an
    	 // action fires once, on the frame after its key is let go.
    	 _keyPressed = ~_key & _keyCurrent;
    	 _keyPressed = _key & ~_keyCurrent;
         _key = _keyCurrent;
	}

	protected void keyPressed(int keyCode) 
	{
        // Key code -11 is ignored.
        if(keyCode == -11) return;
        _keyCurrent = (int)(_keyCurrent | getKeyMask(keyCode));
        
		// Any key press makes the menu screens redraw.
		drawScreen = true;
	}

	protected void keyReleased(int keyCode) 
	{
        _keyCurrent = (int)(_keyCurrent & (~getKeyMask(keyCode)));
	}
		
	/**
	 * Maps key codes to action bits, with 0 for unknown keys. Negative codes are device-specific
	 * keys. Action masks elsewhere combine bits, so 0x8010 accepts key -1 or digit 5.
	 */
	private long getKeyMask(int keyCode)
	{
		switch(keyCode)
		{
			case -62:
				return 0x2000;
			case -61:
				return 0x1000;
			case -60:
				return 0x800;
			case -59:
				return 0x400;
			case -4:
				return 0x4000;
			case -1:
				return 0x8000;
			case 20:
				return 0x80000;
			case KEY_POUND:
				return 0x20000;
			case KEY_STAR:
				return 0x10000;
			case KEY_NUM0:
				return 0x200;
			case KEY_NUM1:
				return 0x1;
			case KEY_NUM2:
				return 0x2;
			case KEY_NUM3:
				return 0x4;
			case KEY_NUM4:
				return 0x8;
			case KEY_NUM5:
				return 0x10;
			case KEY_NUM6:
				return 0x20;
			case KEY_NUM7:
				return 0x40;
			case KEY_NUM8:
				return 0x80;
			case KEY_NUM9:
				return 0x100;
		}

		return 0x0000;
	}

	/**
	 * Hiding the canvas pauses the game and showing it resumes.
	 */
	protected void showNotify()
	{
	   resume();
	}

	protected void hideNotify() {
		pause();
	}

	/**
	 * Stops run() from updating, moves a race in progress to the pause menu, and stops sound.
	 */
	public void pause() {
		_bIsPaused = true;

        if (gameState == 3) {
            // Records the pause start only for a running race not already paused, so the timers
            // can be shifted later.
            if ((CBack.raceStatus == CBack.STARTED && !paused))
                pausedStart = frame_time;

			gameState = 2;
			setMenu(7);
		}

		if (sound != null)
        	sound.stopAllSound();
	}

	/**
	 * Restarts updates and forces a redraw; keys are cleared so the key that woke the canvas does
	 * not act.
	 */
	public void resume() {
		_bIsPaused = false;
		_bWasHidden = true;

		drawScreen = true;

		// sar peste urmatorul update
		clearKeys();
	}

	private StringBuffer resources = null;
	public static boolean drawScreen;
	public static int maxLaps;

	/**
	 * Reads a resource as text, one char per read from a default-encoding reader, into resources;
	 * errors are printed.
	 */
	void loadResourceFile(String filename)
	{
		InputStream is = null;
        InputStreamReader isr = null;

        try
        {
			is = getClass().getResourceAsStream(filename);

			if(is == null)
				throw new Exception("File Does Not Exist("+filename+")");

			isr = new InputStreamReader(is);
			resources = new StringBuffer();
			int ch;
			while((ch = isr.read()) > -1)
				resources.append((char) ch);

			if(isr != null)
				isr.close();
		}

		catch(Exception ex)
		{
			System.err.println(" eroare in loadResources\n"+ex.toString());
		}
	}

	public void initGame()
	{
		DBG("Init game ended ok");
	}

	/**
	 * Reports whether the "Rally" store exists by opening it without creating it; a failed open
	 * counts as no saved data.
	 */
	static final boolean hasRMS() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("Rally", false); //false - don't create new one
			System.err.println("hasRMS recSize: " + rs.getSize());
		} catch (Exception e) {
			System.err.println("hasRMS ERROR: failed writing/loading RMS " + e);
			return false;
		}
		try {
			if (rs != null) {
				rs.closeRecordStore();
				rs = null;
			}
		} catch (Exception e) {
			System.err.println("ERROR: failed closing RMS");
		}
		return true;
	}
	
	/**
	 * Saves or loads all persistent state as one record of the "Rally" store, creating the store
	 * if needed. Returns false when opening, writing or reading fails; the store is closed in
	 * every case.
	 */
	final boolean RMS(boolean save) {
		RecordStore rs = null;
        System.out.println("RMS " + save);
        try {
			rs = RecordStore.openRecordStore("Rally", true);

			System.err.println("recSize: " + rs.getSize());
			// The store holds one record: saving replaces the first record found, loading reads
			// it.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

            // Layout: 4 setup bytes, lastTrack, points, 6 option bytes, 22 opponent points, 17
            // blocks of wins, poles, total points, played and a 4-byte best time, then name length
            // and chars, lap count and vibration; 173 bytes plus the name.
            if (save) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// write car setup
				baos.write(back.fWings);
				baos.write(back.fSuspension);
				baos.write(back.fAcceleration);
				baos.write(back.fBrakes);
				// ByteArrayOutputStream.write keeps only the low 8 bits, so each one-byte field
				// must fit 0..255; lastTrack -1 is stored as 255.
				baos.write(lastTrack);
				baos.write(points);

				// Flags are stored as 0 for true, matching the menu encoding.
				baos.write(CBack.hasOpponents ? 0:1);
				baos.write(CEnemy.difficulty);
				baos.write(CEnemy.tireGrip);
				baos.write(CBack.fuelConsumption ? 0:1);
				baos.write(CBack.carDamage ? 0:1);
				baos.write(CBack.carFailure ? 0 : 1);
				
				for (int j = 0; j < 22; j++)
					baos.write(oppPoints[j]);

				for (int j = 0; j < 17; j++) {
					baos.write(trkWins[j]);
					baos.write(trkPoles[j]);
					baos.write(trkTotalPts[j]);
					baos.write(trkPlayed[j]);
					// Best time written low byte first in four bytes, so -1 survives.
					baos.write(trkBestTime[j]);
					baos.write(trkBestTime[j] >> 8);
					baos.write(trkBestTime[j] >> 16);
					baos.write(trkBestTime[j] >> 24);
				}

				baos.write(playerName.length());
				for (int j = 0; j < playerName.length(); j++)
					baos.write(playerName.charAt(j));

				// During qualifying CBack.maxLaps is 2, so the race lap count kept in maxLaps is
				// stored instead.
				if (CBack.maxLaps >= 4)
					baos.write(CBack.maxLaps);
                else baos.write(maxLaps);
				baos.write(vibraEnabled ? 0 : 1);

				// now writes the data
				try {
					byte[] record = baos.toByteArray();

					if (re.hasNextElement()) {
					   DBG("record length  " + record.length);
					   int recID = re.nextRecordId();
					   rs.setRecord(recID, record, 0, record.length);
					} else
					   rs.addRecord(record, 0, record.length);

				} catch (Exception ex) {
					System.err.println("ERROR: could not save record " + ex.getMessage());
					return false;
				}
			} else
			{
				try {
				   // Reads the first record, field by field in the order save wrote them.
				   int recID = re.nextRecordId();
				   byte[] record = rs.getRecord(recID);

				   ByteArrayInputStream bais = new ByteArrayInputStream(record);

				   back.fWings = CGlobals.readUnsignedByte(bais);
				   back.fSuspension = CGlobals.readUnsignedByte(bais);
				   back.fAcceleration = CGlobals.readUnsignedByte(bais);
				   back.fBrakes = CGlobals.readUnsignedByte(bais);
				   // lastTrack is read with readByte, its neighbours with readUnsignedByte.
				   lastTrack = CGlobals.readByte(bais);
				   points = CGlobals.readUnsignedByte(bais);

				   CBack.hasOpponents = CGlobals.readUnsignedByte(bais) == 0;
				   CEnemy.difficulty = (byte)CGlobals.readUnsignedByte(bais);
				   CEnemy.tireGrip = (byte)CGlobals.readUnsignedByte(bais);
				   CBack.fuelConsumption = CGlobals.readUnsignedByte(bais) == 0;
				   CBack.carDamage= CGlobals.readUnsignedByte(bais) == 0;
				   CBack.carFailure = CGlobals.readUnsignedByte(bais) == 0;

				   for (int j = 0; j < 22; j++)
					   oppPoints[j] = CGlobals.readUnsignedByte(bais);

				   for (int j = 0; j < 17; j++) {
					   trkWins[j] = CGlobals.readUnsignedByte(bais);
					   trkPoles[j] = CGlobals.readUnsignedByte(bais);
					   trkTotalPts[j] = CGlobals.readUnsignedByte(bais);
					   trkPlayed[j] = CGlobals.readUnsignedByte(bais);
					   trkBestTime[j] = CGlobals.readInt(bais);
			       }

                   int len = CGlobals.readUnsignedByte(bais);

				   playerName = "";
				   for (int j = 0; j < len; j++)
					   playerName += (char)CGlobals.readByte(bais);

				   CBack.maxLaps = CGlobals.readUnsignedByte(bais);
				   vibraEnabled = CGlobals.readUnsignedByte(bais) == 0;
			   } catch (InvalidRecordIDException ire) {
					System.err.println("ERROR: failed to find the record");
					// A missing record returns false with the defaults still in place.
					re.reset();
					return false;
               }
            }
		} catch (Exception e) {
			System.err.println("ERROR: failed writing/loading RMS " + e);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			} catch (Exception e) {
				System.err.println("ERROR: failed closing RMS");
			}
		}
		return true;
	}

	public static void DBG(String dbgString)
	{
		  System.out.println(dbgString);
	}

	/**
	 * Vibrates 500 ms when enabled, never under autopilot.
	 */
	public static void vibrate() {
		if (vibraEnabled && !back.autoPilot)
			Display.getDisplay(CMIDlet.pMIDlet).vibrate(500);
	}

	/**
	 * True while the player-name row is edited through name.
	 */
	public static boolean editName = false;
	public CCharReader name = null;
	public Image main_cup, second_cup;
	/**
	 * Player's 0-based championship place, set in updateResults; 22 until then.
	 */
	public int podium_place = 22;

    /**
     * Draws the two command labels in the bottom bar, positive on the left.
     */
    public void drawCommands(String positiveKey, String negativeKey) {
		fontb.drawString(_g, positiveKey, 2, 174, CFont.CFONT_BOTTOM);
		fontb.drawString(_g, negativeKey, 130, 174, CFont.CFONT_BOTTOM | CFont.CFONT_RIGHT);
	}
}
