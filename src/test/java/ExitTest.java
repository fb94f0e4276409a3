/*
 * Exit (label 1) asks first: the right soft key returns to the main menu, and the left one ends
 * the controller's thread.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitAsksFirst()
	{
		GameController controller = Phone.startToMainMenu();
		Phone.choose( 1 );
		assertEquals( "Exit the game?", Phone.texts().firstElement() );
		Phone.press( Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );

		Phone.choose( 1 );
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitForExit();
	}
}
