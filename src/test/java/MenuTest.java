import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs: the sound prompt's no, the main menu, help, about and exit's no. */
public class MenuTest extends GameHarness
{
	@Test
	public void menusOpenPageAndReturn()
	{
		startToMainMenu(false);
		assertFalse(CGame.soundEnabled);
		assertFalse(CGame.sound.isSoundPlaying());

		// up and down wrap, by arrows and by 2/8
		press(UP);
		assertEquals(7, game.selectedItem);
		press('8');
		assertEquals(0, game.selectedItem);
		press(DOWN, 2);
		press('2');
		assertEquals(1, game.selectedItem);

		// each entry opens its page; back selects the entry chosen last again
		int[] menus = {-1, 1, 1, 1, 3, 4, 5, 6};
		for (int i = 1; i < 8; i++)
		{
			moveTo(i);
			press(i % 2 == 0 ? SELECT : SOFT_LEFT);
			assertEquals(menus[i], CGame.menuState);
			press(SOFT_RIGHT);
			assertEquals(0, CGame.menuState);
			assertEquals(i, game.selectedItem);
		}

		// help: five pages, the last one leads back to the main menu
		openMainEntry(5);
		press(SOFT_LEFT, 4);
		assertEquals(5, game.helpPage);
		assertEquals(CGame.strings[CStr.MAIN_MENU], game.pozitiveKey);
		press(SOFT_RIGHT);
		assertEquals(4, game.helpPage);
		assertEquals(CGame.strings[CStr.MORE], game.pozitiveKey);
		press(SOFT_LEFT, 2);
		assertEquals(0, CGame.menuState);

		// about: four pages, page 1 shows the version from the JAD
		press(DOWN);
		press(SELECT);
		assertTrue(game.aboutText.indexOf(CGame.strings[CStr.VERSION]) >= 0);
		assertTrue(game.aboutText.indexOf("1.0.0") >= 0);
		press(SOFT_LEFT, 3);
		assertEquals(4, game.aboutPage);
		press(SOFT_LEFT);
		assertEquals(0, CGame.menuState);

		// exit: no returns to the menu
		press(DOWN);
		press(SELECT);
		assertEquals(6, CGame.menuState);
		press(DOWN);
		press(SELECT);
		assertEquals(0, CGame.menuState);
		assertEquals(2, CGame.gameState);
	}
}
