/*
 * Times the blocking start once, then, in name order, checks that the splash lasts at least 1500
 * ms before the language screen and that settings, language and the first slot name come back from
 * storage.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class StartTest
{
	private static long splashTime;
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		long start = System.currentTimeMillis();
		controller = Phone.start();
		splashTime = System.currentTimeMillis() - start;
	}

	@Test
	public void aTheLanguageScreenFollowsTheSplash()
	{
		assertTrue( splashTime >= 1500 );
		// The language screen is recognised by action 25 on its first item.
		assertEquals( 25, ( (MenuItem) controller.currentMenu.items.elementAt( 0 ) ).action );
	}

	@Test
	public void bASecondStartBringsBackWhatWasSaved()
	{
		Phone.press( Phone.DOWN, Phone.FIRE, Phone.UP, Phone.SOFT_LEFT ); // Deutsch, the name "B"
		byte settings = GameController.settingsFlags;

		// Clearing the in-memory copies means the equal values below can only come from the two
		// loads, which are expected to return false here.
		GameController.settingsFlags = 0;
		GameController.languageIndex = -1;
		controller.slotNames[ 0 ] = null;
		assertFalse( controller.loadGame() );
		assertFalse( controller.loadLanguages() );

		assertEquals( settings, GameController.settingsFlags );
		assertEquals( 1, GameController.languageIndex );
		assertEquals( "B", controller.slotNames[ 0 ] );
	}
}
