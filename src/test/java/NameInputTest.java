/*
 * On first start, the name typed at the prompt is stored in slot 0 and survives a reload. Renaming
 * (label 50) the second profile stores the name only when the left soft key is pressed.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class NameInputTest
{
	private static GameController controller;

	@BeforeClass
	public static void start()
	{
		controller = Phone.start();
	}

	@Test
	public void firstStartKeepsTheTypedName()
	{
		Phone.press( Phone.FIRE );
		assertEquals( "A", TextRenderer.getText() );
		// Up turns A into B, right appends an A, and down wraps that A to Z.
		Phone.press( Phone.UP, Phone.RIGHT, Phone.DOWN );
		assertEquals( "BZ", TextRenderer.getText() );
		// Five more letters fill the name to 7; the sixth right changes nothing.
		Phone.press( Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT );
		assertEquals( "BZAAAAA", TextRenderer.getText() );
		// Left stops at one letter.
		Phone.press( Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT );
		assertEquals( "B", TextRenderer.getText() );

		Phone.press( Phone.SOFT_LEFT );
		assertEquals( "B", controller.slotNames[ 0 ] );
		assertEquals( "Enable sound?", Phone.texts().firstElement() );

		controller.slotNames[ 0 ] = null;
		controller.loadGame();
		assertEquals( "B", controller.slotNames[ 0 ] );
	}

	@Test
	public void renameStoresTheNameOnOkOnly()
	{
		Phone.press( Phone.SOFT_RIGHT );
		Phone.choose( 47 );
		Phone.press( Phone.DOWN, Phone.FIRE );
		Phone.choose( 50 );
		assertEquals( "A", TextRenderer.getText() );
		Phone.press( Phone.UP, Phone.SOFT_LEFT );
		assertEquals( "B", Phone.texts().elementAt( 1 ) );

		Phone.press( Phone.DOWN, Phone.FIRE );
		Phone.choose( 50 );
		assertEquals( "B", TextRenderer.getText() );
		// The right soft key leaves without storing the changed letter.
		Phone.press( Phone.UP, Phone.SOFT_RIGHT );
		assertEquals( "B", controller.slotNames[ 1 ] );
	}
}
