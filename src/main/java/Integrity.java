/*
 * Holds the values that GameController's guards compare, filled once when the class loads, and
 * gives the screen the display currently shows.
 */
import javax.microedition.lcdui.Displayable;

// The values GameController's guards compare (entries 14..17): a tamper guard.
public class Integrity
{
	public static int[] checks = new int[ 18 ];

	static
	{
		checks[ 14 ] = 0xed89;
		checks[ 15 ] = 0x76d7;
		checks[ 16 ] = 0xed89;
		checks[ 17 ] = 0x90AF;
	}

	public static Displayable currentDisplayable()
	{
		return GameController.instance.display.getCurrent();
	}
}
