/*
 * Gives every piece of drawing code the fonts of the four text styles, so a style means the same
 * font everywhere. font() builds them on first use when init() has not run yet.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Utils
{
	public static Graphics graphics;

	private static Font[] fonts;

	// Builds the fonts of the four text styles, 0 the smallest and 3 the largest (titles, soft keys).
	public static void init( Class owner )
	{
		fonts = new Font[]
		{
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ),
			Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE )
		};
	}

	public static Font font( int style )
	{
		if( fonts == null ) init( null );
		// style must be in 0..3.
		return fonts[ style ];
	}

	public static int charWidth( int style, char c )
	{
		return font( style ).charWidth( c );
	}
}
