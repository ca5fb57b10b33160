/*
 * Opens the menu, game and levels libraries through CGlobals and reads each entry with the game's
 * own loaders: strings, fonts, sprites, MIDI, track outlines, 3D objects and circuits. Each check
 * asserts entry counts and that every index an entry holds lands inside the array or image it
 * refers to. start() runs once so that the emulator's device can create images. open() closes
 * every loaded library before loading the next, so each test, and each track in levelsLibrary,
 * reads a fresh set of entries.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each library entry, read through the game's own readers, matches what its reader needs. */
public class LibraryTest extends GameHarness
{
	@BeforeClass
	public static void emulator()
	{
		// Images need the emulator's device; the game then waits on its splash.
		start();
	}

	static Image png(int entry)
	{
		// Decodes the raw bytes of an entry as an image.
		byte[] b = CGlobals.getBuffer(entry);
		return Image.createImage(b, 0, b.length);
	}

	static void open(String lib, int entries)
	{
		// Without closeAll, entries from an earlier library could remain and num_files would not
		// match the count.
		CGlobals.closeAll();
		CGlobals.loadLib(lib, false);
		assertEquals(entries, CGlobals.num_files);
	}

	/** Every glyph lies on the sheet, one cell height, text tops at y. */
	static void assertFont(CFont f, int glyphs, Image sheet)
	{
		// A font may hold more modules than the glyphs checked, but never fewer.
		assertTrue(f.moduleNo >= glyphs && f.fmodule_oy.length >= glyphs);
		for (int i = 0; i < glyphs; i++)
		{
			assertTrue(f.moduleX[i] + f.moduleW[i] <= sheet.getWidth() && f.moduleY[i] + f.moduleH[i] <= sheet.getHeight());
			assertEquals(f.moduleH[0], f.moduleH[i]);
			// Each glyph's y offset is minus the glyph height, so all glyphs share one top line.
			assertEquals(-f.moduleH[0], f.fmodule_oy[i]);
		}
	}

	/** Every animation's aframes, frames, fmodules and modules exist and lie on their images. */
	static CSpriteManager sprite(int entry, int animations, int aframes, int looped)
	{
		CSpriteManager s = new CSpriteManager();
		s.load(entry, true, true);
		// After the load, the file slot at entry plus imageNo is expected to be empty.
		assertNull(CGlobals.files[entry + s.imageNo]);
		assertEquals(animations, s.animationNo);
		for (int a = 0; a < s.animationNo; a++)
		{
			// An aframes argument of 0 or a looped argument of -1 skips that check, as for the car
			// sprite below.
			if (aframes > 0)
				assertEquals(aframes, s.animation_aframeIdx[a].length);
			if (looped >= 0)
				assertEquals(looped, s.animation_flags[a] & CActor.ANIMATION_FLAG_LOOPED);
			for (int af : s.animation_aframeIdx[a])
			{
				assertTrue(s.aframe_duration[af] >= 1);
				// The chain runs from animation to aframe to frame to fmodule to module to image,
				// and each step's index must exist for the next lookup.
				for (int fm : s.frame_fmodulesIdx[s.aframe_frameIdx[af]])
				{
					int m = s.fmodule_moduleIdx[fm];
					Image img = s.imageBuffer[s.module_imgIdx[m]];
					assertTrue(s.moduleX[m] + s.moduleW[m] <= img.getWidth() && s.moduleY[m] + s.moduleH[m] <= img.getHeight());
				}
			}
		}
		return s;
	}

	@Test
	public void menuLibrary() throws Exception
	{
		open("/menu.lib", 11);
		assertEquals(132, png(0).getWidth());
		assertEquals(176, png(0).getHeight());

		String[] s = CGlobals.loadString(null, CGlobals.getFile(1));
		assertEquals(199, s.length);
		for (int i = 0; i < s.length; i++)
			assertTrue(i + ": " + s[i], s[i].indexOf('%') < 0 && (i == CStr.EMPTY || s[i].length() > 0));

		CFont small = new CFont();
		java.io.InputStream smallSprite = CGlobals.getFile(2);
		Image smallSheet = png(3);
		small.loadFont(null, null, smallSprite, smallSheet);
		assertFont(small, 97, smallSheet);
		Image dark = CGlobals.getImg(CGlobals.getFile(4), 0, 0);
		// The same entry is read twice with a last argument of 0 and 1, giving two images, and the
		// first backs the title font.
		Image light = CGlobals.getImg(CGlobals.getFile(4), 0, 1);
		assertNotNull(light);
		CFont title = new CFont();
		title.loadFont(null, null, CGlobals.getFile(5), dark);
		assertFont(title, 97, dark);
		assertEquals(132, png(6).getWidth());
		assertNotNull(png(7));
		for (int i = 8; i <= 9; i++)
			assertTrue(MidiSystem.getSequence(new ByteArrayInputStream(CGlobals.getBuffer(i))).getTickLength() > 0);

		// readTrackPoints fills private fields, which field() reads by reflection.
		game.readTrackPoints(null, CGlobals.getFile(10));
		byte[][] xs = (byte[][]) field("coord_x"), ys = (byte[][]) field("coord_y");
		byte[] w = (byte[]) field("max_w"), h = (byte[]) field("max_h");
		for (int t = 0; t < 17; t++)
		{
			int n = xs[t].length;
			assertTrue(n > 2 && w[t] <= CGame.BUFFER_WIDTH && h[t] <= CGame.BUFFER_HEIGHT);
			// Equal first and last points close each outline.
			assertEquals(xs[t][0], xs[t][n - 1]);
			assertEquals(ys[t][0], ys[t][n - 1]);
			for (int i = 0; i < n; i++)
				assertTrue(xs[t][i] >= 0 && ys[t][i] >= 0);
		}
		// There are 17 outlines, so slot 17 stays null.
		assertNull(xs[17]);

		// an entry read again after later ones
		CGlobals.closeFile(1);
		// Closing entry 1 and reading it again must still give 199 strings.
		assertEquals(199, CGlobals.loadString(null, CGlobals.getFile(1)).length);
	}

	static Object field(String name) throws Exception
	{
		java.lang.reflect.Field f = CGame.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	@Test
	public void gameLibrary()
	{
		open("/game.lib", 19);
		Image lcd = CGlobals.getImg(CGlobals.getFile(0), 0, 0);
		assertNotNull(CGlobals.getImg(CGlobals.getFile(0), 0, 1));
		CFont digits = new CFont();
		digits.loadFont(null, null, CGlobals.getFile(1), lcd);
		assertFont(digits, 10, lcd);
		for (int i = 0; i < 10; i++)
			assertTrue(digits.moduleW[i] <= 6 && digits.moduleH[i] == 8);
		assertEquals(132, png(2).getWidth());
		assertEquals(34, png(2).getHeight());
		assertEquals(132, png(3).getWidth());

		CBack back = new CBack();
		back.loadObjects(4, 5);
		for (int[] o : back.objects_vb)
		{
			assertTrue(o.length <= CBack.MAX_PRIMITIVES_COUNT);
			int size = 1;
			// o[0] counts the primitives that follow it, and each primitive starts with its type 0
			// to 3, which takes 11, 7, 8 or 5 ints. For example, {1, 3, 1, a, b} is one type 3
			// primitive of 5 ints, so size = 1 + 5 = 6 must not equal its length 5, and the check
			// fails.
			for (int p = 0, c = 1; p < o[0]; p++, c = size)
			{
				size += new int[] {11, 7, 8, 5}[o[c]];
				// A type 3 primitive's next value must be 1 or 7.
				assertTrue(o[c] != 3 || o[c + 1] == 1 || o[c + 1] == 7);
			}
			assertEquals(o.length, size);
		}
		for (int b = 0; b < back.back_vb.length; b += 2)
			assertTrue("0124".indexOf('0' + back.back_vb[b]) >= 0);

		assertEquals(6, sprite(6, 1, 7, 0).animation_aframeIdx[0].length - 1);
		sprite(8, 7, 0, 1);
		CSpriteManager car = sprite(12, 9, 0, -1);
		// The car's first eight animations loop and its ninth does not.
		for (int a = 0; a < 8; a++)
			assertEquals(1, car.animation_flags[a] & CActor.ANIMATION_FLAG_LOOPED);
		assertEquals(0, car.animation_flags[8] & CActor.ANIMATION_FLAG_LOOPED);
		sprite(14, 5, 8, -1);
		assertEquals(69, png(16).getWidth());
		assertEquals(46, png(16).getHeight());
		assertTrue(png(17).getHeight() < 256 && png(18).getHeight() < 256);
	}

	@Test
	public void levelsLibrary()
	{
		open("/game.lib", 19);
		CBack back = new CBack();
		back.loadObjects(4, 5);

		int[] signs = new int[7];
		int[] collisions = new int[4];
		for (int t = 0; t < 17; t++)
		{
			// as a race loads: the track's horizon, then its circuit
			open("/levels.lib", 26);
			// bg_sets[t][7] names the levels entry holding track t's horizon, which must be at
			// least as wide as the 132-pixel screen.
			assertTrue(png(CBack.bg_sets[t][7]).getWidth() >= 132);
			// Circuits sit at entries 6 to 22, one per track in trackNames order; entries 23 to 25
			// are checked at the end.
			back.loadCircuit(CDef.trackLoadingNames[t], CGlobals.getFile(6 + t));
			int n = back.circuitLength, degrees = 0, height = 0;
			assertTrue(n >= 200 && n <= 320);
			// For example, Bahrain's 72000 ms allows circuits of 291 to 311 segments: 291 * 231 =
			// 67221 and 311 * 231 = 71841.
			assertTrue(CDef.QUALIFY_TIME[t] > n * 231 && CDef.QUALIFY_TIME[t] < n * 231 + 5000);
			for (int i = 0; i < n; i++)
			{
				// The high byte of roadAngleHW is the turn in degrees. Summing to 360 either way
				// closes the loop, and a height sum of zero returns the road to its start level.
				degrees += back.roadAngleHW[i] >> 8;
				height += back.roadHeight[i];
				assertTrue(back.roadObjects[i] < back.objects_vb.length && 2 * back.backObjects[i] < back.back_vb.length);
				int c = back.roadCollision[i];
				// roadCollision holds the left side's type in bits 24 to 31 and the right side's
				// type in bits 8 to 15.
				collisions[c >>> 24]++;
				collisions[(c >> 8) & 0xff]++;
				// Sign values run from -3 to 3, so adding 3 indexes the seven counters.
				signs[back.road_signe[i] + 3]++;
				if (i < 16)
					assertTrue(back.roadAngleHW[i] >> 8 == 0 && back.roadHeight[i] == 0 && (c & 0xffff) == 0);
			}
			assertEquals(360, Math.abs(degrees));
			assertEquals(0, height);
		}
		for (int c : collisions)
			assertTrue(c > 0);
		for (int s : signs)
			assertTrue(s > 0);
		for (int i = 23; i < 26; i++)
			assertNotNull(png(i));
	}
}
