/*
 * Starts without saved data, so the first menu offers the two languages. Choosing the second one
 * makes the following prompts German and stores languageIndex 1. In the settings, the language
 * choice shows only outside a game.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class LanguageTest
{
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		controller = Phone.start();
	}

	@Test
	public void firstStartSpeaksTheChosenLanguage()
	{
		assertEquals( 2, controller.currentMenu.items.size() );
		Phone.press( Phone.DOWN, Phone.FIRE );
		assertEquals( "Name eingeben", Phone.texts().firstElement() );
		Phone.press( Phone.SOFT_LEFT );
		assertEquals( "Ton einschalten?", Phone.texts().firstElement() );
		Phone.press( Phone.SOFT_RIGHT );
		assertEquals( "Neues Spiel", Phone.texts().firstElement() );

		// Reloads the saved game to show that the index was stored.
		GameController.languageIndex = -1;
		controller.loadGame();
		assertEquals( 1, GameController.languageIndex );
	}

	@Test
	public void settingsSwitchTheLanguageOutsideAGame()
	{
		Phone.choose( 3 );
		// Goes down to the language choice; right cycles it back to English.
		Phone.press( Phone.DOWN, Phone.RIGHT );
		assertEquals( "< English >", Phone.texts().elementAt( 1 ) );
		Phone.press( Phone.SOFT_RIGHT );
		assertEquals( "New game", Phone.texts().firstElement() );

		Phone.choose( 4 );
		Phone.press( Phone.SOFT_LEFT );
		Phone.choose( 3 );
		// Within a game the settings hold only one item.
		assertEquals( 1, controller.currentMenu.items.size() );
	}
}
