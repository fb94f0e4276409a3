/*
 * Holds one menu line's content as a label index, a cycling choice of labels, a literal text or an
 * image. getText() resolves them in that order, and getHeight() uses the image or the lines that
 * MenuScreen.layout() wrapped; y, lines, value and action are set by MenuScreen as it lays out
 * items and handles keys.
 */
import javax.microedition.lcdui.Image;

// One line of a MenuScreen. Types: 0 selectable item, 1 text, 2 text wrapped to the width,
// 3 soft key that goes to its target, 4 image.
public class MenuItem
{
	public int type;
	public int label = -1;        // index into GameController.strings, -1: text is shown
	public int[] labels;          // a choice: labels[ value ] is shown
	public String text;
	public Image image;
	public MenuScreen target;

	public int action, param, value, imageIndex, y;
	public int style;             // Utils text style

	// the text as laid out by MenuScreen.layout(), one entry a line
	public String[] lines;

	public MenuItem( int type, int label )
	{
		this( type, label, (MenuScreen) null );
	}

	public MenuItem( int type, int label, MenuScreen target )
	{
		this.type   = type;
		this.label  = label;
		this.target = target;
		// Selectable items use the bold style 2, all others the plain style 1.
		style = type == 0 ? 2 : 1;
	}

	public MenuItem( int type, int[] labels, MenuScreen target )
	{
		this( type, -1, target );
		this.labels = labels;
	}

	public MenuItem( int type, String text, Image image )
	{
		this( type, -1, (MenuScreen) null );
		this.text  = text;
		this.image = image;
	}

	public MenuItem( int type, int label, String text )
	{
		this( type, label, (MenuScreen) null );
		this.text = text;
	}

	// Labels are read when drawn, so a new language shows at once.
	public String getText()
	{
		// A choice shows its current label between arrows, e.g. "< English >".
		if( labels != null ) return "< " + GameController.strings[ labels[ value ] ] + " >";
		if( label >= 0 ) return GameController.strings[ label ];
		return text != null ? text : "";
	}

	public boolean isSelectable()
	{
		// An image makes an item selectable whatever its type.
		return type == 0 || image != null;
	}

	public int getHeight()
	{
		if( image != null ) return image.getHeight();
		// Before layout, or for types that aren't wrapped, lines is null and counts as one line.
		return ( lines == null ? 1 : lines.length ) * GMIDlet.lineHeight( style );
	}
}
