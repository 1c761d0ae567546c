package znit.face.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCheckedChangeListenerTest {

	@Test
	public void secondClickWithin2sIsFast() throws Exception {
		String seen = "" + MyCheckedChangeListener.isFastDoubleClick();
		// 1.5 s is inside the 2 s window, so this call counts as fast.
		Thread.sleep(1500);
		seen += " " + MyCheckedChangeListener.isFastDoubleClick();
		// the fast click does not move the window: 2.1 s after the first is a new click
		Thread.sleep(600);
		seen += " " + MyCheckedChangeListener.isFastDoubleClick();
		assertEquals("false true false", seen);
	}
}
