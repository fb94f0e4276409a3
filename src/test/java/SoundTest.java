/*
 * Shares one controller that is started once, and name order makes the sound answer run first, so
 * music is already on for the hide and show test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class SoundTest
{
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		controller = Phone.start();
	}

	@Test
	public void aTheSoundQuestionSetsTheLevel()
	{
		Phone.press( Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT );
		// After this key sequence, which ends on the right soft key, flag 3 reads 0 and music
		// stays off.
		assertEquals( 0, GameController.getBitFlag( 3 ) );
		assertFalse( SoundPlayer.musicEnabled );
		assertSame( controller.mainMenu, controller.currentMenu );

		// asked again as on the next start
		controller.showMenu( controller.createMenu( 10, controller.mainMenu ) );
		Phone.press( Phone.SOFT_LEFT );
		// The left soft key instead sets flag 3 to 2 and turns music on, and both answers land on
		// the main menu.
		assertEquals( 2, GameController.getBitFlag( 3 ) );
		assertTrue( SoundPlayer.musicEnabled );
		assertSame( controller.mainMenu, controller.currentMenu );
	}

	@Test
	public void bHidingStopsTheSoundAndPausesTheGame()
	{
		controller.hideNotify();
		assertFalse( SoundPlayer.musicEnabled );
		controller.showNotify();
		// Music comes back only after a delay: it is still off 500 ms after showNotify and on by
		// 1500 ms.
		Phone.sleep( 500 );
		assertFalse( SoundPlayer.musicEnabled );
		Phone.sleep( 1000 );
		assertTrue( SoundPlayer.musicEnabled );

		Phone.choose( 4 );
		controller.hideNotify();
		controller.showNotify();
		// After a hide and show while on menu 4's screen, the controller must come back to the
		// options menu with state 2.
		Phone.waitUntil( () -> controller.currentMenu == controller.optionsMenu );
		assertEquals( 2, controller.state );
	}
}
