import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: driving a race: controls, collisions, off-road, signs, lap records, radio and failures. */
public class DrivingTest extends GameHarness
{
	/** Custom GP on a track, with or without opponents. */
	static CBack race(int track, boolean opponents)
	{
		openMainEntry(1);
		press(RIGHT, track - CGame.currentTrack);
		assertEquals(track, CGame.currentTrack);
		press(SOFT_LEFT);
		if (CBack.hasOpponents != opponents)
			press(RIGHT);
		press(SOFT_LEFT, 3);
		waitForRaceStart();
		return CGame.back;
	}

	/**
	 * Gives every segment one collision type and limit on one side, moves the opponents away and
	 * steers into it until the car is hit.
	 */
	static void steerInto(CBack b, int type, int limit, boolean left)
	{
		java.util.Arrays.fill(b.roadCollision, 0);
		drive("lane", LANE, 1000, () -> Math.abs(b.car_road_x - LANE_X) < 24);
		for (int i = 0; i < b.circuitLength; i++)
			b.roadCollision[i] = left ? (type << 24) | (limit << 16) : (type << 8) | limit;
		clearRoad(b);
		int hits = b.numColls;
		drive("collision " + type, left ? LEFT_KEY : RIGHT_KEY, 200, () -> b.numColls > hits);
	}

	/** An LCD digit cell on the screen shows the colour. */
	static boolean lit(int x, int y, int colour)
	{
		for (int i = 0; i < 6 * 8; i++)
			if (screen(x + i % 6, y + i / 6) == colour)
				return true;
		return false;
	}

	/** Puts the opponents far behind the car. */
	static void clearRoad(CBack b)
	{
		for (CEnemy e : b.enemy)
			e.f_z = b.car_z - 20000;
	}

	/** The radio shows the message or has it queued. */
	static boolean radio(CBack b, int event)
	{
		for (int e : b.eventQueue)
			if (e == event)
				return true;
		return CBack.currEvent == event;
	}

	@BeforeClass
	public static void mainMenu()
	{
		startToMainMenu(false);
	}

	@Test
	public void carIsDrivenAndMeetsTheRoad()
	{
		CBack b = race(3, true);

		// automatic acceleration and gears, then a hit on the opponent ahead in the same lane
		b.autoPilot = true;
		drive("an opponent", 0, 3000, () -> b.numColls > 0);
		assertTrue(b.f_car_vz < b.fTopSpeed);
		drive("top gear", LANE, 3000, () -> b.car_gear == CBack.NUM_GEARS - 1);
		assertTrue(b.fRev >= 0 && b.fRev <= 255);

		// the HUD: LCD digits for the lap and the clock, the gear in red
		frames(3);
		assertTrue(lit(23, 13, 0xb4ffb4));
		assertTrue(lit(82, 23, 0xb4ffb4));
		assertTrue(lit(52, game.wheelY + 5, 0xff2a2a));

		// steering turns the car and its sprite, braking slows it and smokes
		int x = b.car_road_x;
		drive("steer right", RIGHT_KEY, 40, () -> b.car_road_x > x + 20);
		assertTrue(b.carActor.animationID > 3);
		int speed = b.f_car_vz;
		drive("brake", BRAKE_KEY, 5, () -> b.f_car_vz < speed - 12);
		assertTrue(CBack.useParticles);
		assertEquals(6, b.partActor.animationID);

		// off the road: slowdown and dust
		clearRoad(b);
		java.util.Arrays.fill(b.roadCollision, 0);
		drive("turn right", RIGHT_KEY, 20, () -> b.f_car_angle - b.f_car_road_angle < -1500);
		drive("off the road", 0, 300, () -> b.car_road_x > 150 && b.car_road_x < 190);
		int onRoad = b.f_car_vz;
		step(0, 1);
		assertTrue(b.f_car_vz < onRoad);
		assertTrue(CBack.useParticles);
		assertTrue(b.partActor.animationID == 1 || b.partActor.animationID == 2);
		// past the right limit the car is pushed back and turned toward the road
		drive("past the limit", 0, 300, () -> b.car_road_x > 200);
		assertTrue(b.f_car_angle > b.f_car_road_angle);

		// kerbs bounce the car, hard points nearly stop it, walls stop it
		steerInto(b, 1, 100, false);
		assertTrue(b.car_road_x > 84 && b.car_road_x < 116);
		assertTrue(b.f_car_vx < 0);
		steerInto(b, 2, 100, true);
		assertTrue(b.car_road_x < -84 && b.car_road_x > -116);
		assertEquals(20, b.f_car_vz);
		steerInto(b, 3, 60, false);
		assertTrue(b.car_road_x > 60);
		assertTrue(b.f_car_vz < 120);
		java.util.Arrays.fill(b.roadCollision, 0);

		// a curve sign from the sign sheet, with no radio message over it
		drive("curve", LANE, 3000, () -> b.road_signe[(b.roadCursor - 10 + b.circuitLength) % b.circuitLength] != 0);
		int sign = b.road_signe[(b.roadCursor - 10 + b.circuitLength) % b.circuitLength];
		java.util.Arrays.fill(b.eventQueue, -1);
		b.resetRadio();
		Image screen = Image.createImage(132, 176);
		b.paint(screen.getGraphics());
		int sx = 23 * (Math.min(Math.abs(sign), 3) - 1), sy = sign < 0 ? 23 : 0;
		int[] sheet = new int[23 * 23], drawn = new int[23 * 23];
		b.signs.getRGB(sheet, 0, 23, sx, sy, 23, 23);
		screen.getRGB(drawn, 0, 23, 55, 35, 23, 23);
		for (int i = 0; i < sheet.length; i++)
			if ((sheet[i] >>> 24) == 0xff)
				assertEquals(sheet[i] & 0xffffff, drawn[i] & 0xffffff);
		leaveRace();
	}

	@Test
	public void lapsAreTimedRadioTalksAndFailuresEndTheRace() throws Exception
	{
		CBack b = race(0, true);

		// the first lap sets the track's best lap, a slower one does not
		drive("lap 1", LANE, 5000, () -> b.car_segm == b.circuitLength + 1);
		assertTrue(b.newLapRecord);
		assertEquals(b.lapTime, CGame.trkBestTime[0]);
		assertTrue(radio(b, CBack.EVENT_LAPTIME));
		CGame.trkBestTime[0] = 1;
		drive("lap 2", LANE, 5000, () -> b.car_segm == 2 * b.circuitLength + 1);
		assertFalse(b.newLapRecord);
		assertEquals(1, CGame.trkBestTime[0]);

		// the lead, a retirement and an accident
		for (CEnemy e : b.enemy)
			e.f_z = b.car_z - 5000;
		drive("lead", LANE, 1, () -> b.position == 1);
		assertTrue(radio(b, CBack.EVENT_LEAD));
		b.postMessage(CBack.EVENT_RESIGN);
		assertTrue(b.enemy[b.last_opp_resigned].resigned);
		b.postMessage(CBack.EVENT_ACCIDENT);
		for (int i : b.accident_idx)
			assertTrue(i > 2 && b.enemy[i].resigned);

		// a damaged hull and an empty tank end the race
		b.numColls = 301;
		drive("hull", LANE, 1, () -> CBack.raceStatus == CBack.HULL_FAILURE);
		CBack.raceStatus = CBack.STARTED;
		b.numColls = 0;
		CBack.fuel = 1;
		drive("fuel", LANE, 1, () -> CBack.raceStatus == CBack.OUT_OF_FUEL);
		CBack.raceStatus = CBack.STARTED;
		CBack.fuel = CBack.MAX_FUEL;

		// worn tyres end it too: the player retires, behind the cars still running (one of the
		// first three retired as well)
		b.enemy[1].resigned = true;
		b.fTires = 1;
		drive("tyres", LANE, 1, () -> CBack.raceStatus == CBack.TYRE_FAILURE);
		pressFiveUntil("results", () -> CGame.gameState == 6);
		frames(2);
		int running = 0;
		for (CEnemy e : b.enemy)
			if (!e.resigned)
				running++;
		assertEquals(-1, game.chart[running]);
		assertEquals(-1, game.times[running]);

		// the results saved the best lap in the records
		RecordStore rs = RecordStore.openRecordStore("Rally", false);
		byte[] r = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
		rs.closeRecordStore();
		assertEquals(1, CGlobals.readInt(new java.io.ByteArrayInputStream(r, 38, 4)));

		// with no opponent left that may retire, a retirement is not announced
		for (int i = 3; i < 22; i++)
			b.enemy[i].resigned = true;
		Thread resign = new Thread(() -> b.postMessage(CBack.EVENT_RESIGN));
		resign.setDaemon(true);
		resign.start();
		resign.join(2000);
		assertFalse(resign.isAlive());
		press(SOFT_LEFT);
	}
}
