/*
 * Each test opens one menu from the main menu and returns there, on a shared controller with
 * in-memory storage. The tests cover the sound level in the settings, the high score list, the
 * help and about texts, and selecting and deleting profiles.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts and ends in the main menu.
public class MenuTest
{
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		controller = Phone.startToMainMenu();
	}

	@Test
	public void theSoundLevelStepsAndBackSaves()
	{
		Phone.choose( 3 );
		// Right steps the level through 0, 1, 2, 3 and back to 0; left then wraps it to 3.
		Phone.press( Phone.RIGHT );
		assertEquals( 1, GameController.getBitFlag( 3 ) );
		Phone.press( Phone.RIGHT, Phone.RIGHT );
		assertEquals( 3, GameController.getBitFlag( 3 ) );
		Phone.press( Phone.RIGHT );
		assertEquals( 0, GameController.getBitFlag( 3 ) );
		Phone.press( Phone.LEFT, Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );

		// Clearing the flags and reloading shows that the back key saved level 3.
		GameController.settingsFlags = 0;
		controller.loadGame();
		assertEquals( 3, GameController.getBitFlag( 3 ) );
	}

	@Test
	public void theHighScoresShowTheSavedScoresBestFirst()
	{
		controller.insertScore( 90, (byte) 0, (byte) 0 );
		// the same player's better score moves up, a worse one leaves it
		controller.insertScore( 120, (byte) 0, (byte) 0 );
		controller.insertScore( 110, (byte) 0, (byte) 0 );
		// Saves and reloads, so the list is read from storage.
		controller.saveGame();
		GameController.resetScores();
		controller.loadGame();

		Phone.choose( 28 );
		// The player's 120 sits between 150 and 100; 90 and 110 are not listed.
		assertEquals( Arrays.asList( "150", "120", "100" ), Phone.texts() );
		Phone.press( Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );
	}

	@Test
	public void helpAndAboutShowTheirTexts()
	{
		Phone.choose( 7 );
		assertEquals( "Dodge the falling blocks: each one that passes scores 10.", Phone.texts().elementAt( 1 ) );
		Phone.press( Phone.SOFT_RIGHT );

		Phone.choose( 8 );
		assertEquals( "A falling blocks game for MIDP 2.0 phones.", Phone.texts().firstElement() );
		assertEquals( "Version: " + GameController.midlet.getAppProperty( "MIDlet-Version" ), Phone.texts().lastElement() );
		Phone.press( Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );
	}

	@Test
	public void aProfileIsSelectedOrDeleted()
	{
		Phone.choose( 47 );
		assertEquals( Arrays.asList( "A", "PROF1", "PROF2" ), Phone.texts() );
		// Selects the second profile; label 15 makes it the current one.
		Phone.press( Phone.DOWN, Phone.FIRE );
		Phone.choose( 15 );
		assertEquals( 1, controller.selectedProfile );
		assertSame( controller.mainMenu, controller.currentMenu );

		// Gives slot 2 data, so that deleting it shows a change.
		controller.slotData[ 2 ] = new byte[] { 1, 2, 3 };
		Phone.choose( 47 );
		Phone.press( Phone.DOWN, Phone.DOWN, Phone.FIRE );
		Phone.choose( 51 );
		assertEquals( "Delete this profile?", Phone.texts().firstElement() );
		Phone.press( Phone.SOFT_LEFT );
		// A deleted slot holds the single byte 0xFF.
		assertArrayEquals( new byte[] { (byte) 0xFF }, controller.slotData[ 2 ] );

		Phone.press( Phone.SOFT_RIGHT, Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );
	}
}
