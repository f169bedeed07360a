/*
 * Works out one date's lunar month, day, leap flag and solar term once, in the constructor, and
 * keeps them in fields. The year, month and day come from a default Calendar set to the given
 * Date, and the conversion itself is done by LunarManager. The getters only return or name these
 * stored values.
 */
package cn.bridera.album.util;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;

/**
 * 某一公历日的农历月、日和节气（换算见 LunarManager）
 */
public class LunarUtils {
	private int lunarMonth;
	private int lunarDay;
	private boolean leap;
	private String term;

	public LunarUtils(Date date, Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int[] lunar = LunarManager.solarToLunar(year, month, day);
		// For a date outside the table, month and day stay 0 and leap stays false, so the name
		// getters return "". The solar term is still computed.
		if (lunar != null) {
			lunarMonth = lunar[1];
			lunarDay = lunar[2];
			leap = lunar[3] == 1;
		}
		term = LunarManager.solarTerm(year, month, day);
	}

	/** 农历月名（不含"月"），闰月前加"闰"，如 "正"、"闰四"、"腊" */
	public String getLunarMonthString() {
		// For example, leap month 4 gives "闰四".
		return (leap ? "闰" : "") + LunarManager.monthName(lunarMonth);
	}

	/** 农历日名，如 "初一"、"廿九" */
	public String getSLunarDayString() {
		return LunarManager.dayName(lunarDay);
	}

	/** 节气名，当天不是节气时为 "" */
	public String getTermString2() {
		return term;
	}

	/** 农历月 1-12（超出范围时为 0） */
	public int getLunarMonth() {
		return lunarMonth;
	}

	/** 农历日 1-30（超出范围时为 0） */
	public int getLunarDay() {
		return lunarDay;
	}
}
