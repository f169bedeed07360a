/*
 * Robolectric test that lays the CityPicker out 600 px wide and drags its leftmost wheel upward
 * with synthetic touches. It then checks both the index the wheel settles on and the JSON that
 * getCity_string() returns.
 */
package cn.bridera.album.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.view.wheelview.WheelView;

/** The wheels: a slow drag moves the current item by whole rows, and the city and county follow. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

	/**
	 * Each event is sent at x 10, then 300 ms of main-looper time run so the wheel's scroll
	 * handling keeps up with the drag.
	 */
	static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void draggingTheProvinceWheelUpThreeRowsPicksTheFourthProvince() throws Exception {
		CityPicker picker = new CityPicker(RuntimeEnvironment.getApplication(), null);
		picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		picker.layout(0, 0, 600, picker.getMeasuredHeight());
		WheelView wheel = (WheelView) picker.getChildAt(0); // province, city, county from the left
		int row = wheel.getHeight() / 5; // a wheel shows five rows
		float y = wheel.getHeight() - 5;
		touch(wheel, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++) {
			// Move i sits 0.3·i rows above the start, and the last move goes 0.4 row further. With
			// a 40 px row, move 5 is 60 px up and move 10 is 136 px up, which is 3.4 rows.
			touch(wheel, MotionEvent.ACTION_MOVE, y - i * 3 * row / 10f - 0.4f * row * (i == 10 ? 1 : 0));
		}
		touch(wheel, MotionEvent.ACTION_UP, y - 3.4f * row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// A drag of 3.4 rows settles on item 3 after the two idle seconds, and the city and county
		// below follow the new province.
		assertEquals(3, wheel.getCurrentItem());
		JSONObject place = new JSONObject(picker.getCity_string());
		assertEquals("山西省", place.getString("province"));
		assertEquals("太原市", place.getString("city"));
		assertEquals("小店区", place.getString("couny"));
	}
}
