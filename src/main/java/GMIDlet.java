/*
 * Starts the game once: startApp() builds a single GameController, shows its splash and starts it,
 * then loads the saved game and the language list before building the first menu, whose first page
 * depends on whether a name or a language must be asked. exit() only flags the controller's loop,
 * so shutdown runs on that loop's thread. The static helpers read length-prefixed images, give a
 * style's line height and draw random bits.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet
{
	public static Graphics graphics;

	private static final Random random = new Random();

	private GameController controller;

	protected void startApp()
	{
		// After a pause the phone calls startApp() again: the game is already going.
		if( controller != null ) return;

		controller = new GameController( this );
		controller.loadSplash();
		controller.start();

		boolean askName = controller.loadGame();
		boolean chooseLanguage = controller.loadLanguages();
		GameController.loadLanguage();

		controller.createMenu( 4, null );
		controller.startFirstMenu( askName, chooseLanguage );
	}

	protected void pauseApp()
	{
	}

	public void destroyApp( boolean unconditional )
	{
		exit();
	}

	// Ends the controller's loop, which then calls notifyDestroyed().
	public void exit()
	{
		if( controller != null ) controller.loopState = -1;
	}

	// Reads a picture of length bytes; length -1: a short length comes first.
	public static Image readImage( DataInputStream stream, int length ) throws IOException
	{
		if( length == -1 ) length = stream.readShort();

		byte[] bytes = new byte[ length ];
		stream.readFully( bytes );
		return Image.createImage( bytes, 0, length );
	}

	public static int lineHeight( int style )
	{
		return Utils.font( style ).getHeight();
	}

	public static int randomBits( int bits )
	{
		// The unsigned shift keeps the top bits of a random int, so bits 8 gives a value in
		// 0..255.
		return random.nextInt() >>> ( 32 - bits );
	}
}
