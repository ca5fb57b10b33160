/**
 * Menu lists, option tables and per-track constants shared by CGame, CBack and CEnemy. Menu lists
 * hold CStr string ids; an option table has one row per list entry (see CGame.drawOptions).
 */
interface CDef
{
	/**
	 * The list and table pairs below are matched by index: entry i of a list uses row i of its
	 * table. Adding an entry therefore needs a new row at the same place.
	 */
	int[] mainMenu = {CStr.INSTANT_GP, CStr.CUSTOM_GP, CStr.CHAMPIONSHIP, CStr.PRACTICE, CStr.OPTIONS, CStr.HELP, CStr.ABOUT, CStr.EXIT};
	/**
	 * exitMenu and confirmMenu hold the same two ids but are separate arrays, so changing one
	 * leaves the other as it is.
	 */
	int[] exitMenu = {CStr.YES, CStr.NO};
	int[] confirmMenu = {CStr.YES, CStr.NO};
	int[] newCS = {CStr.NEW, CStr.CONTINUE};

	int[] gameOptions = {CStr.SOUND, CStr.VIBRATION, CStr.PLAYER_NAME};
	/**
	 * The player-name row holds only CStr.EMPTY, unlike the two ON/OFF rows.
	 */
	int[][] optOptions = {{CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}, {CStr.EMPTY}};

	int[] inGameMenu = {CStr.RESUME, CStr.SOUND, CStr.VIBRATION, CStr.MAIN_MENU};
	/**
	 * Resume and main menu get single EMPTY rows, and sound and vibration keep the same ON/OFF
	 * order as optOptions.
	 */
	int[][] igmOptions = {{CStr.EMPTY}, {CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}, {CStr.EMPTY}};

	int[] carSetup = {CStr.WINGS, CStr.SUSPENSION, CStr.ACCELERATION, CStr.BRAKE, CStr.RESET_DEFAULTS};
	/**
	 * The four tuning entries hold -2 instead of a string id, and the reset entry holds EMPTY, so
	 * five rows match five entries.
	 */
	int[][] setupOptions = {{-2}, {-2}, {-2}, {-2}, {CStr.EMPTY}};

	int[] gpHistory = {CStr.LAPS, CStr.LENGTH, CStr.POLES, CStr.WINS, CStr.TOTAL_PTS, CStr.PLAYED, CStr.BEST_LAP_TIME};
	/**
	 * Only laps and length point to string ids, and the other five rows hold -1.
	 */
	int[][] historyOptions = {{CStr.LAPS1}, {CStr.LENGTH1}, {-1}, {-1}, {-1}, {-1}, {-1}};

	int[] gpDifficulty = {CStr.OPPONENTS, CStr.DIFFICULTY, CStr.TIRE_GRIP, CStr.CAR_FAILURE, CStr.CAR_DAMAGE, CStr.FUEL};
	/**
	 * Six rows for six entries, with opponents first.
	 */
	int[][] diffOptions = {{CStr.YES, CStr.NO}, {CStr.EASY, CStr.NORMAL, CStr.HARD}, {CStr.ARCADE, CStr.REALISTIC},
			{CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}};
	/**
	 * The championship lists drop the opponents entry, so every row moves up by one: difficulty is
	 * row 1 of diffOptions but row 0 of diffOptionsCS.
	 */
	int[] gpDifficultyCS = {CStr.DIFFICULTY, CStr.TIRE_GRIP, CStr.CAR_FAILURE, CStr.CAR_DAMAGE, CStr.FUEL};
	int[][] diffOptionsCS = {{CStr.EASY, CStr.NORMAL, CStr.HARD}, {CStr.ARCADE, CStr.REALISTIC},
			{CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}, {CStr.ON, CStr.OFF}};

	int[] gpStrategy = {CStr.LAPS_NO, CStr.PIT_STOP, CStr.PIT_STOP_LAP1, CStr.PIT_STOP_FUEL1, CStr.PIT_STOP_LAP2, CStr.PIT_STOP_FUEL2};
	/**
	 * The pit stop row holds three -1 values, not string ids.
	 */
	int[][] strategyOptions = {{CStr.FOUR, CStr.SIX, CStr.EIGHT}, {-1, -1, -1}, {-1}, {CStr.YES, CStr.NO}, {-1}, {CStr.YES, CStr.NO}};
	int[] gpStrategyP = {CStr.LAPS_NO, CStr.PIT_STOP, CStr.PIT_STOP_LAP1, CStr.PIT_STOP_FUEL1, CStr.PIT_STOP_LAP2, CStr.PIT_STOP_FUEL2};
	/**
	 * The same content as gpStrategy and strategyOptions, kept in separate arrays.
	 */
	int[][] strategyOptionsP = {{CStr.FOUR, CStr.SIX, CStr.EIGHT}, {-1, -1, -1}, {-1}, {CStr.YES, CStr.NO}, {-1}, {CStr.YES, CStr.NO}};

	int[] subMenusC = {CStr.HISTORY, CStr.DIFFICULTY, CStr.CAR_SETUP, CStr.STRATEGY};
	int[] subMenusCS = {CStr.HISTORY, CStr.DIFFICULTY, CStr.CAR_SETUP, CStr.STRATEGY};
	/**
	 * Three lists with equal ids, one each for custom GP, championship and practice.
	 */
	int[] subMenusP = {CStr.HISTORY, CStr.DIFFICULTY, CStr.CAR_SETUP, CStr.STRATEGY};

	/**
	 * The 17 tracks in the order of the circuits in the levels library.
	 */
	int[] trackNames = {CStr.BAHRAIN, CStr.MALAYSIA, CStr.AUSTRALIA, CStr.SAN_MARINO, CStr.EUROPE, CStr.SPAIN,
			CStr.GREAT_BRITAIN, CStr.CANADA, CStr.USA, CStr.FRANCE, CStr.GERMANY, CStr.HUNGARY, CStr.TURKEY,
			CStr.ITALY, CStr.CHINA, CStr.JAPAN, CStr.BRASIL};

	/**
	 * These paths, trackNames, flip_back_buffer_coordinates and QUALIFY_TIME are parallel, with 17
	 * entries each indexed by track. Reordering one array alone pairs tracks with the wrong data.
	 */
	String[] trackLoadingNames = {"/bahrain.trk", "/malaysia.trk", "/australia.trk", "/sanmarino.trk",
			"/europe.trk", "/spain.trk", "/britain.trk", "/canada.trk", "/usa.trk", "/france.trk",
			"/germany.trk", "/hungary.trk", "/turkey.trk", "/italy.trk", "/china.trk", "/japan.trk",
			"/brasil.trk"};

	/**
	 * Per track outline in tracks.pak: true reverses its point order.
	 */
	boolean[] flip_back_buffer_coordinates = {false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false, false};

	/**
	 * Two-lap qualifying time in ms of a clean run on each track.
	 */
	int[] QUALIFY_TIME = {72000, 69800, 63000, 60700, 65200, 58400, 67500, 56100, 74300,
			53800, 64100, 55000, 70900, 61800, 73200, 68600, 66400};

	/**
	 * 256 * sin of each whole degree.
	 */
	int[] f_sin = {
		0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62,
		66, 71, 75, 79, 83, 88, 92, 96, 100, 104, 108, 112, 116, 120, 124,
		128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165, 168, 171, 175, 178,
		181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219,
		222, 224, 226, 228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246,
		247, 248, 249, 250, 251, 252, 253, 254, 254, 255, 255, 255, 256, 256, 256,
		256, 256, 256, 256, 255, 255, 255, 254, 254, 253, 252, 251, 250, 249, 248,
		247, 246, 245, 243, 242, 241, 239, 237, 236, 234, 232, 230, 228, 226, 224,
		222, 219, 217, 215, 212, 210, 207, 204, 202, 199, 196, 193, 190, 187, 184,
		181, 178, 175, 171, 168, 165, 161, 158, 154, 150, 147, 143, 139, 136, 132,
		128, 124, 120, 116, 112, 108, 104, 100, 96, 92, 88, 83, 79, 75, 71,
		66, 62, 58, 53, 49, 44, 40, 36, 31, 27, 22, 18, 13, 9, 4,
		0, -4, -9, -13, -18, -22, -27, -31, -36, -40, -44, -49, -53, -58, -62,
		-66, -71, -75, -79, -83, -88, -92, -96, -100, -104, -108, -112, -116, -120, -124,
		-128, -132, -136, -139, -143, -147, -150, -154, -158, -161, -165, -168, -171, -175, -178,
		-181, -184, -187, -190, -193, -196, -199, -202, -204, -207, -210, -212, -215, -217, -219,
		-222, -224, -226, -228, -230, -232, -234, -236, -237, -239, -241, -242, -243, -245, -246,
		-247, -248, -249, -250, -251, -252, -253, -254, -254, -255, -255, -255, -256, -256, -256,
		-256, -256, -256, -256, -255, -255, -255, -254, -254, -253, -252, -251, -250, -249, -248,
		-247, -246, -245, -243, -242, -241, -239, -237, -236, -234, -232, -230, -228, -226, -224,
		-222, -219, -217, -215, -212, -210, -207, -204, -202, -199, -196, -193, -190, -187, -184,
		-181, -178, -175, -171, -168, -165, -161, -158, -154, -150, -147, -143, -139, -136, -132,
		-128, -124, -120, -116, -112, -108, -104, -100, -96, -92, -88, -83, -79, -75, -71,
		-66, -62, -58, -53, -49, -44, -40, -36, -31, -27, -22, -18, -13, -9, -4
	};
}
