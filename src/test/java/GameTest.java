/*
 * Plays through GameController on the emulated phone. The methods run in name order on one
 * controller, so the first test's scores are present when the second starts. playerX() finds the
 * player by drawing a frame into an offscreen image.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest
{
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		controller = Phone.startToMainMenu();
	}

	// Draws the game and finds the left edge of the player in the bottom row.
	private static int playerX()
	{
		int width = GameController.screenWidth;
		int[] row = new int[ width ];
		for( int tries = 0; tries < 10; ++tries )
		{
			Image image = Image.createImage( width, GameController.screenHeight );
			// Holds the game's lock, which step() and draw() also take, so the game thread can't
			// draw into the swapped graphics.
			synchronized( GameController.game )
			{
				GameView.graphics = image.getGraphics();
				GameController.game.draw();
			}
			image.getRGB( row, 0, width, 0, GameController.screenHeight - 1, width, 1 );
			// Matches the player's colour with alpha ignored.
			for( int x = 0; x < width; ++x ) if( ( row[x] & 0xFFFFFF ) == 0x40C0FF ) return x;
		}
		throw new AssertionError( "no player drawn" );
	}

	@Test
	public void aNewGameEndsInTheHighScores()
	{
		Phone.choose( 4 );
		assertEquals( 1, controller.state );
		int x = playerX();
		Phone.press( Phone.LEFT );
		assertTrue( playerX() < x );
		x = playerX();
		Phone.press( Phone.RIGHT );
		assertTrue( playerX() > x );

		// a game that ends before a block passed scores nothing: play until one scores
		int[] before = (int[]) GameController.highScores.clone();
		while( true )
		{
			// Each round ends in a hit; when the scores are unchanged, the right soft key leaves
			// the score screen and label 4 starts a new game.
			Phone.waitUntil( () -> GameController.game == null );
			assertEquals( 1, GameView.resultCode );
			if( !Arrays.equals( before, GameController.highScores ) ) break;
			Phone.press( Phone.SOFT_RIGHT );
			Phone.choose( 4 );
		}

		Vector shown = new Vector();
		// The score screen lists the nonzero entries among the first five, best first.
		for( int i = 0; i < 5 && GameController.highScores[i] > 0; ++i ) shown.addElement( Integer.toString( GameController.highScores[i] ) );
		assertEquals( shown, Phone.texts() );
		for( int i = 1; i < shown.size(); ++i ) assertTrue( GameController.highScores[ i - 1 ] >= GameController.highScores[ i ] );

		int[] scores = (int[]) GameController.highScores.clone();
		// Clears the scores in memory; loadGame() must bring them back from storage.
		GameController.resetScores();
		controller.loadGame();
		assertArrayEquals( scores, GameController.highScores );
		Phone.press( Phone.SOFT_RIGHT );
	}

	@Test
	public void bPauseOpensTheOptions()
	{
		Phone.choose( 4 );
		GameView game = GameController.game;
		// The left soft key during a game opens the options, and label 17 resumes the same
		// GameView.
		Phone.press( Phone.SOFT_LEFT );
		assertSame( controller.optionsMenu, controller.currentMenu );
		Phone.choose( 17 );
		assertEquals( 1, controller.state );
		assertSame( game, GameController.game );

		Phone.press( Phone.SOFT_LEFT );
		// Label 13 quits: the right soft key cancels, and the left one ends the game and clears
		// GameController.game.
		Phone.choose( 13 );
		assertEquals( "Quit to the main menu?", Phone.texts().firstElement() );
		Phone.press( Phone.SOFT_RIGHT );
		assertSame( controller.optionsMenu, controller.currentMenu );
		Phone.choose( 13 );
		Phone.press( Phone.SOFT_LEFT );
		assertSame( controller.mainMenu, controller.currentMenu );
		assertNull( GameController.game );
	}
}
