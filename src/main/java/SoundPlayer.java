/*
 * Plays tones and looping MIDI music. volumes maps sound levels 1..3 to MMAPI volume levels and is
 * indexed with level - 1, so callers pass a level of at least 1. The public methods are
 * synchronized on the class, so only one thread at a time replaces or closes the music player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Sound through the phone's MMAPI. A phone may have no sound device: every failure, an Error
// from a missing audio system too, is caught and the game goes on silent.
public class SoundPlayer
{
	// true while music is on, whether or not the phone can play it
	public static boolean musicEnabled;

	// the volume of the sound levels 1..3, handed on by GameController
	public static byte[] volumes;

	private static Player music;

	// A short tone at the volume of the sound level, which the music takes too.
	public static synchronized void play( int level )
	{
		try
		{
			setVolume( level );
			// A fixed note, MIDI 72, for 150 ms.
			Manager.playTone( 72, 150, volumes[ level - 1 ] );
		}
		catch( Throwable e ) { }
	}

	// track 0 the menus, 1 the game; only with a sound level above 0
	public static synchronized void playMusic( int track )
	{
		// The sound level is kept in GameController's settings bits.
		int level = GameController.getBitFlag( 3 );
		if( level == 0 ) return;

		// Any music already playing is closed first, so at most one player exists.
		stop();
		musicEnabled = true;
		try
		{
			music = Manager.createPlayer( SoundPlayer.class.getResourceAsStream( "/music" + track + ".mid" ), "audio/midi" );
			music.realize();
			setVolume( level );
			// -1 loops the track until stop() closes it.
			music.setLoopCount( -1 );
			music.start();
		}
		catch( Throwable e ) { }
	}

	private static void setVolume( int level )
	{
		if( music == null ) return;

		VolumeControl control = (VolumeControl) music.getControl( "VolumeControl" );
		if( control != null ) control.setLevel( volumes[ level - 1 ] );
	}

	public static synchronized void stop()
	{
		musicEnabled = false;
		if( music != null ) music.close();
		music = null;
	}
}
