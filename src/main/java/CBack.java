/*
 * Runs a pseudo-3D racing view: it loads game and level resources in stages, reads a circuit of
 * per-segment curve, height, object and collision data, and each frame moves the player's car and
 * slides a 16-point road window along the circuit. Each frame it projects that window to the
 * screen and draws sky, ground, road, roadside objects, opponents, car, particles, signs, the
 * start semaphore and radio messages. loadGP is called with rising step numbers until it returns
 * true. update() moves the car, shifts the road arrays and changes race state, and paint() only
 * reads them, so a frame needs update before paint. Race events pass through a ring queue:
 * postMessage writes it and paintRadio drains it through getMessage.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CBack implements CDef {

	public static final int ROAD_LINE_THICKNESS = 4;

	/**
	 * Width of each row of primitives; the packed data copied for one roadside object must fit in
	 * these 100 ints.
	 */
	public static final int MAX_PRIMITIVES_COUNT = 100;

	public static final int ROAD_HALF_WIDTH = 830;

	/**
	 * Screen point the projection is centred on: 66 is half the 132-pixel width paint uses, and 88
	 * is the horizon row where paint's sky fill ends.
	 */
	public static final int orig_x = 66;
	public static final int orig_y = 88;

	/**
	 * 16.16 fixed-point factors: 0.625*65536 = 40960, which after the >>8 in the projection gives
	 * screen x = 66 + 160*x/z.
	 */
	public static final int ASPECT_X = (int) (0.625f * 65536);
	/**
	 * 0.3125*65536 = 20480, giving screen y = 88 + 80*y/z after the same >>8.
	 */
	public static final int ASPECT_Y = (int) (0.3125f * 65536);

	/**
	 * Added, together with camera_elevation_plus, to every camera-space Y before projection, which
	 * lifts the eye above the road surface.
	 */
	public static int CAMERA_ELEVATION = 500;

	//**********  camera dependent parameters **********
	/**
	 * Number of points used for drawing the road on screen
	 */
	public static final int ROAD_POINTS = 16;

	/**
	 * first point drawn on screen
	 */
	public static final int ROAD_DRAW_START_POINT_IDX = 1;
	/**
	 * last point drawn on screen
	 */
	public static final int ROAD_DRAW_END_POINT_IDX = ROAD_POINTS - 1;

	/**
	 * Distance between segments in road coordinates
	 */
	public static final int ROAD_STEP_SIZE = 512;

	/**
	 * Screen Y of the car sprite
	 */
	public static final int CAR_SCREEN_POS_Y = 157;

	/**
	 * Constant time delay inserted to refuel or repair cars at the pitstop
	 */
	public static final int PITSTOP_TIME = 4000;

	public static final byte AUTOMATIC = 0;
	public static final byte MANUAL = 1;

	/**
	 * maximum car front speed
	 */
	public static final int CAR_MAX_FRONT_SPEED = 200;

	/**
	 * maximum car lateral speed
	 */
	public static final int CAR_MAX_LATERAL_SPEED = 255;

	/**
	 * Maximum steering angle
	 */
	public static final int CAR_MAX_STEER_ANGLE = 768;

	/**
	 * Steering speed (when keys are held pressed)
	 */
	public static final int CAR_MAX_STEER_SPEED = 40;

	/**
	 * Maximum angle which car can have with the road
	 */
	public static final int CAR_MAX_ANGLE = 6400;

	/**
	 * Car Lateral Acceleration
	 */
	public static final int CAR_F_LATERAL_ACCEL = 8;

	/**
	 * Car Front acceleration
	 */
	public static final int CAR_F_FRONT_ACCEL = 8;

	/**
	 * Speed lost per braking frame is CAR_F_BRAKE*fBrakes>>8; with the default fBrakes of 125 that
	 * is 1250>>8 = 4.
	 */
	public static final int CAR_F_BRAKE = 10;
	/**
	 * gravity constant - car applies this value once on each road update
	 */
	public static final int CAR_GRAVITY = 1;
	/**
	 * Default steering
	 */
	public static final int CAR_F_DEFAULT_STEER = 128;

	/**
	 * this is the angle percent of default steer applied when user presses a key
	 */
	public static final int CAR_F_USER_STEER_MULTIPLIER = 128;

	public static final int TAP_TIMER_VALUE = 8;

	/**
	 * Setup values in 0..255: calcPhysics derives fSteering and fTopSpeed from wings, suspension
	 * and acceleration, and update uses fAcceleration and fBrakes directly.
	 */
	public int fWings = 125; // 0..255
	public int fSuspension = 125;
	public int fAcceleration = 125;
	public int fBrakes = 125;
	/**
	 * Cap on f_car_vz; calcPhysics sets it in 200..254 and every tenth collision takes one point
	 * off it.
	 */
	int fTopSpeed = 255;
	/**
	 * Tyre wear counter on the same scale as fuel: it loses TIRE_USAGE each racing frame and again
	 * each frame off the road, and EVENT_TIRES is posted once it reaches zero.
	 */
	public int fTires = MAX_FUEL;
	/**
	 * Heading change per frame at full steering ratio, in degrees<<8; tyre wear and collisions
	 * lower it, and calcPhysics recomputes it.
	 */
	int fSteering = 255;
	public int fHull = 0;

	/**
	 * Collision count: each multiple of 10 costs a top-speed point, each multiple of 20 a steering
	 * point, and above 300 the hull fails.
	 */
	public int numColls = 0;

	/**
	 * Extra camera height on top of CAMERA_ELEVATION; resetVars sets it back to zero.
	 */
	int camera_elevation_plus = 0;

	/**
	 * Lateral car offset from the road centre, scaled so the road edges sit near ±128; positive
	 * means right of centre.
	 */
	int car_road_x = 0;

	/**
	 * Road heading at the car in negated degrees<<8, blended between the two nearest road points
	 * each update.
	 */
	int f_car_road_angle = 0;
	/**
	 * Accumulated steering: keys add or subtract each frame, it halves when neither is held, and
	 * it drives lost traction, skid particles and the car animation.
	 */
	int f_car_steer_speed = 0;

	/**
	 * Vertical car position; gravity grows it each updateRoad until it passes the road height,
	 * where it is pinned.
	 */
	int f_car_y = 0;
	/**
	 * Forward speed, capped at 255; movement scales it by CAR_MAX_FRONT_SPEED/256.
	 */
	int f_car_vz = 0;
	/**
	 * Collisions, steering, the edge push and pit entry set it late in update, the next update's
	 * move consumes it, and then it is zeroed.
	 */
	int f_car_vx = 0; // lateral speed
	int f_car_vy = 0;

	/**
	 * Car heading in degrees<<8; >>8 gives the whole degrees sin and cos take.
	 */
	int f_car_angle = 0;

	//          car direction vectors
	int f_cardir_x;
	int f_cardir_z;
	int f_carright_x;
	int f_carright_z;

	/**
	 * Road height one segment ahead of the camera, interpolated in updateRoad; f_car_y is clamped
	 * to it.
	 */
	int f_car_road_height = 0;

	/**
	 * Segment the car is on, counted from the race start: roadCursor - 14 after each update.
	 */
	public int car_segm;
	/**
	 * Absolute distance travelled in road units: whole segments times 512 plus the part already
	 * covered in the current one.
	 */
	public int car_z;

	public static final int NUM_GEARS = 6;

	/**
	 * Pairs of (speed bound, acceleration multiplier): the gear is the first pair whose bound
	 * exceeds f_car_vz, so at speed 120 it is gear 2 with multiplier 3.
	 */
	short[] car_gearLimits = {50, 4, 100, 4, 160, 3, 190, 2, 220, 1, 256, 1};
	/**
	 * Pairs of (low, high) speeds per gear, used only to scale fRev inside the current gear.
	 */
	short[] car_gearDrawLimits = {0, 64, 32, 100, 84, 160, 100, 200, 140, 230,
			170, 255};
	short car_gear = 0; // selects the current gear

	/**
	 * engine revs within the current gear
	 */
	public int fRev;

	int[] revs = {125, 145, 180, 205, 230, 255};

	long revStart = -1, revTime;

	/**
	 * Each sprite manager is loaded by loadGameLib and released by freeGame, while its actor lives
	 * as long as this object.
	 */
	CSpriteManager carSprMan = null;
	CActor carActor = new CActor();

	CSpriteManager semSprMan = null;
	CActor semActor = new CActor();

	/**
	 * Cleared at the start of each update and set by braking, skidding or leaving the road; paint
	 * draws the particle actor only when it is set.
	 */
	public static boolean useParticles = false;

	CSpriteManager partSprMan = null;
	CActor partActor = new CActor();

	/**
	 * Player's race position, rebuilt each racing update as 1 plus the number of opponents whose
	 * delta is positive.
	 */
	public int position = 0;
	/**
	 * Position seen in the previous update, kept to detect changes for EVENT_LEAD.
	 */
	public int lastPos = -1;

	/**
	 * Race duration in milliseconds, set once the race ends.
	 */
	public long time = 0;

	/**
	 * 48*528 = 25344 units; at full speed the car burns CONSUMPTION*255/255+1 = 8 per frame, so a
	 * full tank lasts 3168 frames.
	 */
	public static final int MAX_FUEL = 48 * 528;

	/**
	 * Static, so one tank value is shared by every instance; resetVars refills it.
	 */
	public static int fuel = MAX_FUEL;

	/**
	 * Frame time of the last semaphore step; paint advances the semaphore at most once per 1000
	 * ms.
	 */
	public long semaphore_time = 0;

	/**
	 * 22 in a race, 1 in practice, 0 without opponents; positions and positions2 are sized from
	 * the initial 22, so no more opponents than that fit.
	 */
	public int numOpps = 22;
	public static boolean hasOpponents = true;

	public CEnemy enemy[];
	CSpriteManager oppSprite;
	CActor oppActor = new CActor();

	/**
	 * Per-opponent delta and delta2 copied each update; picking the visible opponents overwrites
	 * positions2 entries with -1.
	 */
	int positions[] = new int[numOpps];
	int positions2[] = new int[numOpps];

	/**
	 * Frame time when the current pit stop began; PITSTOP_TIME is measured from it.
	 */
	public static long pitStopStart = 0;
	/**
	 * A stop is due during the lap before pitLap1 or pitLap2 (laps == pitLap - 1), so pitLap1 = 2
	 * makes the car pit on its second lap; serving it sets pitLap1 to -1.
	 */
	public static int pitStops = 1, pitLap1 = 2, pitLap2 = 3;

	/**
	 * refuel1 and refuel2 decide whether the first or second stop adds fuel; fuelConsumption and
	 * carDamage switch fuel burn and wear on or off.
	 */
	public static boolean refuel1 = true, refuel2 = false,
			fuelConsumption = true, carDamage = true, carFailure = true;

	/**
	 * Race is not started yet
	 */
	public static final int START = 0;

	/**
	 * Race started
	 */
	public static final int STARTED = 1;

	/**
	 * Normal: player finished the race (opponents may be still riding)
	 */
	public static final int FINISHED = 2;

	/**
	 * Game stopped when player is out of fuel
	 */
	public static final int OUT_OF_FUEL = 3;

	/**
	 * Game stopped when tires are destroyed
	 */
	public static final int TYRE_FAILURE = 4;

	/**
	 * Race stopped when player's hull is damaged too much
	 */
	public static final int HULL_FAILURE = 5;

	/**
	 * Set when the car stops at the pit
	 */
	public static final int PIT_STOP = 6;

	/**
	 * One of the status constants above; update and paint branch on it every frame, and it is
	 * static, so it is shared by every instance.
	 */
	static int raceStatus = START;

	int curveCursor = 0;
	/**
	 * Index of the next height delta added to the road window; it wraps at circuitLength and so
	 * stays equal to roadCursor modulo the length.
	 */
	int heightCursor = 0;

	/**
	 * Object id per circuit segment, or -1 when the file held 255.
	 */
	int[] roadObjects = null;
	int[] backObjects = null;
	/**
	 * Ring of 16 [type, colour] pairs, one per window segment; type -1 means the segment has no
	 * background object.
	 */
	int backPrimitives[][] = new int[ROAD_POINTS][2];
	/**
	 * Ring of 16 rows of copied primitive data; element 0 of a row is the primitive count and 0
	 * means nothing to draw.
	 */
	int primitives[][] = new int[ROAD_POINTS][MAX_PRIMITIVES_COUNT];
	/**
	 * Ring slot written on the next window shift; it decrements each shift, so slot (ii +
	 * nearestObjectCursor + 1) % 16 belongs to draw index ii.
	 */
	int nearestObjectCursor;
	/**
	 * Segment count from the circuit file; it is the modulus for every circuit index, so a circuit
	 * must be loaded before update runs.
	 */
	int circuitLength = 0;
	/**
	 * Per segment, (curve angle << 8) | narrowing byte; the signed angle comes back with >> 8.
	 */
	int[] roadAngleHW = null;
	long frameCount = 0;
	/**
	 * Number of window shifts since reset; laps and the car segment are derived from it.
	 */
	int roadCursor = 0;

	/**
	 * Height delta added to the previous point's y for each new road point.
	 */
	int[] roadHeight = null;
	/**
	 * Per segment, four packed bytes: left type, left limit, right type, right limit.
	 */
	int[] roadCollision = null;

	/**
	 * One packed primitive array per roadside object, filled by loadObjects.
	 */
	int[][] objects_vb = null;
	/**
	 * Flat pairs of [type, ARGB colour] per background object.
	 */
	int[] back_vb = null;
	/**
	 * Curve sign code per segment, -3..3: the sign of the code picks the sheet row and its
	 * magnitude the column.
	 */
	int[] road_signe = null;

	public static final int ROAD_SPRITE_NEAR_WIDTH = 200;

	/**
	 * On near horizon: amount of pixels occupied when drawing (center-to-center)
	 */
	public static final int ROAD_TEX_NEAR_WIDTH = 500;

	/**
	 * On far horizon: amount of pixels occupied when drawing (center-to-center)
	 */
	public static final int ROAD_TEX_FAR_WIDTH = 48;

	/**
	 * Number of precomputed road shades between the far and near projected widths.
	 */
	public static final int ROAD_TEX_LEVELS = 64;

	/**
	 * Scaled copies kept per sprite; the last slot holds the unscaled image.
	 */
	public static final int SPRITES_FRAMES_COUNT = 8;
	public static final int SPRITES_FAR_SCALE = 54;

	/**
	 * 8.8 scale fractions for the seven smaller copies; for a 40x30 sprite, 107 gives 4280>>8 = 16
	 * by 3210>>8 = 12.
	 */
	public static final int[] SCALING_FACTORS = {27, 50, 67, 82, 107, 151, 215};

	/**
	 * Indexed [sprite id][frame]; paint uses the id stored in a sprite primitive, so ids must be
	 * below 8.
	 */
	Image spriteImgs[][] = null;
	/**
	 * Per copy, packs (width/2 << 8) | height so paint can anchor the sprite bottom-centre.
	 */
	int spriteImgSize[][] = null;

	/**
	 * Decodes the library buffer as an image and hands it to the scaling overload; any exception
	 * is swallowed, so that sprite's slots stay null.
	 */
	void loadSprite(int id, int img_index) {
		try {
			loadSprite(id, Image.createImage(CGlobals.getBuffer(img_index), 0,
					CGlobals.getBuffer(img_index).length));
			// The buffer is released only after the image has been decoded from it.
			CGlobals.closeFile(img_index);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the original in the last slot, then builds seven nearest-neighbour downscaled copies
	 * from its pixels; errors are only printed.
	 */
	void loadSprite(int id, Image source) {
		try {
			spriteImgs[id][SPRITES_FRAMES_COUNT - 1] = source;
			int origw = spriteImgs[id][SPRITES_FRAMES_COUNT - 1].getWidth();
			int origh = spriteImgs[id][SPRITES_FRAMES_COUNT - 1].getHeight();
			// A 40x30 image packs to (20<<8)|30 = 5150; the height occupies the low byte, so it
			// must stay below 256.
			spriteImgSize[id][SPRITES_FRAMES_COUNT - 1] = ((origw / 2) << 8)
					| origh;
			// All pixels are read once, and every scaled copy samples this array.
			int rgbData[] = new int[origw * origh];
			spriteImgs[id][SPRITES_FRAMES_COUNT - 1].getRGB(rgbData, 0, origw, 0,
					0, origw, origh);
			// build the smaller scaled copies of the sprite
			for (int ii = 0; ii < SPRITES_FRAMES_COUNT - 1; ii++) {
				int currentW = (origw * SCALING_FACTORS[ii]) >> 8;
				int currentH = (origh * SCALING_FACTORS[ii]) >> 8;
				// Clamped to at least 1 so the step divisions and createRGBImage never see a zero
				// size.
				if (currentW == 0) {
					currentW = 1;
				}
				if (currentH == 0) {
					currentH = 1;
				}
				spriteImgSize[id][ii] = ((currentW / 2) << 8) | currentH;
				int newImgData[] = new int[currentW * currentH];

				// 8.8 source pixels per destination pixel: 40 wide to 16 gives (40<<8)/16 = 640, a
				// step of 2.5 pixels.
				int wstep = (origw << 8) / currentW;
				int hstep = (origh << 8) / currentH;
				int curw = 0, curh = 0;
				for (int kk = 0; kk < currentH; kk++) {
					for (int jj = 0; jj < currentW; jj++) {
						// Takes the source pixel at the truncated cursor, with no filtering.
						newImgData[kk * currentW + jj] = rgbData[(curh >> 8) * origw
								+ (curw >> 8)];
						curw += wstep;
					}
					// The row cursor advances once per output row while the column cursor restarts
					// at zero.
					curh += hstep;
					curw = 0;
				}
				// Alpha processing is on so transparent sprite pixels stay transparent.
				spriteImgs[id][ii] = Image.createRGBImage(newImgData, currentW,
						currentH, true);
				if (spriteImgs[id][ii] == null) {
					System.out.println("null la" + ii);
				}
				newImgData = null;
				// Each temporary pixel array is dropped and collected before the next copy to keep
				// peak memory low.
				System.gc();
			}
			rgbData = null;
			System.gc();
		} catch (Exception e) {
			System.err
					.println("!!!! ---- error loading sprite images !\n" + e.toString());
		}
	}

	/**
	 * Two banks of 64 road shades; paint alternates banks by segment parity, which draws the
	 * stripes.
	 */
	public int[][] roadColors = null;
	/**
	 * Half width in pixels for each shade level, filled by initRoadImages.
	 */
	public short[] roadImgs_hw = null;

	public static final int ROAD_TEX_DEPTH_STEP = 64;

	/**
	 * Colour statics are overwritten per track by initRoadImages, and every instance shares them.
	 */
	public static int SKY_COLOR = 3494296;
	public static int BG_COLOR_NEAR = 5219417;
	public static int BG_COLOR_FAR = 1987393;
	public static int FOG_COLOR = 7250837;
	public static int ROAD_COLOR_NEAR = 4144955;
	public static int ROAD_COLOR_FAR = 4807767;

	/**
	 * Cached channels of the colours above; they must be recomputed whenever a base colour
	 * changes, as initRoadImages does.
	 */
	public static int BG_COLOR_NEAR_R = (BG_COLOR_NEAR & 0xff0000) >> 16;
	public static int BG_COLOR_NEAR_G = (BG_COLOR_NEAR & 0xff00) >> 8;
	public static int BG_COLOR_NEAR_B = (BG_COLOR_NEAR & 0xff);
	public static int BG_COLOR_FAR_R = (BG_COLOR_FAR & 0xff0000) >> 16;
	public static int BG_COLOR_FAR_G = (BG_COLOR_FAR & 0xff00) >> 8;
	public static int BG_COLOR_FAR_B = (BG_COLOR_FAR & 0xff);

	public static int FOG_COLOR_R = (FOG_COLOR & 0xff0000) >> 16;
	public static int FOG_COLOR_G = (FOG_COLOR & 0xff00) >> 8;
	public static int FOG_COLOR_B = (FOG_COLOR & 0xff);

	public static int ROAD_COLOR_NEAR_R = (ROAD_COLOR_NEAR & 0xff0000) >> 16;
	public static int ROAD_COLOR_NEAR_G = (ROAD_COLOR_NEAR & 0xff00) >> 8;
	public static int ROAD_COLOR_NEAR_B = (ROAD_COLOR_NEAR & 0xff);
	public static int ROAD_COLOR_FAR_R = (ROAD_COLOR_FAR & 0xff0000) >> 16;
	public static int ROAD_COLOR_FAR_G = (ROAD_COLOR_FAR & 0xff00) >> 8;
	public static int ROAD_COLOR_FAR_B = (ROAD_COLOR_FAR & 0xff);

	public Image bg = null;

	// per track: sky, far ground, near ground, fog colors, ..., background image index
	public static final int[][] bg_sets = { {9548746, 11178345, 15324326,
			11178345, 13611650, 15526606, 0, 2},
			{5869527, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					3},
			{2387385, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					1},
			{8369663, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					0},
			{8369663, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					0},
			{2387385, 11178345, 15324326, 11178345, 13611650, 15526606, 0,
					1},
			{8369663, 2832654, 3640355, 9150394, 11178345, 15324326, 0,
					0},
			{5869527, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					3},
			{5869527, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					3},
			{2387385, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					1},
			{5869527, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					3},
			{2387385, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					1},
			{9548746, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					2},
			{2387385, 4087815, 9870636, 7250837, 5666084, 7575885, 0,
					1},
			{5869527, 11178345, 15324326, 11178345, 13611650, 15526606, 0,
					3},
			{8369663, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					0},
			{5869527, 2506766, 5998387, 7443627, 5202023, 4341814, 0,
					3}};

	/**
	 * Horizontal background offset derived from car heading; it keeps the sign of the heading and
	 * stays within (-bg_w, bg_w).
	 */
	int bg_x = 0;
	int bg_y = 0;
	int bg_w = 0;
	/**
	 * bg_w and bg_h mirror the background image size; update divides by bg_w, so it must be
	 * nonzero before update runs.
	 */
	int bg_h = 0;

	public static final int BG_SCROLL_SPEED = 10;

	/**
	 * Sheet of 23x23 curve sign icons, indexed by road_signe.
	 */
	public Image signs;

	/**
	 * Zero-based grid slot; qualifying sets it from the lap time, and position starts at
	 * startingPos + 1.
	 */
	public int startingPos = 0;

	/**
	 * Builds the opponents: a race lays out 23 slots two per row with alternating sides, skipping
	 * the player's slot, practice makes one opponent and no-opponent mode makes none.
	 */
	void startGrid() {
		if (hasOpponents) {
			CEnemy.setDifficulty();
			if (CGame.gameType != CGame.PRACTICE) {
				// Side offset flips at every slot, the player's included, so even slots sit at
				// -100 and odd slots at +100.
				int xOffset = -100;
				numOpps = 22;
				enemy = new CEnemy[numOpps];
				// Outside a championship the player always starts last, in slot 22.
				if (CGame.gameType != CGame.CHAMPIONSHIP) {
					startingPos = numOpps;
				}
				position = startingPos + 1;
				// Two slots per row: slot 22 is row 11, the last row.
				int row = startingPos / 2;
				// The player's camera goes on the same side as its slot: -340 for even slots, 340
				// for odd.
				if ((startingPos % 2) == 0) {
					f_cam_x = -340;
				} else {
					f_cam_x = 340;
				}
				// Runs numOpps + 1 slots while k counts only the opponents actually created.
				for (int i = 0, k = 0; i < numOpps + 1; i++) {
					if (i == startingPos) {
						xOffset = -xOffset;
						continue;
					}
					enemy[k] = new CEnemy();
					// Rows count back from the player's row; with startingPos 22, slot 0 starts at
					// 11*1536 - 256 = 16640 and slot 21 at 1*1536 - 256 = 1280.
					int eRow = row - i / 2;
					enemy[k].init(xOffset, eRow * ROAD_STEP_SIZE * 3
							- ROAD_STEP_SIZE / 2);
					xOffset = -xOffset;
					k++;
				}
			} else {
				numOpps = 1;
				enemy = new CEnemy[1];
				enemy[0] = new CEnemy();
				// In practice a single opponent starts two segments behind the player.
				enemy[0].init(0, -ROAD_STEP_SIZE * 2);
			}
		} else {
			// With no opponents the car starts on the road centre line.
			numOpps = 0;
			enemy = new CEnemy[0];
			f_cam_x = 0;
		}
	}

	/**
	 * Loads everything the race screen needs from "/game.lib": LCD fonts, HUD images, roadside
	 * object data, the semaphore, particle, car and opponent sprites, the sign sheet and scaled
	 * sprites 1 and 7.
	 */
	void loadGameLib() {
		CGlobals.loadLib("/game.lib", false);

		// load numbers images
		Image imgLCD = CGlobals.getImg(CGlobals.getFile(CLib.LCD_PAK), 0, 0);
		// Both LCD fonts share the LCD_SPR layout and differ only in the image taken from LCD_PAK.
		Image imgLCDR = CGlobals.getImg(CGlobals.getFile(CLib.LCD_PAK), 0, 1);
		CGlobals.closeFile(CLib.LCD_PAK);
		//load fonts
		CGame.fontLCD = new CFont();
		CGame.fontLCD.loadFont(null, null, CGlobals.getFile(CLib.LCD_SPR), imgLCD);
		CGame.fontLCDR = new CFont();
		CGame.fontLCDR.loadFont(null, null, CGlobals.getFile(CLib.LCD_SPR), imgLCDR);
		CGlobals.closeFile(CLib.LCD_SPR);
		try {
			// If either HUD image fails, the exception is only printed and the field keeps its
			// previous value.
			CGame.pGame.hud = Image.createImage(CGlobals.getBuffer(CLib.HUD_UP_PNG), 0, CGlobals.getBuffer(CLib.HUD_UP_PNG).length);
			CGame.pGame.wheel = Image.createImage(CGlobals.getBuffer(CLib.DOWN_HUD_PNG), 0, CGlobals.getBuffer(CLib.DOWN_HUD_PNG).length);
			CGlobals.closeFile(CLib.HUD_UP_PNG);
			CGlobals.closeFile(CLib.DOWN_HUD_PNG);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadObjects(CLib.OBJECTS_OBJ, CLib.BACK_OBJ);

		semSprMan = new CSpriteManager();
		semSprMan.load(CLib.SEMAPHORE_SPR, true, true);
		// The semaphore starts at y 34, the top of the area paint clips to.
		semActor.initActor(0, orig_x, 34);

		partSprMan = new CSpriteManager();
		partSprMan.load(CLib.PARTICLES_SPR, true, true);
		// The particle actor shares the car's screen row so dust appears under the car.
		partActor.initActor(6, orig_x, CAR_SCREEN_POS_Y);

		carSprMan = new CSpriteManager();
		carSprMan.load(CLib.CAR_SPR, true, true);
		carActor.initActor(2, orig_x, CAR_SCREEN_POS_Y);

		oppSprite = new CSpriteManager();
		oppSprite.load(CLib.ENEMIES_SPR, true, true);
		oppActor.initActor(0, 0, 0);
		try {
			signs = Image.createImage(CGlobals.getBuffer(CLib.SIGNS_PNG), 0, CGlobals.getBuffer(CLib.SIGNS_PNG).length);
			CGlobals.closeFile(CLib.SIGNS_PNG);
		} catch (Exception e) {
		}

		// Eight sprite ids with SPRITES_FRAMES_COUNT copies each; only ids 1 and 7 are filled
		// here.
		spriteImgs = new Image[8][SPRITES_FRAMES_COUNT];
		spriteImgSize = new int[8][SPRITES_FRAMES_COUNT];
		loadSprite(1, CLib.TIRES_PNG);
		loadSprite(7, CLib.RECLAMA_PNG);

		CGame.pGame.debugString = "loadGame";
		// All library files are closed once loading is done.
		CGlobals.closeAll();
	}

	/**
	 * Loads "/levels.lib", picks the current track's background and colours from bg_sets,
	 * recomputes the cached channels, then precomputes road half widths and the two shade banks.
	 */
	void initRoadImages() {
		CGlobals.loadLib("/levels.lib", false);
		//set background image
		try {
			// Column 7 of bg_sets is an offset from BG0_PNG to the track's background image.
			bg = Image.createImage(CGlobals.getBuffer(CLib.BG0_PNG + bg_sets[CGame.currentTrack][7]), 0, CGlobals.getBuffer(CLib.BG0_PNG + bg_sets[CGame.currentTrack][7]).length);
			CGlobals.closeFile(CLib.BG0_PNG + bg_sets[CGame.currentTrack][7]);
			bg_w = bg.getWidth();
			bg_h = bg.getHeight();
			// Only columns 0 to 3 and 7 of the track row are read here.
			SKY_COLOR = bg_sets[CGame.currentTrack][0];
			BG_COLOR_FAR = bg_sets[CGame.currentTrack][1];
			BG_COLOR_NEAR = bg_sets[CGame.currentTrack][2];
			FOG_COLOR = bg_sets[CGame.currentTrack][3];

			// The static initialisers ran once with the defaults, so the channels must be
			// rederived for the new track's colours.
			BG_COLOR_NEAR_R = (BG_COLOR_NEAR & 0xff0000) >> 16;
			BG_COLOR_NEAR_G = (BG_COLOR_NEAR & 0xff00) >> 8;
			BG_COLOR_NEAR_B = (BG_COLOR_NEAR & 0xff);
			BG_COLOR_FAR_R = (BG_COLOR_FAR & 0xff0000) >> 16;
			BG_COLOR_FAR_G = (BG_COLOR_FAR & 0xff00) >> 8;
			BG_COLOR_FAR_B = (BG_COLOR_FAR & 0xff);

			FOG_COLOR_R = (FOG_COLOR & 0xff0000) >> 16;
			FOG_COLOR_G = (FOG_COLOR & 0xff00) >> 8;
			FOG_COLOR_B = (FOG_COLOR & 0xff);

			ROAD_COLOR_NEAR_R = (ROAD_COLOR_NEAR & 0xff0000) >> 16;
			ROAD_COLOR_NEAR_G = (ROAD_COLOR_NEAR & 0xff00) >> 8;
			ROAD_COLOR_NEAR_B = (ROAD_COLOR_NEAR & 0xff);
			ROAD_COLOR_FAR_R = (ROAD_COLOR_FAR & 0xff0000) >> 16;
			ROAD_COLOR_FAR_G = (ROAD_COLOR_FAR & 0xff00) >> 8;
			ROAD_COLOR_FAR_B = (ROAD_COLOR_FAR & 0xff);
		} catch (Exception ex) {
			// On failure the previous background and colours remain in use.
			System.err.println("eroare la incarcarea fundalului!\n" + ex.toString());
		}

		roadImgs_hw = new short[ROAD_TEX_LEVELS];

		roadColors = new int[2][ROAD_TEX_LEVELS];
		for (int jj = 0; jj < 2; jj++) {

			// (500 - 48) << 8 / 64 = 1808, a width step of about 7 pixels per level in 8.8.
			int size_step = ((ROAD_TEX_NEAR_WIDTH - ROAD_TEX_FAR_WIDTH) << 8) / ROAD_TEX_LEVELS;

			for (int ii = 0; ii < ROAD_TEX_LEVELS; ii++) {

				// Levels count up from far to near, so inv_ii is 63 at the farthest level.
				int inv_ii = ROAD_TEX_LEVELS - ii - 1;
				int color = ROAD_COLOR_NEAR;
				int percent = 0;
				// the farthest levels fade towards the far road color
				if (inv_ii > ROAD_TEX_FAR_WIDTH) {
					color = ROAD_COLOR_FAR;
					// Only levels 0..14 blend: level 0 gets (15<<8)/16 = 240 parts of 256 far
					// colour, level 14 gets 16, and from level 15 on percent stays 0.
					percent = ((inv_ii - ROAD_TEX_FAR_WIDTH) << 8) / (ROAD_TEX_LEVELS >> 2);
				}

				// Half width per level: level 0 gives 48>>1 = 24 and level 63 gives (48 + 444)>>1
				// = 246.
				roadImgs_hw[ii] = (short) ((ROAD_TEX_FAR_WIDTH + ((size_step * ii) >> 8)) >> 1 );
				// Bank 1 is 16 darker per channel than bank 0, clamped at zero.
				int r = ROAD_COLOR_NEAR_R - 16 * jj;
				if (r < 0) {
					r = 0;
				}
				int g = ROAD_COLOR_NEAR_G - 16 * jj;

				if (g < 0) {
					g = 0;
				}
				int b = ROAD_COLOR_NEAR_B - 16 * jj;

				if (g < 0) {
					g = 0;
				}

				int cr = (color & 0xff0000) >> 16;
				int cg = (color & 0xff00) >> 8;
				int cb = (color & 0xff);

				// Linear blend of the near road colour with the far one by percent/256.
				r = ((r * (255 - percent)) >> 8) + ((cr * percent) >> 8);
				g = ((g * (255 - percent)) >> 8) + ((cg * percent) >> 8);
				b = ((b * (255 - percent)) >> 8) + ((cb * percent) >> 8);

				// Opaque alpha is forced on every shade.
				roadColors[jj][ii] = 0xff000000 | (r << 16) | (g << 8) | b;

			}

		}

	}

	/**
	 * Box-filter downscale of one pixel row to new_width, averaging the source pixels between
	 * consecutive cursor positions and tinting them towards color by colorPercent/256; it returns
	 * a 1-pixel-high image, or null if creation fails, and new_width must be positive.
	 */
	Image resizeLine(int src_lineRGBData[], int src_width, int new_width,
	                 int color, int colorPercent) {
		int curs = 0;
		// 8.8 step: a 10-pixel row to 4 gives 640, so the outputs average source pixels 0..2,
		// 2..5, 5..7 and 7..9.
		int step = (src_width << 8) / new_width;
		int dest_imgdata[] = new int[new_width];
		int lastcurs = 0;
		for (int ii = 0; ii < new_width; ii++) {
			curs = curs + step;
			// The cursor is clamped to the last pixel so the averaging loop stays inside the row.
			if ((curs >> 8) >= src_width - 1) {
				curs = (src_width - 1) << 8;
			}
			int r, g, b;
			b = g = r = 0;
			// The inclusive range reuses the previous endpoint pixel, so neighbouring outputs
			// share one source pixel.
			for (int kk = 0; kk <= (curs >> 8) - (lastcurs >> 8); kk++) {
				r += (src_lineRGBData[(lastcurs >> 8) + kk] & 0xff0000) >> 16;
				g += (src_lineRGBData[(lastcurs >> 8) + kk] & 0xff00) >> 8;
				b += (src_lineRGBData[(lastcurs >> 8) + kk] & 0xff);
			}
			r /= ((curs >> 8) - (lastcurs >> 8) + 1);
			g /= ((curs >> 8) - (lastcurs >> 8) + 1);
			b /= ((curs >> 8) - (lastcurs >> 8) + 1);
			int cr = (color & 0xff0000) >> 16;
			int cg = (color & 0xff00) >> 8;
			int cb = (color & 0xff);
			r = (r * (255 - colorPercent) >> 8) + (cr * colorPercent >> 8);
			g = (g * (255 - colorPercent) >> 8) + (cg * colorPercent >> 8);
			b = (b * (255 - colorPercent) >> 8) + (cb * colorPercent >> 8);
			dest_imgdata[ii] = 0xff000000 | (r << 16) | (g << 8) | b;
			lastcurs = curs;
		}
		Image retimg = null;
		try {
			retimg = Image.createRGBImage(dest_imgdata, new_width, 1, false);
		} catch (Exception ex) {
			CGame.DBG("could not scale image(createRGBImage failed):\n" + ex.toString());
		}
		return retimg;
	}

	/**
	 * Race length in laps; the race ends when laps reaches it outside practice, and after
	 * qualifying it is replaced by CGame.maxLaps.
	 */
	public static int maxLaps = 4;
	/**
	 * Completed laps, (roadCursor - 16) / circuitLength.
	 */
	int laps = 0;

	/**
	 * Advances the road window one segment each time the camera passes its nearest point: points
	 * shift one index, a new farthest point is built from the next circuit segment, and that
	 * segment's objects are copied into the ring slots. It then interpolates camera and car road
	 * heights and applies gravity.
	 */
	void updateRoad() {
		frameCount++;
		// detect the end of the segment by computing scalar product
		int x1 = f_road_x[ROAD_POINTS - 1] - f_cam_x;
		int z1 = f_road_z[ROAD_POINTS - 1] - f_cam_z;
		// Projection of the nearest point onto the camera heading, with >>8 undoing the table
		// scale; it goes negative once the camera has passed that point.
		cam_dot = ((x1 * f_camdir_x) >> 8) + ((z1 * f_camdir_z) >> 8);

		// if end of segment reached, do segment update (shift road points)
		if (cam_dot < 0) {

			// New heading is the farthest point's heading plus this segment's curve: heading 10
			// and curve 3 give 13 degrees.
			int newang = ((road_angle_hw[0] & 0xffffff00) >> 8)
					+ (roadAngleHW[roadCursor % circuitLength] >> 8);

			// Index 0 is the farthest point and 15 the nearest, so shifting up drops the passed
			// point and frees slot 0.
			System.arraycopy(f_road_x, 0, f_road_x, 1, ROAD_POINTS - 1);
			System.arraycopy(f_road_y, 0, f_road_y, 1, ROAD_POINTS - 1);
			System.arraycopy(f_road_z, 0, f_road_z, 1, ROAD_POINTS - 1);
			System.arraycopy(road_angle_hw, 0, road_angle_hw, 1, ROAD_POINTS - 1);

			// The new farthest point is placed 512 units along the new heading.
			f_road_x[0] = f_road_x[1] + ((sin(newang) * ROAD_STEP_SIZE) >> 8);
			f_road_z[0] = f_road_z[1] + ((cos(newang) * ROAD_STEP_SIZE) >> 8);
			f_road_y[0] = f_road_y[1] + roadHeight[heightCursor++];
			// The new segment's narrowing byte is kept in the low 8 bits under the heading.
			road_angle_hw[0] = (newang << 8)
					| (roadAngleHW[roadCursor % circuitLength] & 0xff);

			if (heightCursor == circuitLength) {
				heightCursor = 0;
			}
			roadCursor++;

			// With 200 segments, roadCursor 216 gives (216 - 16)/200 = 1 lap.
			laps = (roadCursor - ROAD_POINTS) / circuitLength;
			// On finish the method returns at once, skipping the object copy, the cam_dot advance
			// and the height and gravity update below.
			if (laps >= maxLaps && CGame.gameType != CGame.PRACTICE) {
				raceStatus = FINISHED;
				return;
			}

			int backMapIdx = (cameraSegmentCursor % circuitLength);
			// Background object type and colour go into the ring slot of the new farthest segment.
			if (backObjects[backMapIdx] >= 0) {
				int bkobjid = backObjects[backMapIdx];
				backPrimitives[nearestObjectCursor][0] = back_vb[bkobjid * 2];
				backPrimitives[nearestObjectCursor][1] = back_vb[bkobjid * 2 + 1];
			} else {
				backPrimitives[nearestObjectCursor][0] = -1;
			}

			int objMapIdx = (cameraSegmentCursor % circuitLength);
			if (roadObjects[objMapIdx] >= 0) {
				// copy primitive array from object
				int objid = roadObjects[objMapIdx];
				int tmpArraySize = 0;
				// Element 0 holds the primitive count; the records follow.
				primitives[nearestObjectCursor][tmpArraySize++] = objects_vb[objid][0];
				//copy primitive arrays
				int cursor = 1;
				// Records are copied by type with the sizes loadObjects wrote: type and colour
				// plus 9, 5, 6 or 3 coordinates, giving 11, 7, 8 or 5 ints; source and destination
				// offsets move together.
				for (int ii = 0; ii < objects_vb[objid][0]; ii++) {
					if (objects_vb[objid][cursor] == 1) {
						//is rect
						System.arraycopy(objects_vb[objid], tmpArraySize,
								primitives[nearestObjectCursor], tmpArraySize, 7);
						tmpArraySize += 7;
						cursor += 7;
					} else if (objects_vb[objid][cursor] == 0) {
						//is triangle
						System.arraycopy(objects_vb[objid], tmpArraySize,
								primitives[nearestObjectCursor], tmpArraySize, 11);
						tmpArraySize += 11;
						cursor += 11;
					} else if (objects_vb[objid][cursor] == 2) {
						//is line
						System.arraycopy(objects_vb[objid], tmpArraySize,
								primitives[nearestObjectCursor], tmpArraySize, 8);
						tmpArraySize += 8;
						cursor += 8;
					} else if (objects_vb[objid][cursor] == 3) {
						//is sprite
						System.arraycopy(objects_vb[objid], tmpArraySize,
								primitives[nearestObjectCursor], tmpArraySize, 5);
						tmpArraySize += 5;
						cursor += 5;
					}
				}
			} else {
				// A zero count marks the slot empty so paint skips it.
				primitives[nearestObjectCursor][0] = 0;
			}
			// Stepping the slot backwards keeps ring order matching draw order.
			nearestObjectCursor--;
			if (nearestObjectCursor < 0) {
				nearestObjectCursor = ROAD_POINTS - 1;
			}

			cameraSegmentCursor++;

			// The next nearest point is one segment further, so cam_dot is moved up by the segment
			// length.
			cam_dot += ROAD_STEP_SIZE;
		} // cam_dot<0

		// Linear blend between points 14 and 15 by cam_dot/512: heights 100 and 0 at cam_dot 256
		// give 50.
		f_cam_road_height = f_road_y[ROAD_POINTS - 2] + ((f_road_y[ROAD_POINTS - 1] - f_road_y[ROAD_POINTS - 2]) * cam_dot / ROAD_STEP_SIZE);
		// The car height uses points 13 and 14, one segment further ahead than the camera.
		f_car_road_height = f_road_y[ROAD_POINTS - 3] + ((f_road_y[ROAD_POINTS - 2] - f_road_y[ROAD_POINTS - 3]) * cam_dot / ROAD_STEP_SIZE);

		// vy grows by 1 each frame until the car reaches the road height, where both are pinned.
		f_car_vy += CAR_GRAVITY;
		f_car_y += f_car_vy;
		if (f_car_y > f_car_road_height) {
			f_car_y = f_car_road_height;
			f_car_vy = 0;
		}

	} // updateRoad

	//*************************** CAMERA parameters
	int f_cam_road_height = 0;
	/**
	 * Camera ground position in road units: update moves it every frame, and startGrid sets x to
	 * put the player on the grid side.
	 */
	int f_cam_x = 0;
	int f_cam_y = 30;
	int f_cam_z = 0;
	int f_camdir_z = 0;
	int f_camdir_x = 0;
	int f_camright_z = 0;
	int f_camright_x = 0;

	/**
	 * Copied from the car heading each update, in degrees<<8.
	 */
	int f_cam_yaw = 0;

	/**
	 * Read only by cameraTransformPipe; resetVars sets it to 0.
	 */
	int f_cam_pitch = 0;

	// this value is computed in updateRoad (used for scalar product)
	int cam_dot = 0;

	/**
	 * The 16-point road window; index 0 is farthest and index 15 nearest.
	 */
	public int[] f_road_x = new int[ROAD_POINTS];
	int[] f_road_y = new int[ROAD_POINTS];
	public int[] f_road_z = new int[ROAD_POINTS];
	/**
	 * Per window point, (heading << 8) | narrowing byte.
	 */
	int[] road_angle_hw = new int[ROAD_POINTS];

	// road segments as they are actually drawn
	int[] road_draw_x = new int[ROAD_POINTS];
	int[] road_draw_y = new int[ROAD_POINTS];
	/**
	 * Per point, (projected half width << 8) | narrowing byte.
	 */
	int[] road_draw_hw = new int[ROAD_POINTS];
	/**
	 * First window index paint draws road for, set when the projection leaves the screen.
	 */
	int startDrawPt = 0;

	int updateCounter = 0;

	/**
	 * Counts window shifts like roadCursor and picks each new segment's objects and collision row.
	 */
	int cameraSegmentCursor = 0;

	/**
	 * Zero returns -0 = 0; Integer.MIN_VALUE stays negative under two's complement.
	 */
	int abs(int val) {
		if (val > 0) {
			return val;
		}
		return -val;
	}

	/**
	 * Cosine as sine shifted 90 degrees, taken from the whole-degree table: cos(-180) uses -90, so
	 * it returns -f_sin[90].
	 */
	int cos(int angle) {
		int lang = abs(angle + 90) % (360);
		if (angle + 90 < 0) {
			return -CDef.f_sin[lang];
		}

		return CDef.f_sin[lang];
	}

	/**
	 * Odd symmetry covers negative angles and % 360 wraps large ones: sin(-30) returns -f_sin[30],
	 * sin(400) returns f_sin[40].
	 */
	int sin(int angle) {

		int lang = abs(angle) % (360);
		if (angle < 0) {
			return -CDef.f_sin[lang];
		}

		return CDef.f_sin[lang];
	}

	/**
	 * Reads the roadside object file: a count byte, then per object a size byte, a primitive count
	 * and records of type, BGRA colour bytes and 16-bit coordinates; then the background file of a
	 * count and per object a type byte and BGRA colour.
	 */
	void loadObjects(int mainObjects, int backObjects) {
		InputStream is = null;
		try {
			is = CGlobals.getFile(mainObjects);
			// If either file is missing the method prints and returns, leaving the arrays it has
			// not yet built null.
			CGlobals.closeFile(mainObjects);
			if (is == null) {
				System.err.println("obj file: " + mainObjects);
				throw new Exception("File Does Not Exist");
			}
		} catch (Exception ex) {
			System.err.println("CBack::loadObjects\n" + ex.toString());
			return;
		}
		int objCount = CGlobals.readUnsignedByte(is);
		objects_vb = new int[objCount][];

		for (int ii = 0; ii < objCount; ii++) {

			// The size byte is the whole array length, so it must cover the count plus every
			// record and cannot exceed 255.
			short arrsize = CGlobals.readUnsignedByte(is);
			objects_vb[ii] = new int[arrsize];
			int cursor = 0;
			objects_vb[ii][cursor++] = CGlobals.readUnsignedByte(is);

			for (int jj = 0; jj < objects_vb[ii][0]; jj++) {

				int primtype = CGlobals.readUnsignedByte(is);
				objects_vb[ii][cursor++] = primtype;
				int blue = CGlobals.readUnsignedByte(is);
				int green = CGlobals.readUnsignedByte(is);
				int red = CGlobals.readUnsignedByte(is);
				int alpha = CGlobals.readUnsignedByte(is);
				// File bytes come in B, G, R, A order and are repacked as ARGB for
				// Graphics.setColor.
				objects_vb[ii][cursor++] = (alpha << 24) | (red << 16)
						| (green << 8) | blue;
				switch (primtype) {

					case 0:
						//triangle
						for (int kk = 0; kk < 9; kk++) {
							// Little-endian signed 16-bit: bytes 0x10 and 0xFF give 0x10 | (-1 <<
							// 8) = -240.
							objects_vb[ii][cursor++] = CGlobals.readUnsignedByte(is)
									| (CGlobals.readByte(is) << 8);
						}

						break;

					case 1:
						// rect
						for (int kk = 0; kk < 5; kk++) {
							objects_vb[ii][cursor++] = CGlobals.readUnsignedByte(is)
									| (CGlobals.readByte(is) << 8);
						}

						break;

					case 2:
						// line
						for (int kk = 0; kk < 6; kk++) {
							objects_vb[ii][cursor++] = CGlobals.readUnsignedByte(is)
									| (CGlobals.readByte(is) << 8);
						}

						break;

					case 3:
						//sprite
						for (int kk = 0; kk < 3; kk++) {
							objects_vb[ii][cursor++] = CGlobals.readUnsignedByte(is)
									| (CGlobals.readByte(is) << 8);
						}
						break;
				}

			}

		}
		try {
			is.close();
		} catch (Exception ex) {
			CGame.DBG("could not close objects InputStream");
		}
		//loading background
		try {
			is = CGlobals.getFile(backObjects);
			CGlobals.closeFile(backObjects);
			if (is == null) {
				System.err.println("obj file: " + backObjects);
				throw new Exception("File Does Not Exist");
			}
		} catch (Exception ex) {
			System.err.println("CBack::loadObjects\n" + ex.toString());
			return;
		}
		int bobjCount = CGlobals.readUnsignedByte(is);
		// Two ints per background object: type, then colour.
		back_vb = new int[bobjCount * 2];
		int bcursor = 0;
		for (int ii = 0; ii < bobjCount; ii++) {
			back_vb[bcursor++] = CGlobals.readUnsignedByte(is);
			int blue = CGlobals.readUnsignedByte(is);
			int green = CGlobals.readUnsignedByte(is);
			int red = CGlobals.readUnsignedByte(is);
			int alpha = CGlobals.readUnsignedByte(is);
			back_vb[bcursor++] = (alpha << 24) | (red << 16)
					| (green << 8) | blue;

		}
		try {
			is.close();
		} catch (Exception ex) {
			CGame.DBG("could not close objects InputStream");
		}

	}

	/**
	 * Circuit angle bytes are scaled by 170/256: a raw 30 becomes 5100>>8 = 19 degrees.
	 */
	int angScale = 170;

	public static final int tsmin = 200;
	public static final int tsmax = 255;

	public static final int stmin = ROAD_STEP_SIZE / 2;
	public static final int stmax = 1024;

	//************************************** 3 d managment (transform and project)
	public int transformPipeX, transformPipeY, transformPipeZ;

	// Messages:
	public static final int EVENT_NONE = 0;
	/**
	 * Event ids posted to the radio queue; EVENT_NONE is never queued, and some ids change race
	 * state when posted.
	 */
	public static final int EVENT_RACE_STARTED = 1;
	public static final int EVENT_FAILURE = 2;
	public static final int EVENT_RESIGN = 3;
	public static final int EVENT_PITSTOP = 4;
	public static final int EVENT_RACE_OVER = 5;
	public static final int EVENT_LEAD = 6;
	public static final int EVENT_REFUELED = 7;
	public static final int EVENT_ACCIDENT = 8;
	public static final int EVENT_TIRES = 9;
	public static final int EVENT_HULL = 10;
	public static final int EVENT_LAPTIME = 11;

	// a table containing IDs of dropped opponents in an accident
	int[] accident_idx;

	/**
	 * Ring capacity; past 20 unread events the writer overwrites the oldest slots.
	 */
	public static final int QUEUE_SIZE = 20;

	/**
	 * Reads a circuit from the given stream or, if null, the named resource: a short segment
	 * count, then per segment a signed curve byte, a short height, a narrowing byte, object and
	 * background ids and four collision bytes. Then it assigns curve sign codes.
	 */
	void loadCircuit(String filename, InputStream in) {
		InputStream is = null;
		try {
			if (in != null) {
				is = in;
			} else {
				is = getClass().getResourceAsStream(filename);
			}
			if (is == null) {
				System.err.println("circuit: " + filename);
				throw new Exception("File Does Not Exist");
			}
		} catch (Exception ex) {
			System.err.println("CBack::loadCircuit\n" + ex.toString());
			return;
		}
		// The event queue is emptied on every circuit load; resetRadio only resets its cursors.
		for (int i = 0; i < eventQueue.length; i++) {
			eventQueue[i] = -1;
		}
		circuitLength = CGlobals.readShort(is);// read number of segments
		roadAngleHW = new int[circuitLength];
		roadHeight = new int[circuitLength];
		roadCollision = new int[circuitLength];
		roadObjects = new int[circuitLength];
		backObjects = new int[circuitLength];
		road_signe = new int[circuitLength];
		System.out.println("!@!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!==" + circuitLength);
		//            read circuit

		int hght, ang;
		int narr;
		for (int ii = 0; ii < circuitLength; ii++) {
			ang = CGlobals.readByte(is);
			// The curve byte is signed, so left and right curves keep their direction after
			// scaling.
			ang = (ang * angScale) >> 8;
			hght = CGlobals.readShort(is);
			narr = CGlobals.readUnsignedByte(is);
			// The packed value keeps the sign in the upper bits: curve 19 with narrowing 40 gives
			// 4904, and 4904>>8 gives 19 back.
			roadAngleHW[ii] = (ang << 8) | narr;
			roadHeight[ii] = hght;

			roadObjects[ii] = CGlobals.readUnsignedByte(is);
			// 255 is the file's marker for no object.
			if (roadObjects[ii] == 255) {
				roadObjects[ii] = -1;
			}
			backObjects[ii] = CGlobals.readUnsignedByte(is);
			if (backObjects[ii] == 255) {
				backObjects[ii] = -1;
			}


			int typeL = CGlobals.readUnsignedByte(is);
			int limitL = CGlobals.readUnsignedByte(is);
			int typeR = CGlobals.readUnsignedByte(is);
			int limitR = CGlobals.readUnsignedByte(is);

			// Collision data packs into one int: left type, left limit, right type, right limit.
			roadCollision[ii] = (typeL << 24) | (limitL << 16) | (typeR << 8) | limitR;
		}

		// The first segment always gets background object 0, whatever the file holds.
		backObjects[0] = 0;

		// classify each curve to choose the road sign shown for it
		int signe = 0, startpos = 0, angle = 0;
		// Collects runs of segments whose curve has the same sign and, when a run ends, gives each
		// of its segments a code from the run's total and average angle; a run still open at the
		// end keeps code 0.
		for (int i = 0; i < road_signe.length; i++) {

			if (roadAngleHW[i] == 0 && signe == 0) {
				road_signe[i] = 0;
				signe = 0;
				angle = 0;
			} else if (signe == 0) {
				signe = CGlobals.signe(roadAngleHW[i]);
				angle = roadAngleHW[i];
				startpos = i;
			} else if ((signe == CGlobals.signe(roadAngleHW[i]))) {
				// The packed values are summed, narrowing byte included.
				angle += roadAngleHW[i];
			} else {
				// Total scaled by 3/512: four segments packed 4904 sum to 19616, giving 114, and
				// med = 114/4 = 28, so the band 70..120 assigns code 2.
				angle = (angle * 3) >> 9;
				int med = angle / (i - startpos);
				for (int j = startpos; j < i; j++) {
					// The bands are open at both ends, so totals of exactly ±20, ±70 or ±120
					// assign no code.
					if ((angle > 20) && (angle < 70)) {
						if (med > 10) {
							road_signe[j] = 2;
						} else {
							road_signe[j] = 1;
						}
					}
					if ((angle > 70) && (angle < 120)) {
						if (med < 7) {
							road_signe[j] = 1;
						} else {
							road_signe[j] = 2;
						}
					}
					if (angle > 120) {
						if (med > 10) {
							road_signe[j] = 3;
						} else if (med > 5) {
							road_signe[j] = 2;
						} else {
							road_signe[j] = 1;
						}
					}
					if ((angle < -20) && (angle > -70)) {
						if (med < -10) {
							road_signe[j] = -2;
						} else {
							road_signe[j] = -1;
						}
					}
					if ((angle < -70) && (angle > -120)) {
						if (med > -7) {
							road_signe[j] = -1;
						} else {
							road_signe[j] = -2;
						}
					}
					if (angle < -120) {
						if (med < -8) {
							road_signe[j] = -3;
						} else if (med < -5) {
							road_signe[j] = -2;
						} else {
							road_signe[j] = -1;
						}
					}
				}
				// The segment that ended the run starts the next one, or is cleared when it is
				// straight.
				signe = CGlobals.signe(roadAngleHW[i]);
				if (signe != 0) {
					signe = CGlobals.signe(roadAngleHW[i]);
					angle = roadAngleHW[i];
					startpos = i;
				} else {
					road_signe[i] = 0;
					signe = 0;
					angle = 0;
				}
			}
		}
		try {
			is.close();
		} catch (Exception ex) {
			CGame.DBG("could not close circuit InputStream");
		}
	}

	public CBack() {
		cameraSegmentCursor = 0;
	}

	/**
	 * Derives steering and top speed from the setup: defaults of 125 give 256 + (127*768>>8) = 637
	 * steering and 200 + (130*55>>8) = 227 top speed. Recomputing overwrites earlier penalties
	 * from wear and collisions.
	 */
	public void calcPhysics() {
		// recalc steering (according to wings & suspension)
		fSteering = 256 + ((((fWings + (255 - fSuspension)) / 2) * 768) >> 8);
		// recalc top speed (according to wings & acceleration)
		fTopSpeed = 200 + ((((255 - fWings + (255 - fAcceleration)) / 2) * 55) >> 8);

		System.out.println("car physics: steering=" + fSteering
				+ ", top speed=" + fTopSpeed + ", acceleration" + fAcceleration
				+ ", brakes" + fBrakes);
	}

	/**
	 * Puts car, camera, timing and radio state back to the start and rebuilds the road window as a
	 * straight line, each point (15 - ii)*512 ahead, so point 0 sits at 7680 and point 15 at 0.
	 */
	void resetVars() {
		raceStatus = START;
		roadCursor = 0;
		car_gear = 0;

		curveCursor = 0;
		bg_x = 0;
		bg_w = 0;
		bg_h = 0;
		cam_dot = 0;
		cameraSegmentCursor = 0;
		camera_elevation_plus = 0;

		heightCursor = 0;
		nearestObjectCursor = 0;

		car_road_x = 0;
		f_cam_pitch = 0;

		f_cam_road_height = 0;
		f_cam_x = 0;
		f_cam_y = 0;
		f_cam_yaw = 0;
		f_cam_z = 0;
		f_camdir_x = 0;
		f_camdir_z = 0;
		f_camright_x = 0;
		f_camright_z = 0;
		f_car_angle = 0;
		f_car_road_angle = 0;
		f_car_road_height = 0;
		f_car_steer_speed = 0;
		f_car_vx = 0;
		f_car_vy = 0;
		f_car_y = 0;
		f_cardir_x = 0;
		f_cardir_z = 0;
		f_carright_x = 0;
		f_carright_z = 0;
		f_car_vz = 0;
		frameCount = 0;
		time = 0;
		fuel = MAX_FUEL;
		fTires =  MAX_FUEL;
		numColls = 0;
		radioOn = false;
		speedGain = 0;
		lapTimed = false;
		newLapRecord = false;
		lapTime = 0;
		updateRaceFinished = false;
		resetRadio();
		for (int ii = 0; ii < ROAD_POINTS; ii++) {
			f_road_x[ii] = 0;
			f_road_y[ii] = 0;
			f_road_z[ii] = (ROAD_POINTS - ii - 1) * ROAD_STEP_SIZE;
			road_angle_hw[ii] = 0;
			primitives[ii][0] = 0;
			backPrimitives[ii][0] = -1;
		}
		// The first window shift then writes slot 15, the ring slot of the farthest segment.
		nearestObjectCursor = ROAD_POINTS - 1;
	}

	/**
	 * Drops the references to fonts, HUD, sprites and images so they can be collected; loadGameLib
	 * must run again before paint.
	 */
	public void freeGame() {
		try {
			CGame.fontLCD = null;
			CGame.fontLCDR = null;
			CGame.pGame.hud = null;
			CGame.pGame.wheel = null;
			semSprMan = null;
			partSprMan = null;
			carSprMan = null;
			oppSprite = null;
			signs = null;
			spriteImgs = null;
			spriteImgSize = null;
			bg = null;
			System.gc();
			CGame.pGame.debugString = "freeGame";

		} catch (Exception e) {
		}
	}

	/**
	 * Runs one loading stage per call and returns false; any step other than 0 to 4 closes all
	 * libraries and returns true.
	 */
	public boolean loadGP(int step) {
		System.out.println("");
		switch (step) {
			case 0:
				resetVars();
				break;
			case 1:
				loadGameLib();
				semActor.initActor(0, orig_x, 34);
				initRoadImages();
				break;
			case 2:
				// Track files are numbered consecutively from BAHRAIN_TRK, indexed by track.
				loadCircuit(CDef.trackLoadingNames[CGame.currentTrack], CGlobals.getFile(CLib.BAHRAIN_TRK + CGame.currentTrack));
				CGlobals.closeFile(CLib.BAHRAIN_TRK + CGame.currentTrack);
				break;
			case 3:
				autoPilot = false;
				// Thirty-two updates at speed 256 with the race not yet started move the camera so
				// updateRoad fills the straight window with real circuit points; speed is zeroed
				// afterwards.
				startGrid();
				f_car_vz = 256;//started speed
				// update takes bg_x modulo bg_w, and resetVars left bg_w at 0, so the size must be
				// set before the warm-up updates.
				bg_w = bg.getWidth();
				bg_h = bg.getHeight();
				for (int i = 0; i < 32; i++) {
					update();
				}
				f_car_vz = 0;
				bg_w = bg.getWidth();
				bg_h = bg.getHeight();
				break;
			case 4:
				calcPhysics();
				break;
			default:
				CGlobals.closeAll();
				return true;
		}
		System.gc();
		return false;
	} //loadGP

	/**
	 * Transforms a world point into camera space: it subtracts camera position and road height,
	 * rotates by yaw then pitch, and adds the camera elevation to Y, leaving the result in the
	 * transformPipe fields.
	 */
	public void cameraTransformPipe(int inpX, int inpY, int inpZ) {
		int xt, yt, zt, ytn, ztn, xtn;
		xt = inpX - f_cam_x;
		yt = inpY - f_cam_road_height;
		zt = inpZ - f_cam_z;

		// Yaw rotation around the vertical axis with the whole-degree yaw.
		xtn = (zt * sin(f_cam_yaw >> 8) >> 8)
				+ (xt * cos(f_cam_yaw >> 8) >> 8);
		ztn = (zt * cos(f_cam_yaw >> 8) >> 8)
				- (xt * sin(f_cam_yaw >> 8) >> 8);
		ytn = yt;
		//  pipeline
		transformPipeY = (ytn * cos(f_cam_pitch >> 8) >> 8) - (ztn * sin(f_cam_pitch >> 8) >> 8);
		// Pitch rotation mixes Y and depth after the yaw.
		transformPipeZ = (ytn * sin(f_cam_pitch >> 8) >> 8) + (ztn * cos(f_cam_pitch >> 8) >> 8);
		transformPipeX = xtn;

		transformPipeY += CAMERA_ELEVATION + camera_elevation_plus;

	}

	/**
	 * Ring of event ids; -1 marks an empty slot.
	 */
	int[] eventQueue = new int[QUEUE_SIZE];
	/**
	 * Last slot written, -1 before the first post; readCursor is the next slot to read.
	 */
	public static int writeCursor = -1;
	public static int readCursor = 0;
	/**
	 * Frame time of the last post; updateRadio waits 15000 ms after it before random events.
	 */
	public static long lastEvent = -1;
	/**
	 * Frame time the current message began showing.
	 */
	long lastRadio;
	/**
	 * Event now on screen, -1 when none.
	 */
	public static int currEvent = -1;
	/**
	 * Opponent index named by the last resignation message.
	 */
	public int last_opp_resigned;

	/**
	 * Queues an event after applying its side effects: resignation and accident retire opponents,
	 * and tyre and hull events set the failure status.
	 */
	public void postMessage(int id) {
		if (id == EVENT_NONE) {
			return;
		}

		switch (id) {
			case EVENT_RESIGN:
				boolean test = false;
				// Opponents 0 to 2 never retire, and only ones outside the 16-point window
				// qualify.
				for (int i = 3; i < enemy.length; i++) {
					test |= !enemy[i].resigned && (enemy[i].idx < 0 || enemy[i].idx > ROAD_POINTS);
				}
				// With no opponent left to resign there is no message.
				if (!test) {
					return;
				}
				// Random indices are drawn until one lands on an eligible opponent; the check
				// above ensures one exists.
				while (test) {
					int i = CGlobals.randInt(22);
					if (i > 2 && !enemy[i].resigned && (enemy[i].idx < 0 || enemy[i].idx > ROAD_POINTS)) {
						enemy[i].resigned = true;
						last_opp_resigned = i;
						test = false;
						break;
					}
				}
				break;

			case EVENT_TIRES:
				raceStatus = TYRE_FAILURE;
				break;

			case EVENT_HULL:
				raceStatus = HULL_FAILURE;
				break;

			case EVENT_ACCIDENT:
				// 1 + randInt(3) opponents are retired, taken in index order from 3 upward.
				int count = 1 + CGlobals.randInt(3);
				accident_idx = new int[count];
				int pos = 0;
				for (int i = 3; i < enemy.length && count > 0; i++) {
					if (!enemy[i].resigned && (enemy[i].idx < 0 || enemy[i].idx > ROAD_POINTS)) {
						enemy[i].resigned = true;
						accident_idx[pos] = i;
						pos++;
						count--;
					}
				}
				// Fewer may be left to retire than were drawn; the message names only those.
				if (pos == 0) {
					return;
				}
				// The array is trimmed to the opponents actually retired so paintRadio names only
				// them.
				int[] retired = new int[pos];
				System.arraycopy(accident_idx, 0, retired, 0, pos);
				accident_idx = retired;
				break;
		}

		// Only the newest written slot is compared, and getMessage clears slots it reads, so an id
		// posted every frame queues once until it has been read.
		if (writeCursor >= 0 && id == eventQueue[writeCursor] && id != EVENT_RESIGN) {
			return;
		}

		writeCursor++;
		if (writeCursor == QUEUE_SIZE) {
			writeCursor = 0;
		}
		eventQueue[writeCursor] = id;
		lastEvent = CGame.frame_time;
	}

	/**
	 * Returns the next unread event and clears its slot, or -1 when the queue is empty.
	 */
	public int getMessage() {
		int event = eventQueue[readCursor];
		if (event == -1) {
			return -1;
		}
		eventQueue[readCursor] = -1;
		readCursor++;
		readCursor %= QUEUE_SIZE;
		return event;
	}

	/**
	 * Resets the cursors and timers but leaves slot contents; loadCircuit clears those.
	 */
	void resetRadio() {
		writeCursor = -1;
		readCursor = 0;
		lastEvent = -1;
		lastRadio = -1;
		currEvent = -1;
	}

	/**
	 * Once 15 s have passed without an event, each racing frame may post one: of randInt's 10000
	 * values, 0 and 1 give an accident and 2 to 9 a resignation.
	 */
	void updateRadio() {
		if (raceStatus == STARTED) {
			if (CGame.frame_time - lastEvent > 15000) {
				int n = CGlobals.randInt(10000);
				int event = EVENT_NONE;
				if (CGame.gameType != CGame.PRACTICE && hasOpponents) {
					if (n < 2) {
						event = EVENT_ACCIDENT;
					} else if (n < 10) {
						event = EVENT_RESIGN;
					}
				}
				postMessage(event);
			}
		}

	}

	boolean radioOn = false;

	public long startTime;
	public long finishTime;

	/**
	 * Tyre wear per frame: a full 25344 lasts 4224 on-road frames.
	 */
	public static final int TIRE_USAGE = 6;
	public static final int CONSUMPTION = 7;
	/**
	 * Fuel added per pit-stop frame, so an empty tank refills in about 127 frames.
	 */
	public static final int REFUEL = 200;
	public static final int PIT_LAP = 7;

	/**
	 * Shows the current event in the message box for 2500 ms, then fetches the next one from the
	 * queue.
	 */
	void paintRadio(Graphics g) {
		// A new event is shown only when one is pending and its 2500 ms have not run out.
		if (!(currEvent == -1 || CGame.frame_time - lastRadio > 2500)) {
			switch (currEvent) {

				case EVENT_RESIGN:

					// Event texts sit at strings index 145 + event id, and opponent names at
					// CStr.PILOT1 + opponent index.
					messageBox(g, CGame.strings[CStr.PILOT1 + last_opp_resigned]
							+ CGame.strings[145 + currEvent]);

					break;

				case EVENT_ACCIDENT:

					String s = "";
					s = s + CGame.strings[145 + currEvent] + ". ";
					// Every name but the last is followed by a comma.
					for (int i = 0; i < accident_idx.length - 1; i++) {
						s = s + (CGame.strings[CStr.PILOT1 + accident_idx[i]] + ", ");
					}
					s = s + (CGame.strings[CStr.PILOT1 + accident_idx[accident_idx.length - 1]] + " RETIRED");
					messageBox(g, s);
					break;


				case EVENT_LAPTIME:

					if (newLapRecord) {
						messageBox(g, "LAP TIME: " + CGame.time2String(lapTime) + "|New lap record!");
					} else {
						messageBox(g, "LAP TIME: " + CGame.time2String(lapTime));
					}
					break;

				default:

					messageBox(g, CGame.strings[145 + currEvent]);

			} // switch

			// Set while a message shows; update ignores the leave key and paint skips the status
			// box until it clears.
			radioOn = true;
		} else {
			// The display time starts when the event is fetched; if the queue is empty this branch
			// runs again next frame.
			lastRadio = CGame.frame_time;
			currEvent = getMessage();
			radioOn = false;
		}
	}

	/**
	 * Draws a filled, outlined box at (3, 34), 125x23, with text wrapped to 122 pixels at spaces,
	 * dots and exclamation marks, and '|' forcing breaks.
	 */
	public void messageBox(Graphics g, String str) {
		g.setColor(0xB9E0);
		g.fillRect(3, 34, 125, 23);
		g.setColor(0x0);
		g.drawRoundRect(3, 34, 125, 23, 5, 5);
		String[] tmp = CGame.fontmic.getTextFragment(str.toUpperCase(), 122, " .!", '|');
		// A single line is centred vertically; two lines start 4 pixels below the top.
		if (tmp.length == 1) {
			CGame.fontmic.drawText(g, tmp, 8,
					34 + (23 - CGame.fontmic.LETTER_A_HEIGHT) / 2, CGame.fontb.LETTER_A_HEIGHT + 3, 0);
		} else {
			CGame.fontmic.drawText(g, tmp, 8, 34 + 4, CGame.fontmic.LETTER_A_HEIGHT + 2, 0);
		}
	}

	/**
	 * Fractional acceleration carried between frames in 1/256 units.
	 */
	int acc = 0;

	/**
	 * Next collision multiple that costs top speed: penalty n fires at numColls == n*10.
	 */
	int speedPenalty = 1;
	/**
	 * Stage of tyre wear penalties: 1 before the first, 2 after fTires falls below 12800, 3 after
	 * the second.
	 */
	int tirePenalty = 1;
	int suspPenalty = 1;

	/**
	 * Offset added to the dust particle animation id.
	 */
	int sand = 0;
	/**
	 * Car segment within the current lap.
	 */
	int segm = 0;

	/**
	 * lapStart is when the current lap began; lapTime is the last completed lap.
	 */
	long lapTime, lapStart;
	long messagelapTime;

	/**
	 * Latched on entering segment 0 so each lap is timed once.
	 */
	boolean lapTimed = false;
	boolean newLapRecord = false;
	/**
	 * Top-speed bonus as fuel burns: ((MAX_FUEL - fuel)>>8)/10, up to 99/10 = 9 on an empty tank.
	 */
	int speedGain = 0;

	/**
	 * Latch for the one-time end-of-race bookkeeping.
	 */
	boolean updateRaceFinished = false;
	/**
	 * When set, the car follows the road heading and steering, slides and sound are skipped.
	 */
	boolean autoPilot = false;
	boolean firstRace = true;

	// current road segment being drawn, shared with the opponents' painting
	int x1;
	int y1;
	int w1;
	int x2;
	int y2;
	int w2;
	/**
	 * ystep, xstep and wstep are the segment deltas plus one; objects and opponents add them
	 * scaled by z/256.
	 */
	int ystep;
	int xstep;
	int wstep;

	/**
	 * Advances one frame: end-of-race handling, pit and fuel bookkeeping, gears, steering, speed,
	 * movement, road window shift, projection of the window, road-edge collisions, opponents, pit
	 * entry, lap timing and radio events.
	 */
	public void update() {

		// Once the race has ended the frame only handles results and the leave key.
		if (raceStatus == FINISHED || raceStatus == TYRE_FAILURE
				|| raceStatus == HULL_FAILURE || raceStatus == OUT_OF_FUEL) {
			if (!updateRaceFinished) {
				finishTime = CGame.frame_time;
				// Race time is finish time minus the time the semaphore started the race.
				time = (int) (finishTime - startTime);
				updateRaceFinished = true;

				// compute the starting position from the player's qualifying time
				if (CGame.qualify) {
					int k = 0;

					// A failed qualifying run gives 22 minus the number of retired opponents.
					if (raceStatus == HULL_FAILURE || raceStatus == TYRE_FAILURE || raceStatus == OUT_OF_FUEL) {
						// if player finished last because of failure
						k = 22;
						for (int i = 0; i < enemy.length; i++) {
							if (enemy[i].resigned) {
								k--;
							}
						}
					} else {
						// Each 3000 ms slower than the track limit costs one grid slot: limit
						// 90000 at difficulty 1 is 88000, and a time of 95000 passes 88000, 91000
						// and 94000, giving slot 3.
						long limit = CDef.QUALIFY_TIME[CGame.currentTrack] - CEnemy.difficulty * 2000;

						while (time > limit && k < 22) {
							k++;
							limit += 3000;
						}

					}

					startingPos = k;
					// Slot 0 is pole and counts towards the track's pole tally.
					if (k == 0) {
						CGame.trkPoles[CGame.currentTrack]++;
					}
					// The qualifying result is computed once and the frame ends before key
					// handling.
					return;
				}

			}

			// The leave key only acts after any radio message has finished.
			if ((CGame._keyPressed & 0x80010) != 0) {
				if (!radioOn) {
					if (CGame.gameType == CGame.PRACTICE) {
						CGame.gameState = 2;
						CGame.pGame.setMenu(0);
						freeGame();
					} else if (CGame.qualify) {
						// the race length chosen before qualifying
						maxLaps = CGame.maxLaps;
						// The next game state depends on the mode, and the assets are freed before
						// a new load.
						CGame.gameState = 4;
						CGame.loadingStep = 0;
						CGame.qualify = false;
						hasOpponents = true;
						freeGame();
					} else {
						CGame.gameState = 6;
					}
					CGame.resScroll = 0;
					// Keys are cleared so the same press is not read again.
					CGame.pGame.clearKeys();
				}
			}
			return;
		}

		// At the pit, tyres are renewed every frame and fuel is added 200 per frame when this stop
		// refuels; the car leaves after PITSTOP_TIME once the key is held.
		if (raceStatus == PIT_STOP) {
			boolean refuel = false;
			if (((laps == pitLap1 - 1) && refuel1) || ((laps == pitLap2 - 1) && refuel2)) {
				if (fuel < MAX_FUEL) {
					refuel = true;
				}
			}

			// Tyres are reset to full on every pit frame.
			fTires = MAX_FUEL;
			CGame.paintWheel = true;

			if (refuel) {
				fuel += REFUEL;
				if (fuel >= MAX_FUEL) {
					fuel = MAX_FUEL;
					pitLap1 = -1;
				}
			}
			// Two exit conditions: after 4000 ms with the key held, either the car animation has
			// locked or the tank is full or not being refuelled.
			if ((CGame.frame_time - pitStopStart > PITSTOP_TIME) && carActor.framelock
					&& (CGame._key & 0x80010) != 0) {
				raceStatus = STARTED;
				pitLap1 = -1;
			}
			if (((CGame.frame_time - pitStopStart) > PITSTOP_TIME)
					&& (fuel == MAX_FUEL || !refuel)
					&& (CGame._key & 0x80010) != 0) {
				raceStatus = STARTED;
				pitLap1 = -1;
			}
		} else if (raceStatus == STARTED) {
			if (fuelConsumption) {
				// Burn rises with speed: at speed 255 it is 7 + 1 = 8 per frame, at standstill 1.
				fuel = fuel - (CONSUMPTION * f_car_vz / 255 + 1);
				speedGain = ((MAX_FUEL - fuel) >> 8) / 10;
			}

			if (carDamage) {
				fTires -= TIRE_USAGE;
			}

			// The first tyre penalty takes 10 steering once wear drops below 12800.
			if (tirePenalty == 1 && fTires < 12800) {
				tirePenalty++;
				fSteering -= 10;
			}

			// Adding TIRE_USAGE makes the second penalty fire once fTires falls below 6394.
			if (tirePenalty == 2 && fTires + TIRE_USAGE < 6400) {
				tirePenalty++;
				fSteering -= 10;
			}

			// Posted every frame at zero wear; duplicate suppression keeps one copy queued.
			if (fTires <= 0) {
				postMessage(EVENT_TIRES);
			}
			// Fuel is clamped at zero and the race stops.
			if (fuel < 0) {
				fuel = 0;
				raceStatus = OUT_OF_FUEL;
			}
		}

		// The first gear whose bound exceeds the speed is chosen; at 256 or more none matches and
		// the previous gear stays.
		for (int kk = 0; kk < NUM_GEARS; kk++) {
			if (f_car_vz < car_gearLimits[kk * 2]) {
				car_gear = (short) kk;
				break;
			}
		}

		int gearSp = f_car_vz - car_gearDrawLimits[car_gear * 2];
		int gearLim;
		if (car_gear == NUM_GEARS - 1) {
			gearLim = fTopSpeed + speedGain - car_gearDrawLimits[car_gear * 2];
		} else {
			gearLim = car_gearDrawLimits[car_gear * 2 + 1]
					- car_gearDrawLimits[car_gear * 2];
		}

		// Revs within the gear in 1/256: speed 120 in gear 2 (84..160) gives 36*256/76 = 121; top
		// gear measures against top speed plus gain.
		fRev = (gearSp << 8) / gearLim;

		// Road heading at the car from points 15 and 14, narrowing bytes masked and the sign
		// flipped.
		int u1 = -(road_angle_hw[ROAD_POINTS - 1] & 0xffffff00);
		int u2 = -(road_angle_hw[ROAD_POINTS - 2] & 0xffffff00);
		// Blend by covered distance: headings -2560 and -3072 at cam_dot 128 give -2560 -
		// 512*384/512 = -2944.
		f_car_road_angle = u1 + (((u2 - u1) * (ROAD_STEP_SIZE - cam_dot)) / ROAD_STEP_SIZE);
		int old_angle = f_car_angle;

		// Steering keys only count while the race is running.
		boolean bLeft = (((CGame._key & 0x1008) != 0) && raceStatus == STARTED);
		boolean bRight = (((CGame._key & 0x2020) != 0) && raceStatus == STARTED);

		//  based on the angle of the road at the car position
		if (f_car_vz > 0) {
			// Below speed 50 steering scales with speed: at 25 the default 637 turns only
			// 25*637>>8 = 62 per frame.
			int ratio = 256;

			if (f_car_vz < 50) {
				ratio = f_car_vz;
			}

			if (autoPilot) {
				f_car_angle = f_car_road_angle;
			} else if (bLeft) {
				f_car_angle += (ratio * fSteering) >> 8;
				// The car may point at most 6400 (25 degrees) away from the road heading.
				if (f_car_angle > f_car_road_angle + CAR_MAX_ANGLE) {
					f_car_angle = f_car_road_angle + CAR_MAX_ANGLE;
				}
				f_car_steer_speed += (ratio * CAR_MAX_STEER_SPEED) >> 8;
			} else if (bRight) {
				f_car_angle -= (ratio * fSteering) >> 8;
				if (f_car_angle < f_car_road_angle - CAR_MAX_ANGLE) {
					f_car_angle = f_car_road_angle - CAR_MAX_ANGLE;
				}
				f_car_steer_speed -= (ratio * CAR_MAX_STEER_SPEED) >> 8;
			} else {
				// Without steering input the accumulated steer halves each frame.
				f_car_steer_speed = f_car_steer_speed / 2;
			}
		}

		int partID = -1;
		useParticles = false;
		// Each threshold compares with ==; numColls grows by one per hit, so each multiple
		// triggers once.
		if (carDamage) {
			if (numColls == speedPenalty * 10) {
				fTopSpeed--;
				speedPenalty++;
			}

			if (numColls == suspPenalty * 20) {
				fSteering--;
				suspPenalty++;
			}

			// Above 300 collisions the hull fails.
			if (numColls > 300) {//HULL
				postMessage(EVENT_HULL);
			}
		}

		// Braking comes from the brake keys or from a tyre or hull failure, which brings the car
		// to a stop.
		if (((CGame._key & 0x880) != 0)
				|| raceStatus == HULL_FAILURE || raceStatus == TYRE_FAILURE) {
			// STOP !!

			useParticles = true;
			partID = 6;
			f_car_vz -= (CAR_F_BRAKE * fBrakes) >> 8;
			if (f_car_vz < 0) {
				f_car_vz = 0;
			}

		} else {

			if (raceStatus == STARTED) {
				// acc keeps the remainder: fAcceleration 125 with multiplier 4 adds 500, giving +1
				// speed and 244 left, then +2 with 232 left, about 1.95 per frame.
				acc += fAcceleration * car_gearLimits[car_gear * 2 + 1];
				int iAcc = acc & 0xffffff00;
				acc -= iAcc;
				f_car_vz += (iAcc >> 8);

				// Top speed plus fuel bonus is capped at 255.
				int ts = fTopSpeed + speedGain;

				if ((ts > 255)) {
					ts = 255;
				}

				if (f_car_vz > ts) {
					f_car_vz = ts;
				}

			}
		}



		// recalc direction vectors
		// main car (heading) angle
		f_cardir_x = -sin(f_car_angle >> 8);
		// The heading vector is (-sin, cos) of the whole-degree angle, and the right vector is the
		// same at +90.
		f_cardir_z = cos(f_car_angle >> 8);


		// side car angle (90 degrees)
		f_carright_x = -sin((f_car_angle >> 8) + 90);
		f_carright_z = cos((f_car_angle >> 8) + 90);

		// move car forward/right
		int incz = ((f_cardir_z * ((f_car_vz * CAR_MAX_FRONT_SPEED) >> 8)) >> 8) + ((-f_carright_z * ((f_car_vx * CAR_MAX_LATERAL_SPEED) >> 8)) >> 8);
		// The forward step is speed*200/256 along the heading; the lateral step is
		// f_car_vx*255/256 along the right vector, negated.
		int incx = ((f_cardir_x * ((f_car_vz * CAR_MAX_FRONT_SPEED) >> 8)) >> 8) + ((-f_carright_x * ((f_car_vx * CAR_MAX_LATERAL_SPEED) >> 8)) >> 8);

		// Lateral speed lasts one move; later steps set it again for the next frame.
		f_car_vx = 0;
		f_cam_z += incz;
		f_cam_x += incx;

		//*** LOST TRACTION ***//
		int steerRatio = Math.abs((f_car_steer_speed << 8) / 1200);
		// Hard steering bleeds speed: steer 600 gives ratio 128 and factor 245, so speed 200 drops
		// to 191; below about 361 steer nothing is lost.
		int steerBrake = 255 - ((steerRatio * 20) >> 8);
		if (!autoPilot && (steerBrake < 250) && (f_car_vz > 10)) {
			f_car_vz = (f_car_vz * steerBrake) >> 8;
		}

		// Beyond 900 accumulated steer the car throws skid particles.
		if (abs(f_car_steer_speed) > 900) {
			useParticles = true;
			partID = 6;
		}

		// Steering bands select the car animation: 3 straight, 0 to 2 for increasing positive
		// steer, 4 to 6 for increasing negative steer.
		int animID = 3;

		if (f_car_steer_speed < -200) {
			animID = 6;
		} else if (f_car_steer_speed < -100) {
			animID = 5;
		} else if (f_car_steer_speed < -20) {
			animID = 4;
		} else if (f_car_steer_speed > 200) {
			animID = 0;
		} else if (f_car_steer_speed > 100) {
			animID = 1;
		} else if (f_car_steer_speed > 20) {
			animID = 2;
		}

		if (carActor.animationID != animID && raceStatus != PIT_STOP) {
			carActor.setAnimation(animID);
		}

		if (carActor.animationID != 7 && raceStatus == PIT_STOP && CGame.frame_time - pitStopStart < PITSTOP_TIME) {
			carActor.setAnimation(7);
		}

		if (carActor.animationID != 8 && raceStatus == PIT_STOP && CGame.frame_time - pitStopStart > PITSTOP_TIME) {
			carActor.setAnimation(8);
		}

		f_cam_y = f_cam_road_height - (CAMERA_ELEVATION + camera_elevation_plus);
		f_cam_yaw = f_car_angle;

		f_cam_road_height = f_road_y[ROAD_POINTS - 2] + ((f_road_y[ROAD_POINTS - 1] - f_road_y[ROAD_POINTS - 2]) * cam_dot / ROAD_STEP_SIZE);

		// The camera sits on the car and looks along its heading.
		f_camdir_x = f_cardir_x;
		f_camdir_z = f_cardir_z;
		f_camright_x = f_carright_x;
		f_camright_z = f_carright_z;

		// Window shift and height interpolation must follow the move and come before projection.
		updateRoad();

		// Projects window points from nearest to farthest; a point at z 1024, x 256 and height 0
		// maps to half width 129, x 66 + 40 = 106 and y 88 + 39 = 127.
		startDrawPt = 0;
		// transform & project
		for (int ii = ROAD_POINTS - 1; ii >= 0; ii--) {

			int xt, yt, zt, ytn, ztn, xtn;
			xt = f_road_x[ii] - f_cam_x;
			yt = f_road_y[ii] - f_cam_road_height;
			zt = f_road_z[ii] - f_cam_z;
			xtn = (zt * sin(f_cam_yaw >> 8) >> 8)
					+ (xt * cos(f_cam_yaw >> 8) >> 8);
			ztn = (zt * cos(f_cam_yaw >> 8) >> 8)
					- (xt * sin(f_cam_yaw >> 8) >> 8);

			ytn = yt;
			transformPipeX = xtn;
			transformPipeY = ytn;
			transformPipeZ = ztn;

			transformPipeY += CAMERA_ELEVATION + camera_elevation_plus;

			// Zero depth is bumped to 1 to avoid dividing by zero.
			if (transformPipeZ == 0) {
				transformPipeZ = 1;
			}

			// The half width is 132800/z, kept above the narrowing byte.
			road_draw_hw[ii] = 132800 / transformPipeZ << 8 | (road_angle_hw[ii] & 0xff);

			road_draw_x[ii] = orig_x + (ASPECT_X * transformPipeX >> 8) / transformPipeZ;

			road_draw_y[ii] = orig_y + (ASPECT_Y * transformPipeY >> 8) / transformPipeZ;

			// stop at the first point that leaves the screen while the road goes downwards
			if (ii < 13) {
				// Applies only to points 0 to 12; the three nearest are never cut.
				if (((road_draw_x[ii] < 0) || (road_draw_x[ii] + 2
						* (road_draw_hw[ii] >> 8) > 132))
						&& (road_draw_y[ii] > road_draw_y[ii + 1])) {
					// The ground fill in paint starts at road_draw_y[0], so it gets the last kept
					// point's row.
					road_draw_y[0] = road_draw_y[ii + 1];
					startDrawPt = ii + 1;
					break;
				}
			}
		} // for ii

		// Full road width under the car, twice the half width blended between points 13 and 14.
		final int car_road_hw = ((road_draw_hw[ROAD_POINTS - 3] >> 8) + (((road_draw_hw[ROAD_POINTS - 2] >> 8) - (road_draw_hw[ROAD_POINTS - 3] >> 8))
				* cam_dot / ROAD_STEP_SIZE)) << 1;

		// Offset of the screen centre from the road centre over the road width in 1/256: centre at
		// x 56 and width 200 give 10*256/200 = 12.
		car_road_x = ((orig_x - (road_draw_x[ROAD_POINTS - 3] + (road_draw_x[ROAD_POINTS - 2] - road_draw_x[ROAD_POINTS - 3]) * cam_dot / ROAD_STEP_SIZE)) << 8) / (car_road_hw);

		// Collision row of the car's segment; abs folds the negative remainders of the first
		// shifts, so -12 becomes 12.
		int colPack = roadCollision[abs((cameraSegmentCursor - ROAD_POINTS + 1) % circuitLength)];
		int colTypeL = (colPack & 0xff000000) >> 24;
		// The left limit is stored positive and negated, so a byte of 100 means -100.
		int colLimitL = -1 * ((colPack & 0xff0000) >> 16);
		int colTypeR = (colPack & 0xff00) >> 8;
		int colLimitR = (colPack & 0xff);
		// Only the side the car is on is tested.
		if (car_road_x < 0) {
			switch (colTypeL) {
				// Kerb: within ±16 of the limit the car loses half its speed and is pushed back
				// towards the centre.
				case 1://side
					if (car_road_x < colLimitL + 16 && car_road_x > colLimitL - 16) {
						f_car_vz = (f_car_vz) / 2;
						f_car_steer_speed = -CAR_MAX_STEER_SPEED;
						f_car_angle -= CAR_MAX_STEER_ANGLE;
						f_car_vx = CAR_MAX_LATERAL_SPEED;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;

				// Hard point: within ±16 the car drops to speed 20 and gets a large sideways push.
				case 2://hardpoint
					if (car_road_x < colLimitL + 16 && car_road_x > colLimitL - 16) {
						System.out.println("hardpoint stanga");
						f_car_vz = 20;
						f_car_vx = 5100;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;

				// Wall: more than 32 past the limit stops the car; just past it halves the speed;
				// both push it back.
				case 3://wall
					if (car_road_x < colLimitL - 32) {
						f_car_vz = 0;
						f_car_steer_speed = -CAR_MAX_STEER_SPEED;
						f_car_angle -= CAR_MAX_STEER_ANGLE;
						f_car_vx = CAR_MAX_LATERAL_SPEED * 2;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					} else if (car_road_x < colLimitL) {
						f_car_vz = (f_car_vz) / 2;
						f_car_steer_speed = -CAR_MAX_STEER_SPEED;
						f_car_angle -= CAR_MAX_STEER_ANGLE;
						f_car_vx = CAR_MAX_LATERAL_SPEED;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;
			}
		} else {
			switch (colTypeR) {
				case 1://side
					if (car_road_x < colLimitR + 16 && car_road_x > colLimitR - 16) {
						f_car_vz = (f_car_vz) / 2;
						f_car_steer_speed = CAR_MAX_STEER_SPEED;
						f_car_angle += CAR_MAX_STEER_ANGLE;
						f_car_vx = -CAR_MAX_LATERAL_SPEED;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;

				case 2://hardpoint
					if (car_road_x < colLimitR + 16 && car_road_x > colLimitR - 16) {
						System.out.println("hardpoint dreapta");
						f_car_vz = 20;
						f_car_vx = -5100;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;


				case 3://wall
					if (car_road_x > colLimitR + 32) {
						f_car_vz = 0;
						f_car_steer_speed = CAR_MAX_STEER_SPEED;
						f_car_angle += CAR_MAX_STEER_ANGLE;
						f_car_vx = -CAR_MAX_LATERAL_SPEED * 2;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					} else if (car_road_x > colLimitR) {
						f_car_vz = (f_car_vz) / 2;
						f_car_steer_speed = CAR_MAX_STEER_SPEED;
						f_car_angle += CAR_MAX_STEER_ANGLE;
						f_car_vx = -CAR_MAX_LATERAL_SPEED;
						numColls++;
						if (!autoPilot) {
							CGame.sound.startSound(1, 1);
						}
						CGame.vibrate();
					}
					break;
			}
		}

		// off the road (outside the pit area): slow down and throw dust
		if ((car_segm % circuitLength < 5 || car_segm % circuitLength > 10)
				&& (car_road_x < -120 || car_road_x > 120 && f_car_vz > 30)) {
			// && binds tighter than ||, so off-road drag applies left of -120 at any speed and
			// right of 120 only above speed 30; it keeps 250/256 of speed per frame.
			f_car_vz = (f_car_vz * 250) >> 8;
			if (carDamage) {
				fTires -= TIRE_USAGE;
			}

			useParticles = true;

			// Beyond 150 the wide dust animation is used, otherwise the left or right one.
			if (abs(car_road_x) > 150) {
				partID =
						2 + sand;
			} else {
				if (car_road_x < 0) {
					partID = 0 + sand;
				}

				if (car_road_x > 0) {
					partID = 1 + sand;
				}
			}

		}

		if (partID != -1) {
			if (partActor.animationID != partID) {
				partActor.setAnimation(partID);
			}
		}

		// Turning feeds a sideways slide scaled by speed: a turn of 637 adds 637*256/1792 = 91,
		// times 200/256 gives 71.
		int delta_angle = f_car_angle - old_angle;
		if (!autoPilot) {
			f_car_vx += (delta_angle << 8) / 1792;
			f_car_vx = (f_car_vx * f_car_vz) >> 8;
		}

		// compute x shift of the background according to car angle
		bg_x = (4 * f_car_angle * bg_w / 360) >> 8;
		// Four background widths per full turn: 10 degrees with bg_w 132 gives 4*2560*132/360 >> 8
		// = 14.
		bg_x %= bg_w;

		// The car is two points ahead of the window's nearest end.
		car_segm = roadCursor - ROAD_POINTS + 2;
		car_z = car_segm * ROAD_STEP_SIZE + (ROAD_STEP_SIZE - cam_dot);

		if (hasOpponents) {
			if (raceStatus == STARTED) {
				// Position is rebuilt from 1 each racing frame as opponents ahead are counted.
				position = 1;
			}
			int minDelta = -1;
			for (int i = 0; i < enemy.length; i++) {
				if (enemy[i].resigned) {
					continue;
				}
				enemy[i].visible = false;
				enemy[i].update();
				positions[i] = enemy[i].delta;
				positions2[i] = enemy[i].delta2;
				if (raceStatus == STARTED) {
					// Opponents with positive delta are ahead; minDelta keeps the smallest delta2
					// among the rest.
					if (positions[i] > 0) {
						position++;
					} else {
						if (minDelta == -1 || minDelta > positions2[i]) {
							minDelta = positions2[i];
						}
					}

					if (CGame.gameType == CGame.PRACTICE) {
						// keep the single opponent around the player
						if (positions[i] < -ROAD_STEP_SIZE * 2) {
							// In practice the single opponent is moved 30 segments ahead when
							// it falls 2 segments behind, and 32 back when more than 30 ahead.
							enemy[0].init(0, enemy[0].f_z + ROAD_STEP_SIZE * 30);
						} else if (positions[i] > ROAD_STEP_SIZE * 30) {
							enemy[0].init(0, enemy[0].f_z - ROAD_STEP_SIZE * 32);
						}

					}
				}
			}

			// only the nearest opponents ahead are drawn
			int NUM_VISIBLE = 4;

			// Picks up to four opponents with the smallest positive delta2 as visible, consuming
			// each pick with -1.
			for (int i = 0; i < NUM_VISIBLE; i++) {
				int min = -1;
				int jmin = -1;
				for (int j = 0; j < enemy.length; j++) {
					if (positions2[j] > 0) {
						if (positions2[j] < min || min == -1) {
							min = positions2[j];
							jmin = j;
						}
					}
				}
				if (jmin != -1) {
					positions2[jmin] = -1;
					enemy[jmin].visible = true;
				} else {
					break;
				}
			}


			if (raceStatus == STARTED) {
				if (position != lastPos) {
					// The lead message needs a fresh first place, the nearest rival's delta2 below
					// -300 and a non-practice race, and from pole it waits until segment 2.
					if (position == 1 && lastPos != 1 && minDelta < -300 && CGame.gameType != CGame.PRACTICE && (startingPos != 0 || car_segm >= 2)) {
						postMessage(EVENT_LEAD);
					}
					lastPos = position;
				}
			}

			//check if opponents are one over the other
			for (int i = 0; i < enemy.length; i++) {
				// Only opponents inside the window are checked for overlap.
				if (!enemy[i].resigned && enemy[i].idx > 0 && enemy[i].idx < ROAD_POINTS) {
					for (int j = 0; j < enemy.length; j++) {
						if (!enemy[j].resigned && enemy[j].idx > 0 && enemy[j].idx < ROAD_POINTS) {
							if (i != j) {
								if (abs(enemy[i].f_z - enemy[j].f_z) < ROAD_STEP_SIZE * 2) {
									if (abs(enemy[i].f_x - enemy[j].f_x) < 100) {
										int back = j;
										int front = i;
										if (enemy[i].f_z < enemy[j].f_z) {
											back = i;
											front = j;
										}
										// Of two opponents within 1024 in z and 100 in x, the rear
										// one keeps 200/256 of its speed and steps 15 sideways.
										enemy[back].f_vz = (enemy[back].f_vz * 200) >> 8;

										// the car behind moves aside
										if (enemy[back].f_x > enemy[front].f_x) {
											// It steps away from the front car, but turns back at
											// ±110 to stay on the road.
											if (enemy[back].f_x > -110) {
												enemy[back].f_x -= 15;
											} else {
												enemy[back].f_x += 15;
											}

										} else {
											if (enemy[back].f_x < 110) {
												enemy[back].f_x += 15;
											} else {
												enemy[back].f_x -= 15;
											}

										}


									}
								}
							}
						}
					}
				}
			}

		} // hasCompetitors

		// Beyond ±200 the car is forced back: a lateral push of 100 and a heading 768 off the road
		// heading; sound and vibration wait for any playing sound.
		int limit = 200;

		if (car_road_x < -limit) {
			f_car_vx += 100;
			f_car_steer_speed = -CAR_MAX_STEER_SPEED;
			f_car_angle = f_car_road_angle - CAR_MAX_STEER_ANGLE;
			if (!autoPilot && !CGame.sound.isSoundPlaying()) {
				CGame.sound.startSound(1, 1);
				CGame.vibrate();
			}
		} else if (car_road_x > limit) {
			f_car_vx -= 100;
			f_car_steer_speed = CAR_MAX_STEER_SPEED;
			f_car_angle = f_car_road_angle + CAR_MAX_STEER_ANGLE;
			if (!autoPilot && !CGame.sound.isSoundPlaying()) {
				CGame.sound.startSound(1, 1);
				CGame.vibrate();
			}
		}

		// Segment within the lap; segments 0 to 6 announce a stop and from 7 the car enters the
		// pit lane.
		segm = car_segm % circuitLength;
		boolean pitStopping = false;

		if (raceStatus == PIT_STOP || CGame.paused) {
			useParticles = false;
		}

		// A stop is due during the lap before a pit lap, only in races and never in qualifying.
		if (pitStops > 0 && (laps == pitLap1 - 1 || laps == pitLap2 - 1)
				&& !CGame.qualify && CGame.gameType != CGame.PRACTICE) {
			pitStopping = true;
		}

		// Posted every frame in these segments; duplicate suppression keeps one copy queued.
		if (segm < 7 && pitStopping) {
			postMessage(EVENT_PITSTOP);
		}

		// The car is steered along the road and pushed right until it passes 140, where it stops
		// and the pit stop begins.
		if (segm >= 7 && raceStatus == STARTED && pitStopping) {
			if (car_road_x > +140) {
				f_car_vz = 0;
				f_car_vx = 0;

				raceStatus = PIT_STOP;
				pitStopStart = CGame.frame_time;
				pitStops--;

			} else {//get in the pitlane
				f_car_angle = f_car_road_angle;
				f_car_vx = CAR_MAX_LATERAL_SPEED;
			}
		}

		// Lap time is taken on entering segment 0; the latch clears on any other segment.
		if (segm == 0) {
			if (!lapTimed) {
				long now = CGame.frame_time;
				lapTime = now - lapStart;
				// Lap 0 is the first crossing from the grid, which never records or reports a
				// time.
				int lap = car_segm / circuitLength;

				// A time of -1 means the track has no best yet, so any real lap is a record.
				if (CGame.trkBestTime[CGame.currentTrack] <= lapTime && CGame.trkBestTime[CGame.currentTrack] != -1 || lap <= 0) {
					newLapRecord = false;
				} else {
					CGame.trkBestTime[CGame.currentTrack] = (int) lapTime;
					newLapRecord = true;
				}
				messagelapTime = now;
				lapStart = now;
				lapTimed = true;

				if (lap > 0) {
					postMessage(EVENT_LAPTIME);
				}
			}
		} else {
			lapTimed = false;
		}

		// Random radio events come last, after this frame's state is settled.
		updateRadio();

		//*********************** update car sprite
		if ((f_car_vz > 0 && !CGame.paused) || raceStatus == PIT_STOP) {
			// The car animates only while moving and not paused, or during a pit stop.
			carActor.update(carSprMan, false);
		}

	} // update

	/**
	 * Draws back to front on a 132x176 screen clipped to rows 34..161: sky, scrolled background,
	 * ground gradient, background objects and road, objects and opponents, car, particles, sign,
	 * semaphore, radio and status boxes.
	 */
	public void paint(Graphics g) {
		g.setClip(0, 0, 132, 176);

		g.clipRect(0, 34,
				132, 128);

		g.setColor(SKY_COLOR);
		// Sky fills down to the horizon row 88.
		g.fillRect(0, 0, 132, 88);
		g.setColor(BG_COLOR_FAR);
		g.fillRect(0, 88, 132, bg_h - road_draw_y[0]);

		// draw the scrolling background, wrapped around horizontally
		int add = 4;
		// A nonzero offset wraps the image: bg_w 200 and bg_x -50 draw source 50..199 at x 0 and
		// source 0..49 at x 150.
		if (bg_x == 0) {
			g.drawImage(bg, bg_x, 88 - bg_h + add, 0);
		} else if (bg_x < 0) {
			g.drawRegion(bg, -bg_x, 0, bg_w + bg_x, bg_h, 0, 0, 88 - bg_h + add, 0);
			g.drawRegion(bg, 0, 0, -bg_x, bg_h, 0, bg_w + bg_x, 88 - bg_h + add, 0);
		} else {
			// A positive offset draws source 0..149 at x 50 and the last 50 columns at x 0.
			g.drawRegion(bg, 0, 0, bg_w - bg_x, bg_h, 0, bg_x, 88 - bg_h + add, 0);
			g.drawRegion(bg, bg_w - bg_x, 0, bg_x, bg_h, 0, 0, 88 - bg_h + add, 0);
		}

		int rectStartY = 0;
		int rectEndY = 0;

		// ground gradient from the far to the near color
		for (int ii = 0; ii < 5; ii++) {
			// Five bands blend far to near ground colour at 0, 51, 102, 153 and 204 parts of 256,
			// growing in height as the square of the band.
			int rap = (ii << 8) / 5;
			int underColor = (((BG_COLOR_FAR_R * (255 - rap)) >> 8)
					+ ((BG_COLOR_NEAR_R * rap) >> 8) << 16)
					| (((BG_COLOR_FAR_G * (255 - rap)) >> 8)
					+ ((BG_COLOR_NEAR_G * rap) >> 8) << 8)
					| (((BG_COLOR_FAR_B * (255 - rap)) >> 8)
					+ ((BG_COLOR_NEAR_B * rap) >> 8));


			g.setColor(underColor);
			rectStartY = road_draw_y[0] + ii * ii;
			rectEndY = road_draw_y[0] + (ii + 1) * (ii + 1);
			if (ii == 0) {
				// The first band starts just under the background image instead.
				rectStartY = 88 + add;
			}
			if (rectEndY > 176) {
				rectEndY = 176;
			}
			g.fillRect(0, rectStartY, 132, rectEndY - rectStartY);
		}
		g.setColor(BG_COLOR_NEAR);

		// Below the bands the near colour fills the rest.
		g.fillRect(0, rectEndY, 132, 176 - rectEndY);

		// With endp at 1000 the fill loop after the road draws no rows.
		int endp = 1000;
		//*** draw the background objects and the road

		for (int ii = startDrawPt; ii < ROAD_POINTS - 1; ii++) {
			// Ring slot for draw index ii, farthest segments first.
			int bkobjcursor = (ii + nearestObjectCursor + 1) % ROAD_POINTS;
			if (backPrimitives[bkobjcursor][0] >= 0) {

				int x1 = road_draw_x[ii];
				int y1 = road_draw_y[ii];
				int x2 = road_draw_x[ii + 1];
				int y2 = road_draw_y[ii + 1];
				if (y2 > 176) {
					y2 = 176;
				}
				int bktype = backPrimitives[bkobjcursor][0];
				int bkcolor = backPrimitives[bkobjcursor][1];
				// darker with the distance
				int rap = ((ii + 5) << 8) / (ROAD_POINTS + 4);
				// Darker with distance: (ii + 5)*256/20 gives 64 at ii 0 and 243 at ii 14.
				int red = (bkcolor & 0xff0000) >> 16;
				int green = (bkcolor & 0xff00) >> 8;
				int blue = (bkcolor & 0xff);
				bkcolor = ((((red * rap) >> 8)) << 16) | ((((green * rap) >> 8)) << 8) | ((((blue * rap) >> 8)));

				g.setColor(bkcolor);
				// Types: 0 is a full-width band, 1 fills right of the road point, 2 left of it, 4
				// a block from the road's right edge up to the top.
				switch (bktype) {
					case 0:
						g.fillRect(0, y1, 132, y2 - y1);
						break;

					case 1:
						g.fillRect(x1, y1, 132 - x1, y2 - y1);
						break;

					case 2:

						g.fillRect(0, y1, x1, y2 - y1);
						break;

					case 4:
						int rhw1 = road_draw_hw[ii] >> 8;
						int rhw2 = road_draw_hw[ii + 1] >> 8;
						g.setColor(bkcolor);
						g.fillRect(x1 + rhw1 , 0, x2 + rhw2 - x1 - rhw1, y2 + 1);
						break;
				}
			}

			// Each road row blends x and half width from this point to the next; the narrowing
			// byte trims the width.
			if (ii >= ROAD_DRAW_START_POINT_IDX && ii < ROAD_POINTS - 1) {
				int startx = road_draw_x[ii];
				int starthw = road_draw_hw[ii] >> 8;
				int starty = road_draw_y[ii];
				int dst = road_draw_y[ii + 1] - road_draw_y[ii];
				if (dst > 0) {
					int xpas = ((road_draw_x[ii + 1] - startx) << 8) / dst;

					int hwpas = (((road_draw_hw[ii + 1] >> 8) - starthw) << 8) / dst;
					for (int jj = 0; jj < dst; jj++) {
						if (starty + jj > 176) {
							break;
						}
						int curhw = starthw + ((jj * hwpas) >> 8);
						int curx = startx + ((jj * xpas) >> 8);
						// Narrowing shrinks the row: half width 100 with byte 64 trims 25, drawing
						// 150 pixels.
						int modcurhw = (curhw * (road_draw_hw[ii] & 0xff)) >> 8;
						// Rows 48 wide or less use the far colour, 500 or more the near colour,
						// and between, half width 100 picks level (200 - 48)*64/452 = 21.
						if (curhw << 1 <= ROAD_TEX_FAR_WIDTH) {
							g.setColor(ROAD_COLOR_FAR);
							g.fillRect(curx - (curhw - modcurhw), starty + jj, 2 * (curhw - modcurhw), 1);

						} else if (curhw << 1 >= ROAD_TEX_NEAR_WIDTH) {
							g.setColor(ROAD_COLOR_NEAR);
							g.fillRect(curx - (curhw - modcurhw), starty + jj, 2 * (curhw - modcurhw), 1);
						} else {
							int roadline = (((curhw << 1) - ROAD_TEX_FAR_WIDTH) * ROAD_TEX_LEVELS / (ROAD_TEX_NEAR_WIDTH - ROAD_TEX_FAR_WIDTH));
							// Bank choice alternates with segment parity, which draws the road
							// stripes.
							g.setColor(roadColors[(cameraSegmentCursor + ii) % 2][roadline]);
							g.fillRect(curx - (curhw - modcurhw), starty + jj, 2 * (curhw - modcurhw), 1);
						}
					}
				}//if (dst>0)
			}

		}
		for (int i = 0; i < 162 - endp; i++) {
			g.setColor(ROAD_COLOR_NEAR);
			g.drawLine(0, endp + i, 132, endp + i);
		}

		// Objects and opponents are drawn far to near, so nearer ones cover farther ones; the
		// segment fields are left for CEnemy.paint.
		for (int ii = 0; ii < ROAD_POINTS - 1; ii++) {
			x1 = road_draw_x[ii];
			y1 = road_draw_y[ii];
			w1 = road_draw_hw[ii] >> 8;
			x2 = road_draw_x[ii + 1];
			y2 = road_draw_y[ii + 1];
			w2 = road_draw_hw[ii + 1] >> 8;
			ystep = (y2 - y1 + 1);
			wstep = (w2 - w1 + 1);
			xstep = (x2 - x1 + 1);

			if (hasOpponents) {
				for (int i = 0; i < enemy.length; i++) {
					// An opponent at window index ii + 1 is drawn with this segment's values.
					if (enemy[i].idx == ii + 1) {
						enemy[i].paint(g);
					}
				}
			}

			int objcursor = (ii + nearestObjectCursor + 1) % ROAD_POINTS;
			// Objects on the two nearest segments are not drawn.
			if ((primitives[objcursor][0] > 0) && ii < 14) {
				int cursor = 1;
				for (int jj = 0; jj < primitives[objcursor][0]; jj++) {//draw object
					switch (primitives[objcursor][cursor]) {
						case 0:
							//RENDER TRIANGLE

							cursor++;
							int tcol = primitives[objcursor][cursor++];
							g.setColor(tcol);

							int tr1_x = primitives[objcursor][cursor++];
							int tr1_y = primitives[objcursor][cursor++];
							int tr1_z = primitives[objcursor][cursor++];
							int tr2_x = primitives[objcursor][cursor++];
							int tr2_y = primitives[objcursor][cursor++];
							int tr2_z = primitives[objcursor][cursor++];
							int tr3_x = primitives[objcursor][cursor++];
							int tr3_y = primitives[objcursor][cursor++];
							int tr3_z = primitives[objcursor][cursor++];

							// Object z is in 1/256 of the segment, and x and y scale with the
							// interpolated half width: width 40, wstep 11 and z 128 give 45, so x
							// 512 lands 90 pixels off the road point.
							int tw1 = w1 + ((wstep * tr1_z) >> 8);
							int tx1 = x1 + ((xstep * tr1_z) >> 8);
							int ty1 = y1 + ((ystep * tr1_z) >> 8);
							int tw2 = w1 + ((wstep * tr2_z) >> 8);
							int tx2 = x1 + ((xstep * tr2_z) >> 8);
							int ty2 = y1 + ((ystep * tr2_z) >> 8);
							int tw3 = w1 + ((wstep * tr3_z) >> 8);
							int tx3 = x1 + ((xstep * tr3_z) >> 8);
							int ty3 = y1 + ((ystep * tr3_z) >> 8);

							int trix1 = tx1 + ((tr1_x * tw1) >> 8);
							int triy1 = ty1 + ((tr1_y * tw1) >> 8);
							int trix2 = tx2 + ((tr2_x * tw2) >> 8);
							int triy2 = ty2 + ((tr2_y * tw2) >> 8);
							int trix3 = tx3 + ((tr3_x * tw3) >> 8);
							int triy3 = ty3 + ((tr3_y * tw3) >> 8);

							g.fillTriangle(trix1, triy1, trix2, triy2, trix3, triy3);

							break;

						case 1:
							//RENDER RECTANGLE

							cursor++;
							int rcol = primitives[objcursor][cursor++];
							g.setColor(rcol);

							int rc1_x = primitives[objcursor][cursor++];
							int rc1_y = primitives[objcursor][cursor++];
							int rc1_z = primitives[objcursor][cursor++];
							int rc1_w = primitives[objcursor][cursor++];
							int rc1_h = primitives[objcursor][cursor++];

							int rw1 = w1 + ((wstep * rc1_z) >> 8);
							int rx1 = x1 + ((xstep * rc1_z) >> 8);
							int ry1 = y1 + ((ystep * rc1_z) >> 8);

							int rcx = rx1 + ((rc1_x * rw1) >> 8);
							int rcy = ry1 + ((rc1_y * rw1) >> 8);
							int rcw = (rc1_w * rw1) >> 8;
							int rch = (rc1_h * rw1) >> 8;

							// A rectangle starting left of or above the screen is trimmed to start
							// at zero.
							if (rcx < 0) {
								rcw += rcx;
								rcw = rcw > 132 ? 132 : rcw;
								rcx = 0;
							}
							if (rcy < 0) {
								rch += rcy;
								rch = rch > 176 ? 176 : rch;
								rcy = 0;
							}

							g.fillRect(rcx, rcy, rcw, rch);
							break;

						case 2:
							//RENDER LINE
							cursor++;
							int lcol = primitives[objcursor][cursor++];
							g.setColor(lcol);

							int r1_x = primitives[objcursor][cursor++];
							int r1_y = primitives[objcursor][cursor++];
							int r1_z = primitives[objcursor][cursor++];
							int r2_x = primitives[objcursor][cursor++];
							int r2_y = primitives[objcursor][cursor++];
							int r2_z = primitives[objcursor][cursor++];

							int lw1 = w1 + ((wstep * r1_z) >> 8);
							int lx1 = x1 + ((xstep * r1_z) >> 8);
							int ly1 = y1 + ((ystep * r1_z) >> 8);

							int lw2 = w1 + ((wstep * r2_z) >> 8);
							int lx2 = x1 + ((xstep * r2_z) >> 8);
							int ly2 = y1 + ((ystep * r2_z) >> 8);

							g.drawLine(lx1 + ((r1_x * lw1) >> 8), ly1 + ((r1_y * lw1) >> 8), lx2 + ((r2_x * lw2) >> 8), ly2 + ((r2_y * lw2) >> 8));

							break;

						case 3:
							//RENDER SPRITE
							cursor++;
							int id = primitives[objcursor][cursor++];

							int s1_x = primitives[objcursor][cursor++];
							int s1_y = primitives[objcursor][cursor++];
							int s1_z = primitives[objcursor][cursor++];

							int sw1 = w1 + ((wstep * s1_z) >> 8);
							int sx1 = x1 + ((xstep * s1_z) >> 8);
							int sy1 = y1 + ((ystep * s1_z) >> 8);

							// The sprite copy matches the window index and is anchored by its
							// packed half width and height.
							int frame = CEnemy.scaleIdx[ii];

							g.drawImage(spriteImgs[id][frame], sx1 + ((s1_x * sw1) >> 8) - (spriteImgSize[id][frame] >> 8), sy1 + ((s1_y * sw1) >> 8) - (spriteImgSize[id][frame] & 0xff), 0);

							break;
					}
				}
			}
		} // ii


		// The car is drawn after the road and objects so it stays on top.
		carActor.posY = CAR_SCREEN_POS_Y;
		carActor.draw(g, carSprMan);

		// Particles show only outside segments 5 to 10 and animate only when not paused.
		if ((car_segm % circuitLength < 5 || car_segm % circuitLength > 10) && useParticles) {
			partActor.posY = carActor.posY;
			if (!CGame.paused) {
				partActor.update(partSprMan, false);
			}
			partActor.draw(g, partSprMan);
		}

		// DRAW ROAD SIGNALS
		// The sign shown belongs to the segment 4 ahead of the car.
		int cursor = (roadCursor - 10) % circuitLength;

		int sx = 0, sy = 0;
		// Java's % can be negative, so the index is wrapped into the circuit.
		if (cursor < 0) {
			cursor += circuitLength;
		}
		// Sheet row 0 holds positive codes and row 1 negative ones; the column steps 23 pixels for
		// magnitudes 2 and 3.
		if (road_signe[cursor] < 0) {
			sy += 23;
		}

		if (abs(road_signe[cursor]) > 1) {
			sx += 23;
		}
		if (abs(road_signe[cursor]) > 2) {
			sx += 23;
		}
		if (road_signe[cursor] != 0) {
			g.drawRegion(signs, sx, sy, 23, 23, 0, 55, 35, 0);
		}

		// ******** draw semaphore *******
		if (!(semActor.framelock) && semActor.posY > -50) {
			semActor.draw(g, semSprMan);
			// The semaphore advances at most once per second and not while paused.
			if (CGame.frame_time - semaphore_time > 1000) {
				if (!semActor.framelock && !CGame.paused) {
					semActor.update(semSprMan, false);
				}
				semaphore_time = CGame.frame_time;
			} // semaphoreTimer

			// Frame 6 starts the race and stamps start and lap times; afterwards the semaphore
			// slides up 3 pixels per frame until it leaves the screen.
			if (semActor.currentFrame == 6) {
				if (raceStatus == START) {
					raceStatus = STARTED;
					startTime = CGame.frame_time;
					lapStart = startTime;
					time = 0;
				} else {
					semActor.posY -= 3;
				} // game started ?

				if (semActor.framelock)
				{
					postMessage(EVENT_RACE_STARTED);
				}
			}
		} // semaphore started ?

		// paintRadio runs first so radioOn is current for the status box below.
		paintRadio(g);


		// Status boxes show only while no radio message is on screen.
		if (!radioOn) {
			switch (raceStatus) {

				case FINISHED:
					if (CGame.qualify) {
						messageBox(g, CGame.strings[CStr.START_POS] + ": " + (startingPos + 1) + ". " + CGame.strings[CStr.PRESS5]);
					} else {
						if (position == 1) {
							messageBox(g, "You won.|" + CGame.strings[CStr.PRESS5]);
						} else {
							messageBox(g, "Race finished.|" + CGame.strings[CStr.PRESS5]);
						}
					}
					break;

				case HULL_FAILURE:

					messageBox(g, "Hull failure.|" + CGame.strings[CStr.PRESS5]);

					break;

				case TYRE_FAILURE:

					messageBox(g, "Tyre failure.|" + CGame.strings[CStr.PRESS5]);

					break;

				case OUT_OF_FUEL:

					messageBox(g, "Out of fuel.|" + CGame.strings[CStr.PRESS5]);

					break;

				case PIT_STOP:

					// The wait message holds until 4000 ms have passed and the leaving animation
					// has locked.
					if (CGame.frame_time - pitStopStart < PITSTOP_TIME || carActor.animationID != 8 || !carActor.framelock) {
						messageBox(g, "Pit stop. Please wait...");

					} else {
						boolean refuel = false;
						if (((laps == pitLap1 - 1) && refuel1) || ((laps == pitLap2 - 1) && refuel2)) {
							if (fuel < MAX_FUEL) {
								refuel = true;
							}
						}
						// With the tank not full, a refuelling stop or an unlocked animation still
						// shows the refuel message.
						if (fuel != MAX_FUEL && (refuel || !carActor.framelock)) {
							messageBox(g, "Refuelling. Press 5 to race");
						} else {
							messageBox(g, "GO! GO!|Press 5 to race");
						}

					}

					break;
			}
		} // if (!radioOn)



		// The pause box is drawn last, over everything else.
		if (CGame.paused) {
			messageBox(g, "PAUSED");
		}
	}
}
