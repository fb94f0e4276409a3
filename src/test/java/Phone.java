/*
 * Drives the MIDlet in the emulator from test threads. start() launches it and waits for the first
 * menu; press() feeds key codes to the controller and waits until the loop has used them;
 * choose(), texts() and waitUntil() work on the current menu. All tests share the MIDlet's static
 * state through the system class loader.
 */
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// Starts the MIDlet in MicroEmulator's Headless phone and presses keys as the phone does.
public class Phone
{
	/**
	 * Raw key codes; MenuScreen treats -6 and -7 as the soft keys.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	// what the MIDlet asked the phone to open
	public static final Vector requests = new Vector();

	// Starts the MIDlet and waits for the first menu after the splash.
	public static GameController start()
	{
		Message.addListener( new MessageListener()
		{
			// The emulator reports platform requests as messages, and their text is kept for the
			// tests.
			public void showMessage( int level, String title, String text, Throwable throwable ) { requests.addElement( text ); }
		} );
		// In-memory record storage makes each run start without saved data.
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "GMIDlet" } );
		waitUntil( () -> GameController.instance != null && GameController.instance.state == 2 );
		return GameController.instance;
	}

	// First start: the first language, the name "A", no sound; ends in the main menu.
	public static GameController startToMainMenu()
	{
		GameController controller = start();
		press( FIRE, SOFT_LEFT, SOFT_RIGHT );
		return controller;
	}

	// Holds each key until the game or the menu loop (one key a 70 ms pass) has taken it; the
	// menu loop has handled it when it waits for its next pass.
	public static void press( int... keys )
	{
		GameController controller = GameController.instance;
		for( int i = 0; i < keys.length; ++i )
		{
			controller.keyPressed( keys[i] );
			// Held for longer than one 70 ms pass so that the loop sees the key down.
			sleep( 150 );
			// On the menu loop (loopState 3), a key counts as handled only once the thread sleeps
			// before its next pass.
			waitUntil( () -> controller.pendingKey == 0 && ( controller.loopState != 3 || GameController.thread.getState() == Thread.State.TIMED_WAITING ) );
			controller.keyReleased( keys[i] );
			sleep( 50 );
		}
	}

	// Moves down to the item with that label and fires it.
	public static void choose( int label )
	{
		MenuScreen menu = GameController.instance.currentMenu;
		for( int i = 0; i < menu.items.size(); ++i )
		{
			// Checks the selected item, not item i: i only bounds the number of downs.
			if( ( (MenuItem) menu.items.elementAt( menu.selected ) ).label == label )
			{
				press( FIRE );
				return;
			}
			press( DOWN );
		}
		throw new AssertionError( "no item " + label );
	}

	public static Vector texts()
	{
		Vector texts = new Vector();
		Vector items = GameController.instance.currentMenu.items;
		for( int i = 0; i < items.size(); ++i ) texts.addElement( ( (MenuItem) items.elementAt( i ) ).getText() );
		return texts;
	}

	public static void waitUntil( BooleanSupplier condition )
	{
		// Gives up after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while( !condition.getAsBoolean() )
		{
			if( System.currentTimeMillis() > end ) throw new AssertionError( "timed out" );
			sleep( 50 );
		}
	}

	public static void waitForExit()
	{
		// The controller's thread ends when the MIDlet exits.
		waitUntil( () -> !GameController.thread.isAlive() );
	}

	public static void sleep( long millis )
	{
		try { Thread.sleep( millis ); }
		catch( InterruptedException e ) { throw new RuntimeException( e ); }
	}
}
