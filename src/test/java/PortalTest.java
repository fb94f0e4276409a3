/*
 * Checks item 45 both ways: the right soft key returns to the main menu without any platform
 * request, while the left one ends the app after requesting the games page.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PortalTest
{
	@Test
	public void moreGamesOpensThePortal()
	{
		GameController controller = Phone.startToMainMenu();
		Phone.choose( 45 );
		Phone.press( Phone.SOFT_RIGHT );
		assertSame( controller.mainMenu, controller.currentMenu );
		assertTrue( Phone.requests.isEmpty() );

		Phone.choose( 45 );
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitForExit();
		assertTrue( Phone.requests.firstElement().toString().endsWith( "http://example.com/games" ) );
	}
}
