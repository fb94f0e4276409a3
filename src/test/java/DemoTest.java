/*
 * Writes a lang resource with two language codes and the keys demo, demoMsg__en and demoURL__en,
 * then plays a game to its end. It checks that the demo message appears, and that the left soft
 * key opens the buy address and exits.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Test;

// A demo build: its /lang, written before the start, stands before the game's own on the class path.
public class DemoTest
{
	private static File lang;

	@AfterClass
	public static void removeDemoLang()
	{
		// Removed after the class so that later tests read the game's own language file.
		lang.delete();
	}

	@Test
	public void theDemoScreenFollowsAGame() throws Exception
	{
		lang = new File( new File( DemoTest.class.getProtectionDomain().getCodeSource().getLocation().toURI() ), "lang" );
		DataOutputStream out = new DataOutputStream( new FileOutputStream( lang ) );
		// The language count comes first, then each code, then key and value strings in turn.
		out.writeShort( 2 );
		out.writeUTF( "EN" );
		out.writeUTF( "DE" );
		String[] pairs = { "demo", "1", "demoMsg__en", "Buy the full game!", "demoURL__en", "http://example.com/buy" };
		for( int i = 0; i < pairs.length; ++i ) out.writeUTF( pairs[i] );
		out.close();

		Phone.startToMainMenu();
		Phone.choose( 4 );
		Phone.waitUntil( () -> GameController.game == null );
		assertEquals( "Buy the full game!", Phone.texts().firstElement() );

		Phone.press( Phone.SOFT_LEFT );
		Phone.waitForExit();
		assertTrue( Phone.requests.firstElement().toString().endsWith( "http://example.com/buy" ) );
	}
}
