/*
 * Finds festival names for one day in a fixed in-memory table; the database is not used.
 * findFestival keeps rows of the requested types and matches each by solar date, lunar date or the
 * nth weekday of a solar month. It then adds 除夕 for lunar twelfth month day 29 when isNewYearsEve
 * finds that the next day is lunar new year. LunarManager.solarToLunar does the calendar
 * conversion.
 */
package cn.bridera.album.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.content.Context;

import cn.bridera.album.util.LunarManager;

/**
 * 节日表：公历节日、农历节日和"某月第几个星期几"的节日。
 * 每行为 { 类型, 历法, 月, 日/第几周, 星期几, 名称 }：类型 1 为国内节日，2 为国外节日；
 * 历法 S 公历（月 1-12，日）、L 农历（月 1-12，日 1-30）、W 公历某月第几个星期几（星期 1=周日 … 7=周六）。
 */
public class LunarDatabase {

	/**
	 * Every cell is a string and is parsed on each call; column 4 is read only for W rows.
	 */
	private static final String[][] FESTIVALS = {
		{ "1", "S", "1", "1", "0", "元旦" },
		{ "1", "S", "3", "8", "0", "妇女节" },
		{ "1", "S", "3", "12", "0", "植树节" },
		{ "1", "S", "5", "1", "0", "劳动节" },
		{ "1", "S", "5", "4", "0", "青年节" },
		{ "1", "S", "6", "1", "0", "儿童节" },
		{ "1", "S", "7", "1", "0", "建党节" },
		{ "1", "S", "8", "1", "0", "建军节" },
		{ "1", "S", "9", "10", "0", "教师节" },
		{ "1", "S", "10", "1", "0", "国庆节" },
		{ "1", "L", "1", "1", "0", "春节" },
		{ "1", "L", "1", "15", "0", "元宵节" },
		{ "1", "L", "2", "2", "0", "龙抬头" },
		{ "1", "L", "5", "5", "0", "端午节" },
		{ "1", "L", "7", "7", "0", "七夕" },
		{ "1", "L", "7", "15", "0", "中元节" },
		{ "1", "L", "8", "15", "0", "中秋节" },
		{ "1", "L", "9", "9", "0", "重阳节" },
		{ "1", "L", "12", "8", "0", "腊八节" },
		{ "1", "L", "12", "23", "0", "小年" },
		{ "1", "L", "12", "30", "0", "除夕" },
		{ "2", "S", "2", "14", "0", "情人节" },
		{ "2", "S", "4", "1", "0", "愚人节" },
		{ "2", "S", "12", "24", "0", "平安夜" },
		{ "2", "S", "12", "25", "0", "圣诞节" },
		{ "2", "W", "5", "2", "1", "母亲节" },
		{ "2", "W", "6", "3", "1", "父亲节" },
		{ "2", "W", "11", "4", "5", "感恩节" },
	};

	/**
	 * Keeps nothing from the context; all data is the static table.
	 */
	public LunarDatabase(Context context) {
	}

	/**
	 * 某一天的节日名称
	 * @param solarMonth 公历月 0-11
	 * @param solarDay 公历日 1-31
	 * @param lunarMonth 农历月 1-12
	 * @param lunarDay 农历日 1-30
	 * @param weekOfMonth 当天是本月第几个"星期几"
	 * @param dayOfWeek 星期 1=周日 … 7=周六
	 * @param nowMillis 当前时间：腊月廿九是否除夕要知道年份，从这年往前找公历、农历都对得上的最近一年
	 * @param types 要的节日类型
	 */
	public List<String> findFestival(int solarMonth, int solarDay, int lunarMonth, int lunarDay, int weekOfMonth,
			int dayOfWeek, long nowMillis, String[] types) {
		List<String> names = new ArrayList<String>();
		// contains uses equals, so the types must be the strings "1" or "2"; an empty array
		// returns an empty list.
		List<String> typeList = Arrays.asList(types);
		for (String[] row : FESTIVALS) {
			if (!typeList.contains(row[0])) {
				continue;
			}
			int month = Integer.parseInt(row[2]);
			int day = Integer.parseInt(row[3]);
			boolean match;
			if ("S".equals(row[1])) {
				// solarMonth is 0-based, so it gets +1 to compare with table months: solarMonth 9,
				// day 1 matches the 10/1 row.
				match = month == solarMonth + 1 && day == solarDay;
			} else if ("L".equals(row[1])) {
				match = month == lunarMonth && day == lunarDay;
			} else {
				// Any row that is neither S nor L is read as W: the 5/2/1 row matches solarMonth
				// 4, weekOfMonth 2, dayOfWeek 1.
				match = month == solarMonth + 1 && day == weekOfMonth && Integer.parseInt(row[4]) == dayOfWeek;
			}
			if (match) {
				names.add(row[5]);
			}
		}
		// 腊月小（29 天）的年份，除夕是廿九
		if (typeList.contains("1") && lunarMonth == 12 && lunarDay == 29
				&& isNewYearsEve(solarMonth, solarDay, nowMillis)) {
			names.add("除夕");
		}
		return names;
	}

	/** 公历 solarMonth/solarDay 是腊月廿九时，次日是否正月初一 */
	private boolean isNewYearsEve(int solarMonth, int solarDay, long nowMillis) {
		// Starts at the year of nowMillis and goes back to 1901. It stops at the first year where
		// this solar date converts to month 12, day 29 with element 3 equal to 0.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowMillis);
		for (int year = calendar.get(Calendar.YEAR); year >= 1901; year--) {
			int[] lunar = LunarManager.solarToLunar(year, solarMonth + 1, solarDay);
			if (lunar != null && lunar[1] == 12 && lunar[2] == 29 && lunar[3] == 0) {
				Calendar next = Calendar.getInstance();
				next.clear();
				// Calendar rolls day + 1 into the next month or year, so Jan 31 becomes Feb 1;
				// that is why the fields are read back from next.
				next.set(year, solarMonth, solarDay + 1);
				int[] nextLunar = LunarManager.solarToLunar(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1,
						next.get(Calendar.DAY_OF_MONTH));
				// Decides using the first matching year only, even when the answer is false; older
				// years are not tried.
				return nextLunar != null && nextLunar[1] == 1 && nextLunar[2] == 1;
			}
		}
		// No year from the current one back to 1901 put this date on lunar 12/29.
		return false;
	}
}
