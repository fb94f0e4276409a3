/*
 * Drives a MIDP full-screen canvas through splash, menu and game phases from one loop, and keeps
 * settings, profiles and high scores in a record store. start() calls run() on the caller's
 * thread, which only makes the canvas current, starts a new thread on this object and returns.
 * That thread then moves loopState from init to the menu loop, and, once a menu action sets it to
 * 4, into the game loop. Key events go straight to the GameView while state is 1; otherwise they
 * are queued in pendingKey under waitLock for the loop to pass to the current MenuScreen. paint()
 * draws only after repaintScreen() has cleared paintSuspended, and saveGame() and loadGame() share
 * one record layout: header fields, then profiles, then five score entries.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameController extends FullCanvas implements Runnable
{
	/**
	 * Set by the constructor; loadLanguage(), being static, reaches getClass() and loadStrings()
	 * through it.
	 */
	public static GameController instance;
	public static GMIDlet      midlet;
	/**
	 * The Graphics last passed to paint(); paint() also copies it into GMIDlet, Utils and GameView
	 * before anything draws.
	 */
	public static Graphics     graphics;
	public static GameView     game;

	public final Display display;

	/**
	 * Image for the current splashIndex; checkSplashTimeout() drops it once the splash phase ends.
	 */
	public Image  splash;
	public int bgColor;
	/**
	 * Advanced by checkSplashTimeout(); reaching 1 ends the splash phase.
	 */
	public byte splashIndex;

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Paint phase: -3 splash, -1 waiting for the main menu, 1 game running; any other value draws
	 * currentMenu (showMenu uses 2).
	 */
	public int state = -3;
	/**
	 * Loop phase read by run(): 1 startup, 2 init, 3 menu loop, 4 start game, 5 game loop; -1
	 * leaves the loop and destroys the MIDlet.
	 */
	public volatile int loopState = 1;

	/**
	 * Holds the three characters typed after '#'.
	 */
	private StringBuffer keyBuffer = new StringBuffer(3);
	private boolean keyCollecting;

	public static Thread thread;

	/**
	 * Written by keyPressed() and read and cleared by the menu loop, both under waitLock; a newer
	 * key overwrites one that has not been handled yet.
	 */
	public volatile int pendingKey;
	
	/**
	 * Set by showNotify() and zeroed by hideNotify(); handleResume() waits until it is positive
	 * again.
	 */
	public long lastShowTime;
	/**
	 * Non-zero means the canvas was hidden since the last handleResume() call.
	 */
	public volatile long hideTimestamp;

	public int menuTop;


	/**
	 * Held while menus with flag 0x2000 draw.
	 */
	private final Object paintLock = new Object();
	/**
	 * Guards pendingKey and serves as the monitor for the loops' timed waits.
	 */
	private final Object waitLock = new Object();

	public static int tick;

	public MenuScreen currentMenu;
	public MenuScreen mainMenu, optionsMenu;

	public static int lastChoice;
	/**
	 * Bit field: the low two bits (mask 3) hold the sound level 0..3, and the other bits are
	 * single flags read by getBitFlag().
	 */
	public static byte settingsFlags;
	public static String[]    strings;

	public static byte        languageCount;
	public static byte        languageIndex;
	public static String[]    languageCodes;

	public static String portalUrl;

	/**
	 * Parallel five-entry tables sorted from high to low; a zero score marks an empty slot, so
	 * lists stop at the first zero.
	 */
	public static int  [] highScores;
	public static byte [] scoreTypes;
	public static byte [] scoreExtras;

	/**
	 * A cleared or missing slot is stored as a single 0xFF byte (see handleMenuItem action 62 and
	 * writeProfiles).
	 */
	public byte [][] slotData = new byte[ 3 ][];
	public String [] slotNames = new String[ 3 ];
	/**
	 * selectedProfile is persisted; currentProfile is the slot being edited in the profile menus.
	 */
	public int selectedProfile = 0, currentProfile = 0;

	/**
	 * Persisted by saveGame(); the seed and key are created on the first menu action while
	 * sessionSeed is still 0.
	 */
	private static long installTime;
	private static int sessionSeed;
	private static int sessionKey;
	public static String demoMessage;
	public static boolean demoMode;
	public static String  demoUrl;

	// set while a frame is painted, cleared again by repaintScreen()
	private static boolean paintSuspended;

	// compared against Integrity.checks; on a mismatch the methods do nothing
	public static int guardA = 0xed89, guardB = 0x76d7, guardC = 0xed89, guardD = 0x90AF;

	/**
	 * The initial flags are 21 (binary 10101): sound level 1 in the low bits plus bits 4 and 16.
	 * paintSuspended starts true, so nothing draws before the first repaintScreen().
	 */
	static
	{
		instance = null;
		byte[] levels = { 25, 50, 80 };
		SoundPlayer.volumes = levels;
		settingsFlags = 21;
		paintSuspended = true;
	}

	/**
	 * installTime is overwritten by loadGame() when a record exists. languageIndex -1 marks "no
	 * language chosen yet", which loadLanguages() turns into 0.
	 */
	public GameController( GMIDlet midlet )
	{
		installTime = System.currentTimeMillis();

		GameController.midlet = midlet;
		display = Display.getDisplay( midlet );
		instance = this;
		MenuScreen.controller = this;

		languageIndex = -1;
	}

	/**
	 * run() in loopState 1 only starts the worker thread and returns, so the caller is not
	 * blocked.
	 */
	public final void start()
	{
		if (guardC != Integrity.checks[16]) return;
		run();
	}

	/**
	 * Each repaintScreen() allows one draw; setting paintSuspended again makes repaints the system
	 * requests in between return at once.
	 */
	public final void paint( Graphics graphics )
	{
		if (guardA != Integrity.checks[14]) return;
		if (paintSuspended) return;
		paintSuspended = true;

		
		GameController.graphics = graphics;
		GMIDlet.graphics = GameController.graphics;
		Utils.graphics = GameController.graphics;
		GameView.graphics = GameController.graphics;
		if( state == 1 ) // game is running
		{
			game.draw();
		} 
		else if ( state == -3 ) // "splash state" - we wait for a while...
		{
			drawLoadingScreen();
		}
		else if ( state == -1 ) // waiting for the main menu
		{
			onError();
		}
		else
		if( currentMenu != null )
		{
			// paint background
			drawBackground();

			// Menus with flag 0x2000 (settings with a language choice) draw while holding
			// paintLock, through the same Graphics object assigned above.
			if ( (currentMenu.flags & 0x2000 ) != 0 )
			{
				synchronized ( paintLock ) { currentMenu.draw( GMIDlet.graphics ); }
			}
			else
			{
				currentMenu.draw( GameController.graphics );
			}

			onPaintDone();
		}
	}
	
	
	/**
	 * Fills the screen with bgColor and centres the splash image, if one was loaded.
	 */
	public void drawLoadingScreen()
	{
		if (guardA != Integrity.checks[14]) return;

		int w = getWidth();
		int h = getHeight();

		graphics.setColor( bgColor );
		graphics.fillRect( 0, 0, w, h );

		int x = w / 2;
		int y = h / 2;

		if( splash  != null ) 
		{
			graphics.drawImage( splash , x, y, Graphics.HCENTER | Graphics.VCENTER );
		}
	}
	
	
	public void drawBackground()
	{
		if (guardD != Integrity.checks[17]) return;

		GMIDlet.graphics.setColor( 0xD1E0FF );
		GMIDlet.graphics.fillRect( 0, 0, screenWidth, screenHeight );
	}


	public void onPaintDone()
	{
		if (guardC != Integrity.checks[16]) return;
	}


	public void onResume()
	{
		if (guardD != Integrity.checks[17]) return;
	}


	/**
	 * Only menus with flag 0x10000 (the language menu) get a box behind the selected item. The
	 * previous colour is restored afterwards.
	 */
	public void drawMenuHighlight( Graphics graphics, int flags, MenuScreen menu, MenuItem item, boolean selected )
	{
		if (guardA != Integrity.checks[14]) return;
		if ( (menu.flags & 0x10000 ) != 0 ) if ( selected )
		{
			int xOffset = 0;

			int color = graphics.getColor();

			int height = item.getHeight() + 2;

			// With bit 1 of flags set, the box moves left by half the screen; at a width of 176,
			// xOffset is -88, so the box runs from x = -84 with width 168.
			if( ( flags & 1 ) != 0 ) xOffset -= screenWidth >> 1;

			graphics.setColor( 0x27543B );
			graphics.fillRect( xOffset + 4, item.y - 2, screenWidth - 8, height );

			graphics.setColor( 0x4D996D );
			graphics.drawRect( xOffset + 4, item.y - 2, screenWidth - 8, height );

			graphics.setColor( color );
		}
	}


	public void onError()
	{
		if (guardA != Integrity.checks[14]) return;
	}


	/**
	 * Reads the image for the current splashIndex; any failure leaves splash unchanged.
	 */
	public final void loadSplash()
	{
		if (guardB != Integrity.checks[15]) return;

		try
		{
			DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( "/br" + splashIndex ) );

			splash = GMIDlet.readImage( stream, -1 );
			stream.close();
		}
		catch( Exception e ) { }
	}

	/**
	 * The timeout grows with splashIndex: at index 0 the splash ends 1500 ms after timestamp, the
	 * time run() started. Returns true only while waiting in state -1.
	 */
	public final boolean checkSplashTimeout( long timestamp )
	{
		if (guardA != Integrity.checks[14]) return false;

		long difference = System.currentTimeMillis() - timestamp;
		long timeout = ( splashIndex + 1 ) * 1500;

		if( state == -3 && difference > timeout ) // wait some time and show the menu
		{
			// With a threshold of 1, the loadSplash() branch is reached only if splashIndex was
			// negative.
			++splashIndex;
			if( splashIndex >= 1 )
			{
				if( mainMenu != null ) { state = 2; }
				else                   state = -1;

				splash  = null;
			}
			else loadSplash();

			repaintScreen();
			return false;
		}
		else
		if( state == -1 ) // waiting for menu, but menu isn't ready yet
		{
			// State -1 is polled on every menu-loop pass until mainMenu exists.
			if( mainMenu != null ) { state = 2;  }
			else                     repaintScreen();
			return true;
		}

		return false;
	}


	public void onInit()
	{
		if (guardC != Integrity.checks[16]) return;
	}


	/**
	 * handleResume() waits for this non-zero time before going on after a hide.
	 */
	public final void showNotify()
	{
		if (guardA != Integrity.checks[14]) return;

		lastShowTime = System.currentTimeMillis();
	}


	/**
	 * Marks the hide for handleResume(), zeroes lastShowTime so that handleResume() blocks until
	 * the canvas is shown again, and cancels any pending music restart. It then stops sound and
	 * pauses a running game.
	 */
	public final void hideNotify()
	{
		if (guardB != Integrity.checks[15]) return;

		hideTimestamp = System.currentTimeMillis();
		lastShowTime = 0;
		sleepUntil = Long.MAX_VALUE;

		SoundPlayer.stop();
		
		if(game != null) 
		{
			game.pause();
		}
	}
	
	
	/**
	 * Time after which the menu loop starts music 0; Long.MAX_VALUE means no restart is pending.
	 * handleResume() sets it one second after the canvas is shown again.
	 */
	public long sleepUntil = Long.MAX_VALUE;

	/**
	 * Entered twice: first from start() on the caller's thread, which runs case 1 and returns,
	 * then on the new thread with loopState 2. The screen size is captured on each entry.
	 */
	public final void run()
	{
		if (guardC != Integrity.checks[16]) return;

		long timestamp = System.currentTimeMillis();
		screenWidth  = getWidth();
		screenHeight = getHeight();

		while ( loopState != -1 )
		{
			switch ( loopState )
			{
				case 1: // startup
					if( Integrity.currentDisplayable() != this ) display.setCurrent( this );
					loopState = 2;

					// The new thread re-enters run(); because loopState is now 2, it goes on to
					// init.
					thread = new Thread( this );
					thread.start();
					return;

				case 2: // init
					// Zeroes the two sound bits of settingsFlags and stops the player before any
					// menu is shown.
					setFlag( 3, 0 );
					onInit();
					loopState = 3;
					break;

				case 3: // menu loop
					while( loopState == 3 )
					{
						// Blocks while the canvas is hidden, so the loop does no work in the
						// background.
						handleResume();
						checkSplashTimeout( timestamp );
						
						long loopTimestamp = System.currentTimeMillis();

						if ( loopTimestamp > sleepUntil )
						{
							sleepUntil = Long.MAX_VALUE;
							if ( !SoundPlayer.musicEnabled ) SoundPlayer.playMusic( 0 );
						}

						int key;
						// Takes and clears the key in one step under the lock that keyPressed()
						// uses.
						synchronized( waitLock ) { key = pendingKey; pendingKey = 0; }

						// for menu keys
						if ( key != 0 ) handleMenuKey( key );

						repaintScreen();
						long elapsed = System.currentTimeMillis() - loopTimestamp;

						Thread.yield();
						// Pads each pass to about 70 ms: if a pass took 20 ms, it waits 50 ms;
						// passes of 70 ms or more go straight on.
						if( elapsed < 70 )
						{
							synchronized( waitLock )
							{
								try { waitLock.wait( 70 - elapsed ); } 
								catch( InterruptedException e ) { }
							}
						}
					}
					break;

				// Entered after menu action 12 has set state 1 and created a new GameView.
				case 4: // start game
					onGameStart();
					game.load(); game.start();
					repaintScreen();
					loopState = 5;
					break;

				// Spins without sleeping while the game runs. It leaves when the game is over,
				// after a hide and show, or when pendingKey is -6; the last two pause the game and
				// open optionsMenu.
				case 5: // game
					while( loopState == 5 )
					{
						boolean resumed = handleResume();
						if ( !resumed && pendingKey != -6 )
						{
							// On game over, onGameEnd() shows the scores or the demo screen, the
							// record is saved and the game is dropped before returning to the menu
							// loop.
							if ( game.isOver() )
							{
								onGameEnd();
								saveGame();
								
								game.dispose();
								game = null;
								loopState = 3;
								break;
							}
							continue;
						}

						// back to the menu
						pendingKey = 0;
						loopState = 3;

						game.pause();
						
						optionsMenu.layout();
						showMenu( optionsMenu );
						
						if ( !resumed ) SoundPlayer.stop();
						break;
					}
					break;
			}

		}

		// Reached only after loopState becomes -1.
		SoundPlayer.stop();

		midlet.notifyDestroyed();
	}
	
	public void handleMenuKey( int key )
	{
		if (guardD != Integrity.checks[17]) return;

		if ( currentMenu != null ) currentMenu.handleKey( key );
	}
	
	public void handleSecretCode( String string )
	{
		if (guardA != Integrity.checks[14]) return;
	}
	
	
	/**
	 * A '#' starts collecting the next three key codes as characters. The key itself is still
	 * delivered: during a game every key except -6 goes straight to the game, and all other keys
	 * are queued in pendingKey.
	 */
	public final void keyPressed( int key )
	{
		if (guardD != Integrity.checks[17]) return;

		if( keyCollecting )
		{
			keyBuffer.append( (char) key );
			if ( keyBuffer.length() == 3 ) 
			{
				String s = keyBuffer.toString();
				// Any three-character string other than this literal is passed to
				// handleSecretCode().
				if( !s.equals("57*") ) handleSecretCode(s);
				
				keyBuffer.setLength(0);
				keyCollecting = false;
			}
		}
		else if( key == '#' ) keyCollecting = true;
		
		if ( state == 1 && key != -6 ) game.keyPressed( key );
		else synchronized( waitLock ) { pendingKey = key; }
	}
	
	
	public final void keyReleased( int key )
	{
		if (guardB != Integrity.checks[15]) return;

		if ( state == 1 ) game.keyReleased( key );
	}
	
	
	/**
	 * Called after the string table has been read. It overwrites entries 42 to 44, which the
	 * settings menu uses as labels for sound levels 1 to 3, so strings must have at least 45
	 * entries.
	 */
	public void loadStrings( DataInputStream stream )
	{
		if (guardD != Integrity.checks[17]) return;

		strings[ 42 ] = "II";
		strings[ 43 ] = "IIII";
		strings[ 44 ] = "IIIIII";
	}
	

	// --------------------------------------- Storage --------------------------------------

	public final void saveGame()
	{
		// Record layout: flags byte, language byte, install time as a long, seed and key as ints,
		// then the profiles; writeRecord() appends five score entries and stores the record. Any
		// failure is dropped silently.
		if (guardA != Integrity.checks[14]) return;

		try
		{
			ByteArrayOutputStream builder = new ByteArrayOutputStream( 150 );
			DataOutputStream data = new DataOutputStream( builder );

			data.writeByte( settingsFlags );
			data.writeByte( languageIndex );
			data.writeLong( installTime );
			data.writeInt( sessionSeed );
			data.writeInt( sessionKey );

			writeProfiles( data );
			
			
			writeRecord( data, builder, true );
		}
		catch( Exception e ) { }
	}

	/**
	 * With mask 3 it returns the sound level 0..3; any other mask returns 1 if any of its bits is
	 * set. With flags 21, getBitFlag(3) is 1, getBitFlag(4) is 1 and getBitFlag(8) is 0.
	 */
	public static final int getBitFlag( int flag )
	{
		if (guardB != Integrity.checks[15]) return 0;

		if( flag == 3 ) return flag & settingsFlags;
		return ( flag & settingsFlags ) > 0 ? 1 : 0;
	}


	public static final void setFlag( int flag, int value )
	{
		if (guardA != Integrity.checks[14]) return;

		boolean soundWasDisabled = ( settingsFlags & 3 ) == 0;

		// For single-bit flags any non-zero value becomes -1, setting every bit of the mask. For
		// mask 3, the value itself is written into the sound bits: flags 21 with setFlag(3, 2)
		// gives (20) | (2) = 22.
		if( flag != 3 && value != 0 ) value = -1;
		settingsFlags = (byte) ( ~flag & settingsFlags | flag & value );

		if( flag == 3 )
		{
			if( value == 0 )
			{
				SoundPlayer.stop();
				return;
			}
			SoundPlayer.play( value );

			if( game == null && soundWasDisabled ) SoundPlayer.playMusic( 0 );
		}
	}


	// ----------------------------------- Menu management -----------------------------------

	public final void startFirstMenu( boolean askName, boolean chooseLanguage )
	{
		// With chooseLanguage it shows only the language menu; picking a language later reaches
		// pushFirstMenu(true) through handleMenuItem's default branch.
		if (guardD != Integrity.checks[17]) return;

		System.out.println( "Controller.startFirstMenu " + askName + " " + chooseLanguage );
		if( chooseLanguage )
		{
			showMenu( createMenu( 7, null ) );
			return;
		}

		Utils.init( getClass() );
		onResume();
		pushFirstMenu( askName );
	}

	/**
	 * The name-entry left key uses action 63: handleMenuItem stores the typed name, saves, and
	 * falls through into case 60, which shows the profiles menu. Menu 10, with mainMenu as parent,
	 * is attached as the item's target.
	 */
	private void pushFirstMenu( boolean askName )
	{
		if (guardB != Integrity.checks[15]) return;

		if( askName )
		{
			MenuScreen menu   = createMenu( 16, null );
			MenuScreen next   = createMenu( 10, mainMenu );
			
			menu.leftKey = new MenuItem( 3, 6, next );
			menu.leftKey.action = 63;
			menu.leftKey.param  = 16;
			menu.rightKey = null;
			
			showMenu( menu );
		}
		else
			showMenu( createMenu( 10, mainMenu ) );
	}
	

	/**
	 * Builds a new MenuScreen for each id; ids 4 and 6 also store it in mainMenu and optionsMenu,
	 * and id 4 builds the options menu too. Ids 6, 7, 8 and 16 read mainMenu.contentWidth, so id 4
	 * must be built first. Unknown ids return null.
	 */
	public  MenuScreen createMenu( int id, MenuScreen parent )
	{
		if (guardA != Integrity.checks[14]) return null;

		MenuScreen menu = null;
		
		switch ( id )
		{
			case 1:
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.alignment = 5;
				menu.titleX = menu.contentWidth / 2;
				menu.addLine( 2, 30, null );

			// buttons:
				menu.leftKey = new MenuItem( 0, 23 );
				menu.rightKey = new MenuItem( 3, 24, parent );
				 
				menu.listener = this;
				menu.layout();
				break;

			case 2:
			case 19:
			{
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.alignment = 17;
				menu.titleX = menu.contentWidth / 2;

				// Id 19 asks before exiting (action 4); id 2 asks before leaving the game (action
				// 6, back to mainMenu). The right key returns without an action.
				MenuItem leftKey = new MenuItem( 0, 23, mainMenu );

				if ( id == 19 )
				{
					menu.addParagraph( 2, strings[ 63 ] );
					leftKey.action = 4;
					
					// buttons:
					menu.rightKey = new MenuItem( 3, 24, mainMenu );
				}
				else
				{
					menu.addParagraph( 2, strings[ 40 ] );
					leftKey.action = 6;
					
					// buttons:
					menu.rightKey = new MenuItem( 3, 24, optionsMenu );
				}

				menu.leftKey = leftKey;
				 
				menu.listener = this;
				menu.layout();
				break;
			}

			case 3: // settings
			{
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.top    = menuTop + 6;
				menu.titleX = (menu.contentWidth >> 1) + 5;

				// Choice labels come from strings 22, 42, 43 and 44 for levels 0 to 3, and the
				// value starts at the current level; action 8 applies it through setFlag(3,
				// value).
				MenuItem soundItem = new MenuItem( 0, new int[] { 22, 42, 43, 44 }, null );
				
				soundItem.imageIndex = 18;
				soundItem.action = 8;
				soundItem.value = getBitFlag( 3 );

				menu.addItem( soundItem, soundItem.action );
				
				// The language choice appears only outside a game and with more than one language;
				// flag 0x2000 makes paint() draw this menu under paintLock.
				if ( game == null && languageCount > 1 )
				{
					int[] names = new int[ languageCount ];
					for( int i = 0; i < languageCount; ++i ) names[i] = 12;

					MenuItem languageItem = new MenuItem( 0, names, null );
					languageItem.imageIndex = 11;
					languageItem.action = 10;
					languageItem.value = languageIndex;
					languageItem.y = 5;
					menu.addItem( languageItem, languageItem.action );
					menu.flags |= 0x2000;
				}
				// Action 11 saves the settings when the menu is left.
				MenuItem backKey = new MenuItem( 3, 14, parent );
				backKey.action = 11;
				menu.rightKey = backKey;

				menu.listener = this;
				menu.layout();
				break;
			}
			
			// Item actions as handled in handleMenuItem: 12 new game, 57 profiles, 3 high scores,
			// 18 portal (only when portalUrl is set), 7 settings, 13 and 14 text pages, 79 exit
			// confirmation.
			case 4: // main menu
			{
				mainMenu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );

				mainMenu.flags |= 1;
				mainMenu.alignment = 17;
				mainMenu.titleX = (mainMenu.contentWidth >> 1) + 5;

				MenuItem item = new MenuItem( 0, 4 );
				mainMenu.addItem( item, 12 );
				
				item = new MenuItem( 0, 47 );
				mainMenu.addItem( item, 57 );

				item = new MenuItem( 0, 28 );
				mainMenu.addItem( item, 3 );
				
				if( portalUrl != null )
				{
					item = new MenuItem( 0, 45 );
					mainMenu.addItem( item, 18 );
				}

				item = new MenuItem( 0, 3 );
				mainMenu.addItem( item, 7 );

				item = new MenuItem( 0, 7 );
				mainMenu.addItem( item, 13 );

				item = new MenuItem( 0, 8 );
				mainMenu.addItem( item, 14 );

				item = new MenuItem( 0, 1 );
				mainMenu.addItem( item, 79 );
				
				mainMenu.layout();
				mainMenu.listener = this;

				createMenu( 6, null );
				menu = mainMenu;
				break;
			}
				
			// Actions: 16 resume the game, 7 settings, 13 text page, 5 confirmation before leaving
			// the game.
			case 6: // options menu
			{
				optionsMenu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );

				optionsMenu.flags |= 1;
				optionsMenu.alignment = 17;
				optionsMenu.titleX = (mainMenu.contentWidth >> 1) + 5;

				MenuItem item = new MenuItem( 0, 17 );
				optionsMenu.addItem( item, 16 );

				item = new MenuItem( 0, 3 );
				optionsMenu.addItem( item, 7 );

				item = new MenuItem( 0, 7 );
				optionsMenu.addItem( item, 13 );

				item = new MenuItem( 0, 13 );
				optionsMenu.addItem( item, 5 );
				
				optionsMenu.layout();
				optionsMenu.listener = this;
				
				menu = optionsMenu;
				break;
			}
				
			case 7: // languages
			{
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.alignment = 17;
				menu.titleX = (mainMenu.contentWidth >> 1) + 5;
				menu.flags |= 0x10000;
				// Leaves room at the bottom for one line of font 3.
				menu.viewHeight = menu.height - menu.top - GMIDlet.lineHeight( 3 );

				MenuItem okItem = null;
				for( int i = 0; i < languageCount; ++i )
				{
					try
					{
						// Each image resource holds a short length followed by image bytes. A
						// language whose image fails is skipped, but the action stays 25 + i, so
						// it still matches languageCodes.
						DataInputStream imageStream = new DataInputStream( getClass().getResourceAsStream( "/lp__" + languageCodes[i] ) );
						short length = imageStream.readShort();
						byte[] bytes = new byte[ length ];
						imageStream.readFully( bytes );

						imageStream.close();

						okItem = menu.addImage( 0, Image.createImage( bytes, 0, length ) );
						okItem.action = 25 + i;
					}
					catch( Exception e )
					{
					}
				}

				// The ok button's image is read the same way and replaces okItem as the left key.
				try
				{
					DataInputStream imageStream = new DataInputStream( getClass().getResourceAsStream( "/lpok" ) );
					byte[] bytes = new byte[ imageStream.readShort() ];
					imageStream.readFully( bytes );

					imageStream.close();

					Image image = Image.createImage( bytes, 0, bytes.length );
					okItem = new MenuItem( 4, null, image );
					okItem.imageIndex = 0;
				}
				catch( Exception e )
				{
					System.out.println( "language picture read error: lpok" );
				}

				menu.leftKey = okItem;
				 
				menu.layout();
				menu.listener = this;
				break;
			}

			// Action 19 opens portalUrl, after which openUrl() destroys the MIDlet.
			case 8:
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.alignment = 17;
				menu.titleX = (mainMenu.contentWidth >> 1) + 5;

				menu.addText( 2, strings[ 46 ] );
			// buttons:
				menu.leftKey = new MenuItem( 0, 23, mainMenu );
				menu.leftKey.action = 19;
				menu.rightKey = new MenuItem( 3, 24, mainMenu );
				 
				menu.layout();
				menu.listener = this;
				break;
			
			case 9: // high scores
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, 28 );
			// buttons:
				menu.rightKey = new MenuItem( 3, 14, mainMenu );
				 
				// An empty table shows string 33; otherwise entries are listed until the first
				// zero, at most five.
				if( highScores[ 0 ] == 0 ) menu.addLine( 1, 33, null );
				else
					for( int i = 0; i < 5 && highScores[i] != 0; ++i ) addScoreLine( menu, i );

				menu.layout();
				 
				menu.listener = this;
				break;

			// Left key (action 21) turns sound on at lastChoice, or at level 2 when lastChoice is
			// 0; right key (action 20) turns sound off. Both go to parent.
			case 10:
			{
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.alignment = 17;
				menu.titleX = menu.contentWidth / 2;
				menu.addLine( 2, 41, null );

				MenuItem leftKey = new MenuItem( 3, 23, parent );
				leftKey.action = 21;
				menu.leftKey = leftKey;
				
				menu.rightKey = new MenuItem( 3, 24, parent );
				menu.rightKey.action = 20;
				 
				menu.listener = this;
				menu.layout();
				break;
			}
			
			// Not laid out here; buildTextMenu() adds the text, lays the menu out and shows it.
			case 13: // text page
				menu = new MenuScreen( getWidth() - 20, getHeight(), 0, -1 );
			
				menu.flags = 1280;
				menu.alignment = 20;
				menu.titleX     = 10;

				menu.rightKey = new MenuItem( 3, 14, parent );
				break;

			// Three slot items with actions 66 to 68; the back key's action 64 saves.
			case 14: // profiles
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.flags |= 0x40000;
				menu.top    = menuTop + 6;
				menu.titleX = (menu.contentWidth >> 1) + 5;

				for( int i = 0; i < 3; ++i ) menu.addItem( new MenuItem( 0, -1, getProfileName( i ) ), 66 + i );

				menu.rightKey = new MenuItem( 3, 14, mainMenu );
				menu.rightKey.action = 64;

				menu.layout();
				menu.listener = this;
				break;

			// Action 62 resets the slot's data to a single 0xFF byte without saving.
			case 15: // delete profile
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.top    = menuTop + 6;
				menu.titleX = (menu.contentWidth >> 1) + 5;
				menu.addLine( 1, 52, null );

				menu.leftKey = new MenuItem( 3, 23, parent );
				menu.leftKey.action = 62;
				menu.rightKey = new MenuItem( 3, 24, parent );

				menu.layout();
				menu.listener = this;
				break;
			
			case 16: // enter name
			{
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.flags |= 0x20001;
				menu.alignment = 17;
				menu.titleX = (mainMenu.contentWidth >> 1) + 5;

				menu.addLine( 1, 49, null ).style = 3;
				menu.addParagraph( 2, strings[ 53 ] );

				menu.leftKey = new MenuItem( 0, 0, parent );
				menu.leftKey.action = 60;
				menu.rightKey = new MenuItem( 3, 14, parent );

				// a default profile name starts the input with "A"
				String name = getProfileName( currentProfile );
				// A default "PROFn" name starts the input with "A" instead.
				if( name.equals( "PROF" + currentProfile ) ) name = "A";

				// The x offset is half of minus seven 'W' widths: with an 8-pixel W, -56 >> 1
				// gives -28.
				TextRenderer.startInput( null, -Utils.charWidth( 3, 'W' ) * 7 >> 1, 20, name );

				menu.layout();
				menu.listener = this;
				break;
			}

			// Actions: 58 select this profile, show mainMenu and save; 59 rename; 61 delete; the
			// back key's action 65 returns to the profile list.
			case 17: // profile options
				menu = new MenuScreen( getWidth() - 10, getHeight(), 0, -1 );
				menu.flags |= 0x80000;
				menu.top    = menuTop + 6;
				menu.titleX = (menu.contentWidth >> 1) + 5;

				menu.addLine( 0, 15, mainMenu ).action = 58;
				menu.addLine( 0, 50, null ).action = 59;
				menu.addLine( 0, 51, null ).action = 61;

				menu.rightKey = new MenuItem( 0, 14, (MenuScreen) null );
				menu.rightKey.action = 65;

				menu.layout();
				menu.listener = this;
				break;

			default:
				break;
		}
		
		return menu;
	}

	public void addScoreLine( MenuScreen menu, int i )
	{
		if (guardC != Integrity.checks[16]) return;

		menu.addText( 1, Integer.toString( highScores[i] ) );
	}


	public void handleMenuItem( MenuItem item, MenuScreen menu )
	{
		if (guardC != Integrity.checks[16]) return;

		// Runs only while sessionSeed is 0, which is normally the first menu action ever, because
		// loadGame() restores a saved seed.
		if( sessionSeed == 0 )
		{
			sessionSeed = (int) System.currentTimeMillis();
			sessionKey = GMIDlet.randomBits( 32 );
		}

		// Cleared on every action, so showMenu(mainMenu) or a scheduled restart starts menu music
		// again.
		SoundPlayer.musicEnabled = false;
		
		if( item == null ) return;

		switch( item.action )
		{
			case 3:
				showMenu( createMenu( 9, menu ) );
				break;
			case 4 : midlet.exit(); break;
			case 5 : showMenu( createMenu( 2, menu ) );   break;
			// The main menu is shown before the game is disposed and dropped.
			case 6 : showMenu( mainMenu );   game.dispose();  game = null; break;
			case 7 : showMenu( createMenu( 3, menu ) );   break;
			case 8 : setFlag( 3, item.value );   break;
			
			// Reloads the strings for the chosen language and refreshes the current menu so that
			// it shows them.
			case 10:
				if( languageCount > 1 )
				{
					languageIndex = (byte) item.value;
					loadLanguage();
					Utils.init( getClass() );
					currentMenu.onShow();
					onMenuChanged();
					onResume();
				}
				break;

			case 11:
				saveGame();
				break;

			// run()'s menu loop sees loopState 4 and loads and starts the game.
			case 12: game = new GameView(); state = 1; loopState = 4; SoundPlayer.playMusic( 1 ); break;
			case 13: buildTextMenu( 2, menu );   break;
			case 14: buildTextMenu( 3, menu );   break;

			// showMenu(null) sets state 1 and restarts the game; the game loop then takes over.
			case 16: // start the game
				showMenu( null );
				loopState = 5;
				SoundPlayer.playMusic( GameView.resultCode == 0 ? 1 : 0 );
				break;

			case 18: showMenu( createMenu( 8, menu ) );  break;
			case 19: openUrl( portalUrl );  break;
			
			case 20: setFlag( 3, 0 );    break;
			case 21: setFlag( 3, lastChoice == 0 ? 2 : lastChoice );    break;

			// Opens demoUrl if the platform allows, then destroys the MIDlet whether or not that
			// worked.
			case 24:
				try { midlet.platformRequest( demoUrl ); }
				catch( Exception e ) { }
				midlet.destroyApp( true );
				return;
			
			case 57:
			case 65:
				showMenu( createMenu( 14, menu ) );
				break;

			case 58:
				selectedProfile = currentProfile;
				showMenu( item.target );
				saveGame();
				break;

			case 59:
				showMenu( createMenu( 16, menu ) );
				break;

			// Without a break, this case continues into case 60 after saving.
			case 63:
				slotNames[ currentProfile ] = TextRenderer.getText();
				saveGame();
			case 60:
				slotNames[ currentProfile ] = TextRenderer.getText();
				showMenu( createMenu( 14, menu ) );
				break;
			case 61:
				showMenu( createMenu( 15, menu ) );
				break;
			case 62:
				slotData[ currentProfile ] = new byte[ 1 ];
				slotData[ currentProfile ][ 0 ] = (byte) 0xFF;
				break;

			case 64:
				saveGame();
				break;

			case 79:
				showMenu( createMenu( 19, menu ) );
				break;

			default:
				// Actions 25 to 45 come from the language menu; after loading, the choice is saved
				// and the name entry is shown.
				if( item.action >= 25 && item.action <= 45 )
				{
					if( languageCount > 1 )
					{
						languageIndex = (byte) ( item.action - 25 );
						loadLanguage();
						Utils.init( getClass() );
						onMenuChanged();
						onResume();
						saveGame();
						pushFirstMenu( true );
					}
					return;
				}
				else
				if( item.action >= 66 && item.action <= 76 )
				{
					// Slot actions map back to indices: action 67 edits profile 1.
					currentProfile = item.action - 66;
					showMenu( createMenu( 17, menu ) );
				}
				break;
		}
	}

	public void onMenuChanged()
	{
		if (guardD != Integrity.checks[17]) return;
	}

	/**
	 * Stops sound, asks the platform to open the URL, then destroys the MIDlet even if the request
	 * fails.
	 */
	private void openUrl( String url )
	{
		if (guardB != Integrity.checks[15]) return;
		SoundPlayer.stop();
		try
		{
			midlet.platformRequest( url );
		}
		catch ( Exception e ) { }
		
		midlet.destroyApp( true );
	}

	/**
	 * Sets state 2 whatever the argument is.
	 */
	public final void setGameRunning( boolean running )
	{
		if (guardB != Integrity.checks[15]) return;
		state = 2;
	}


	/**
	 * A null menu resumes the game, so game must exist in that case. The state changes to 2 only
	 * when leaving a game or when showing mainMenu from state -1; from the splash state it stays
	 * -3.
	 */
	public final void showMenu( MenuScreen menu )
	{
		if (guardD != Integrity.checks[17]) return;

		if( menu != null )
		{
			currentMenu = menu;
			// The && binds before ||, so leaving state 1 always switches to 2.
			if( state == -1 && menu == mainMenu || state == 1 ) state = 2; 

			currentMenu.onShow();

			if( menu == mainMenu && !SoundPlayer.musicEnabled )
			{
				SoundPlayer.playMusic( 0 );
			}
		}
		else { MenuScreen.activeMenu = null; state = 1;  game.start(); }
	}

	// --------------------------------------------- Members -------------------------------------------------------------


	public final int insertScore( int score, byte type, byte param )
	{
		// Returns the new rank 0..4, or -1 if the score did not enter. With scores 150, 100, 0, 0,
		// 0 and a new 120, the loop swaps at index 1 and carries 100 down to index 2, giving 150,
		// 120, 100, 0, 0 and rank 1.
		if (guardC != Integrity.checks[16]) return 0;

		int newPlacePoint = Integer.MAX_VALUE;

		if( score > 0 )
			if( score > highScores[4] || highScores[4] == 0 ) // beats the last place
			{
				// An existing score with the same type and param is kept when it is not lower.
				// Otherwise it is emptied, and the loop below places the new score and closes the gap.
				for( int i = 0; i < 5; ++i ) if( highScores[i] > 0 ) // has scores
					if( scoreTypes[i] == type && scoreExtras[i] == param ) // saved type and param are same
					{
						if( score <= highScores[ i ] ) return -1;
						highScores[ i ] = 0;
						break;
					}

				// Each swap carries the displaced entry down the table; whatever is carried past
				// index 4 is dropped.
				for( int i = 0; i < 5; ++i )
					if( score > highScores[i] ) // better than the recorded one
					{
						int tmp = highScores[i]; highScores[i] = score; score = tmp;
						byte tmp2 = scoreTypes[i]; scoreTypes[i] = type; type = tmp2;
						tmp2 = scoreExtras[i]; scoreExtras[i] = param; param = tmp2;

						newPlacePoint = Math.min( i, newPlacePoint );
					}
			}

		return newPlacePoint == Integer.MAX_VALUE ? -1 : newPlacePoint;
	}

	
	/**
	 * Returns true after a hide, which the game loop treats as a request to pause and open
	 * optionsMenu.
	 */
	public final boolean handleResume()
	{
		if (guardC != Integrity.checks[16]) return false;

		if( hideTimestamp > 0 ) // the canvas was hidden since the last check
		{
			hideTimestamp = 0;

			if( state != 1 ) // if game isn't running
			{
				SoundPlayer.musicEnabled = false;
			}

			// Polls every 100 ms until showNotify() gives a positive time.
			while ( lastShowTime <= 0 ) 
			{
				synchronized( waitLock )
				{
					try { waitLock.wait( 100 ); }
					catch( InterruptedException e ) { }
				}
			}

			// Schedules menu music one second after the canvas reappears, but only while a menu is
			// shown and no game exists.
			if( state == 2 && game == null ) sleepUntil = lastShowTime + 1000;
			
			return true;
		}
		else return false;
	}


	// --------------------------------------------- File I/O -------------------------------------------------------------

	public static final String[] readStringArray( DataInputStream stream ) throws java.io.IOException
	{
		// A short count followed by that many UTF strings; a negative count throws, and the
		// callers catch it.
		if (guardB != Integrity.checks[15]) return null;

		String[] strings = new String[ stream.readShort() ];
		for( int i = 0; i < strings.length; ++i ) strings[i] = stream.readUTF();

		return strings;
	}


	/**
	 * Reads the string table from the language's text file, then loadStrings() patches it. On
	 * failure it retries once with language 0; if that also fails, strings stays null.
	 */
	public static final synchronized void loadLanguage()
	{
		if (guardD != Integrity.checks[17]) return;
		try
		{
			DataInputStream stream = new DataInputStream( instance.getClass().getResourceAsStream( "/text__" + languageCodes[ languageIndex ] + ".txt" ) );
			strings = null;
			strings = readStringArray( stream );

			instance.loadStrings( stream );
			stream.close();
		}
		catch( Exception e )
		{
			if( languageIndex != 0 )
			{
				languageIndex = 0;
				loadLanguage();
			}
		}
	}


	/**
	 * The "/lang" resource holds a list of language codes, then key/value UTF pairs up to the end
	 * of the stream. The exception at the end of the stream is the normal way out of the loop.
	 * Returns true only when no language had been chosen and more than one is available.
	 */
	public final boolean loadLanguages()
	{
		if (guardC != Integrity.checks[16]) return false;
		DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( "/lang" ) );

		try
		{
		languageCodes = readStringArray( stream );

		languageCount = 0;
		DataInputStream dataStream = null;
		// keep only the languages that have a text file
		for( int i = 0; i < languageCodes.length; ++i )
		{
			// getResourceAsStream() returns null for a missing file, so close() throws and the
			// language is dropped.
			try
			{
				dataStream = new DataInputStream( getClass().getResourceAsStream( "/text__" + languageCodes[i] + ".txt" ) );
				dataStream.close();

				System.gc();
			}
			catch( Exception e ) 
			{ 
				languageCodes[i] = null;
				continue;
			}

			// Compacts in place: with codes en, xx, de and xx missing, the array becomes en, de,
			// de with languageCount 2.
			languageCodes[ languageCount++ ] = languageCodes[i];
		}
			
		// read common settings
		while ( true )
		{
			// The "demo" key turns demo mode on whatever its value is.
			String s = stream.readUTF();
			String value = stream.readUTF();
			
			if( "portalURL"  .equals(s) ) portalUrl  = value;
			if( "demo"       .equals(s) ) demoMode = true;
		}
		}
		catch ( Exception e )
		{
			try { stream.close(); } catch( Exception e2 ) { }

			if( languageIndex < 0 )
			{
				languageIndex = 0;
				if( languageCount > 1 ) return true;
			}
		}
		
		return false;
	}


	/**
	 * The text file is a series of blocks, each a short count followed by UTF strings. Block 0 is
	 * the table read by loadLanguage(); index picks a later block. Any failure shows nothing.
	 */
	private final void buildTextMenu( int index, MenuScreen parentMenu )
	{
		if (guardC != Integrity.checks[16]) return;

		try
		{
			DataInputStream dataStream = new DataInputStream( getClass().getResourceAsStream( "/text__" + languageCodes[ languageIndex ] + ".txt" ) );

			MenuScreen textMenu = createMenu( 13, parentMenu );
			
			// skip the preceding string blocks
			for( int i = 0; i < index; ++i )
			{
				// A UTF string starts with its byte length as a short, so reading that short and
				// skipping that many bytes passes over one string.
				short size = dataStream.readShort();
				for( int j = 0; j < size; ++j ) 
					dataStream.skipBytes( dataStream.readShort() );
			}

			short length = dataStream.readShort();

			// For block 3, a "DEMO" line comes first in demo mode, and a version line taken from
			// the MIDlet-Version property comes last.
			if( demoMode && index == 3 ) textMenu.addText( 2, "DEMO" );
			
			for( int i = 0; i < length; ++i ) textMenu.addText( 2, dataStream.readUTF() );
			if( index == 3 ) textMenu.addText( 1, strings[ 25 ] + ": " + midlet.getAppProperty( "MIDlet-Version" ) );

			dataStream.close();

			textMenu.layout();
			showMenu( textMenu );
		}
		catch( Exception e ) { }
	}


	/**
	 * Five empty slots, two of which are filled with default entries (150 and 100).
	 */
	public static final void resetScores()
	{
		if (guardD != Integrity.checks[17]) return;

		highScores   = new int  [5];
		scoreTypes   = new byte [5];
		scoreExtras  = new byte [5];

		// default scores
		scoreTypes[0]  = 3;
		scoreExtras[0] = 0;
		highScores[0]  = 150;

		scoreTypes[1]  = 4;
		scoreExtras[1] = 1;
		highScores[1]  = 100;
	}


	/**
	 * Appends the five score entries to the stream and stores the whole buffer as the single
	 * record of store "op".
	 */
	public static final void writeRecord( DataOutputStream stream, ByteArrayOutputStream arrayStream, boolean clean ) throws Exception
	{
		if (guardC != Integrity.checks[16]) return;

		for( int i = 0; i < 5; ++i )
		{
			stream.writeInt( highScores[i] );
			stream.writeByte( scoreTypes[i] );
			stream.writeByte( scoreExtras[i] );
		}

		if( clean )
		{
			// Closing first flushes the DataOutputStream; the byte array can still be read after
			// close.
			arrayStream.close();
			stream.close();
		}

		byte[] recordData = arrayStream.toByteArray();

		// store the record
		RecordStore store   = null;
		try
		{
			// A fresh store's first record gets ID 1, so later saves overwrite that same record.
			store = RecordStore.openRecordStore( "op", true );
			if( store.getNumRecords() == 0 ) store.addRecord( recordData, 0, recordData.length );
			else store.setRecord( 1, recordData, 0, recordData.length );
		}
		catch( Exception e ) { }
		finally
		{
			try { if( store != null ) store.closeRecordStore(); } catch( RecordStoreException e ) {}
		}
	}


	/**
	 * Returns true when no saved record could be opened; in that case any broken store is deleted
	 * and defaults stay.
	 */
	public final boolean loadGame()
	{
		if (guardD != Integrity.checks[17]) return false;

		RecordStore store = null;
		DataInputStream stream = null;
		boolean firstLoad = true;
		boolean reset     = false;

		try
		{
			store  = RecordStore.openRecordStore( "op", false );
			stream = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
			
			firstLoad = false;
		}
		catch( Exception e ) { reset = true; }
		finally
		{
			if( store != null ) try { store.closeRecordStore(); } catch( RecordStoreException e ) {}
			if( reset ) try { RecordStore.deleteRecordStore( "op" ); } catch( RecordStoreException e ) { }
		}

		// Scores are reset before reading, so a short or missing record still leaves valid tables.
		resetScores();

		try
		{
			// With no record, stream is null and the first read throws, which resets the scores
			// again. After a partial read, the fields read before the failure keep their values.
			settingsFlags = stream.readByte();

			languageIndex   = stream.readByte();

			installTime = stream.readLong();
			sessionSeed = stream.readInt();
			sessionKey = stream.readInt();

			readProfiles( stream );
			
			for( int i = 0; i < 5; ++i )
			{
				highScores   [i]     = stream.readInt();
				scoreTypes   [i]     = stream.readByte();
				scoreExtras  [i]     = stream.readByte();
			}

		}
		catch( Exception e ) { resetScores(); }
		finally { try { if( stream != null ) stream.close(); } catch( IOException e ) { } }

		return firstLoad;
	}


	/**
	 * With a demoUrl, the left key's action 24 opens it and quits; either way the right key
	 * returns to mainMenu.
	 */
	public final void showDemoScreen()
	{
		if (guardA != Integrity.checks[14]) return;

		MenuScreen menu = new MenuScreen( screenWidth - 10, screenHeight, -1, -1 );

		menu.flags = 256;
		menu.alignment = 17;
		menu.titleX     = screenWidth >> 1;

		loadDemoStrings();
		
		menu.addText( 2, demoMessage );
		
		if( demoUrl != null )
		{
			MenuItem item = new MenuItem( 0, 23 );
			item.action = 24;
			menu.leftKey = item;
			
			menu.rightKey = new MenuItem( 3, 24, mainMenu );
		}
		else
			menu.rightKey = new MenuItem( 3, 14, mainMenu );
		
		menu.listener = this;
		menu.layout();

		showMenu( menu );
	}
	
	
	/**
	 * Skips the language list in "/lang", then scans the remaining strings for the message and URL
	 * keys of the current language. The end of the stream ends the scan through the exception.
	 */
	private void loadDemoStrings()
	{
		if (guardB != Integrity.checks[15]) return;

		InputStream stream = getClass().getResourceAsStream( "/lang" );
		
		try
		{
			DataInputStream dataStream = new DataInputStream( stream );
			readStringArray( dataStream );
			String msgLabel = "demoMsg__" + languageCodes[ languageIndex ].toLowerCase();
			String urlLabel = "demoURL__" + languageCodes[ languageIndex ].toLowerCase();
			demoMessage = null;
			demoUrl = null;
			
			// Each string is tried as a key, and the following string is read as its value only
			// when it matches.
			while ( true )
			{
				String key = dataStream.readUTF();
				if ( msgLabel.equals( key ) ) demoMessage = dataStream.readUTF();
				if ( urlLabel.equals( key ) ) demoUrl = dataStream.readUTF();
			}
		}
		catch (Exception e) { }
		finally
		{
			try {if( stream != null ) stream.close();} catch(Exception e) { }
		}
	}
	
	
	/**
	 * Reads what writeProfiles() writes: the selected index, three UTF names, then three
	 * length-prefixed byte blocks; an empty block is allowed.
	 */
	private void readProfiles( DataInputStream stream ) throws IOException
	{
		if (guardC != Integrity.checks[16]) return;

		selectedProfile   = stream.readByte();
		for( int i = 0; i < 3; ++i ) slotNames[i] = stream.readUTF();

		for( int i = 0; i < 3; ++i )
		{
			byte[] buffer = new byte[ stream.readShort() ];
			if( buffer.length > 0 ) stream.readFully( buffer );
			slotData[i] = buffer;
		}
	}
	
	private void writeProfiles( DataOutputStream stream ) throws IOException
	{
		if (guardD != Integrity.checks[17]) return;

		stream.writeByte( selectedProfile );
		for( int i = 0; i < 3; ++i )
		{
			String name = slotNames[i];
			if( name != null && name.length() > 0 ) stream.writeUTF( name );
			else stream.writeUTF( "" );
		}

		for( int i = 0; i < 3; ++i )
		{
			byte[] buffer = slotData[i];
			// A null slot is written as a single 0xFF byte, the same marker used for a deleted
			// slot.
			if( buffer == null ) { buffer = new byte[ 1 ];  buffer[ 0 ] = (byte) 0xFF; }
			stream.writeShort( buffer.length );
			stream.write( buffer );
		}
	}
	
	
	/**
	 * Indices 3 and up return fixed names. An empty slot name is replaced by "PROFn" and stored,
	 * which enter-name later checks to start with "A".
	 */
	public final String getProfileName( int index )
	{
		if (guardD != Integrity.checks[17]) return null;

		if( index >= 3 )
		{
			if( index == 3 ) return "Mickey";
			return "Minnie";
		}
		
		String name = slotNames[ index ];
		if( name == null || name.length() == 0 ) 
		{
			name = "PROF" + index;
			slotNames[ index ] = name;
		}
		
		return name;
	}
	
	
	public void onGameStart()
	{
		if (guardA != Integrity.checks[14]) return;

	}
	
	/**
	 * Shows the demo screen in demo mode, otherwise the high-score list with mainMenu as parent.
	 */
	public void onGameEnd()
	{
		if (guardA != Integrity.checks[14]) return;

		if( demoMode ) showDemoScreen();
		else showMenu( createMenu( 9, mainMenu ) );
	}
	
	
	/**
	 * Clears paintSuspended so the next paint() draws. serviceRepaints() then waits for that
	 * paint, so when called from the loop thread each frame is drawn before the loop goes on.
	 */
	public final void repaintScreen()
	{
		if (guardC != Integrity.checks[16]) return;

		paintSuspended = false;
		
		repaint();
		
		serviceRepaints();
	}

}
