/*
 * header(y, m, d) builds the time view's day text for 10:00 on a date from LunarUtils and
 * LunarDatabase.findFestival. The tests compare it with known dates, including leap months, New
 * Year's Eve in a short twelfth month, and a festival that must be left out.
 */
package cn.bridera.album.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.database.LunarDatabase;

/** Lunar day, solar term and festivals of a date, as the time view's day headers ask them. */
@RunWith(RobolectricTestRunner.class)
public class LunarTest {

	/** The header text the time fragments build: "lunarMonth月lunarDay|term festivals". */
	private static String header(int y, int m, int d) {
		// GregorianCalendar months are zero-based, hence m - 1.
		Calendar c = new GregorianCalendar(y, m - 1, d, 10, 0);
		LunarUtils lunar = new LunarUtils(c.getTime(), RuntimeEnvironment.getApplication());
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		// Turns WEEK_OF_MONTH into the count of this weekday so far. With weeks starting on
		// Sunday, 2024-05-12 is in week 3, but Sunday comes before Wednesday, the 1st's weekday,
		// so week becomes 2: the second Sunday.
		int week = c.get(Calendar.WEEK_OF_MONTH) - (dow < first.get(Calendar.DAY_OF_WEEK) ? 1 : 0);
		List<String> festivals = new LunarDatabase(RuntimeEnvironment.getApplication()).findFestival(m - 1, d,
				lunar.getLunarMonth(), lunar.getLunarDay(), week, dow, c.getTimeInMillis(), new String[] { "1" });
		StringBuilder sb = new StringBuilder(lunar.getLunarMonthString()).append("月").append(lunar.getSLunarDayString())
				.append("|").append(lunar.getTermString2());
		for (String f : festivals) {
			sb.append(" ").append(f);
		}
		// The festival loop adds a space before each name, so a day with no term shows "|"
		// followed directly by " festival".
		return sb.toString().trim();
	}

	@Test
	public void lunarDayAndFestivalOfKnownDates() {
		assertEquals("八月十五| 中秋节", header(2024, 9, 17));
		assertEquals("正月初一| 春节", header(2024, 2, 10));
		assertEquals("二月廿六|清明", header(2024, 4, 4));
	}

	@Test
	public void shortTwelfthMonthMakesItsTwentyNinthNewYearsEve() {
		// The 29th counts as the eve only when the twelfth lunar month has no 30th; in 2024 that
		// month had one, so the 29th gets no festival.
		assertEquals("腊月廿九| 除夕", header(2025, 1, 28));
		assertEquals("腊月廿九|", header(2024, 2, 8));
	}

	@Test
	public void leapMonthIsNamedAndForeignFestivalsAreLeftOut() {
		assertEquals("闰二月二十|", header(2023, 4, 10));
		// 2024-05-12 is May's second Sunday, and nothing may follow the "|".
		assertTrue(header(2024, 5, 12).endsWith("|"));
	}
}
