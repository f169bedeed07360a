/*
 * Converts Gregorian dates to lunar dates within 1900-2100 from a per-year bitmask table, and
 * finds the solar term that starts on a day from the Sun's apparent longitude. epochDay counts
 * days since 1970. solarToLunar then peels off whole lunar years and months from the offset since
 * the 1900 base, using leapMonth, leapDays, monthDays and yearDays to read the bits. Instance
 * methods only delegate to these static helpers, and their one piece of state is the day given to
 * setLunarDay.
 */
package cn.bridera.album.util;

/**
 * 农历换算（1900-2100）与农历月、日的名称。
 * 静态部分是换算本身，LunarUtils 和 LunarDatabase 都用它；实例部分供农历日期滚轮使用。
 */
public class LunarManager {

	/**
	 * 1900-2100 年农历数据：低 4 位为闰月月份（0 无闰月），第 5-16 位（从高到低）为 1-12 月大小（1 为 30 天），
	 * 第 17 位为闰月大小。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520 // 2100
	};

	/** 农历 1900 年正月初一 = 公历 1900-01-31 */
	private static final long BASE_EPOCH_DAY = epochDay(1900, 1, 31);

	/**
	 * Indexed by month - 1, so month 1 gives the first name and month 12 the last.
	 */
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	/**
	 * Index k names the term beginning at k × 15 degrees of solar longitude. solarTerm reduces k
	 * modulo 24, so 360 degrees wraps to index 0.
	 */
	static final String[] TERM_NAMES = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

	/**
	 * Starts at 1 so getSLunarDayString gives the first day's name before setLunarDay is ever
	 * called.
	 */
	private int lunarDay = 1;

	public LunarManager() {
	}

	/** 农历某年的闰月月份，没有闰月为 0 */
	public int getLunarLeapMonth(int lunarYear) {
		return leapMonth(lunarYear);
	}

	/** 月份名称，如 "正月"、"冬月"、"腊月" */
	public String getLunarMonthString2(int month) {
		return monthName(month) + "月";
	}

	public void setLunarDay(int lunarDay) {
		this.lunarDay = lunarDay;
	}

	/** 当前农历日的名称，如 "初一"、"廿九" */
	public String getSLunarDayString() {
		return dayName(lunarDay);
	}

	// ---------------- 换算 ----------------

	static int leapMonth(int year) {
		// A year outside the table counts as having no leap month. This also makes leapDays return
		// 0 without reading the array.
		if (year < 1900 || year > 2100) {
			return 0;
		}
		return LUNAR_INFO[year - 1900] & 0xf;
	}

	static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		// Bit 0x10000 chooses between a 30-day and a 29-day leap month.
		return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某年某月（非闰月）的天数 */
	static int monthDays(int year, int month) {
		// Shifting 0x10000 right by the month number tests bit 0x8000 for month 1 down to 0x10 for
		// month 12. For example, month 3 tests 0x2000.
		return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	static int yearDays(int year) {
		// 348 is twelve 29-day months. The loop visits the twelve month bits 0x8000 down to 0x10
		// and adds one day for each 30-day month; the leap month's days are added at the end.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[year - 1900] & i) != 0) {
				sum++;
			}
		}
		return sum + leapDays(year);
	}

	/**
	 * 公历转农历：返回 {农历年, 月(1-12), 日(1-30), 是否闰月(1/0)}；超出 1900-01-31 至 2100 年时返回 null
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		// Days since lunar new year 1900. A negative value means the date is before the table
		// starts.
		long offset = epochDay(year, month, day) - BASE_EPOCH_DAY;
		if (offset < 0) {
			return null;
		}
		int lunarYear = 1900;
		// Whole lunar years are subtracted while they fit. The lunarYear <= 2100 check stops
		// yearDays from indexing past the table.
		while (lunarYear <= 2100 && offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}
		if (lunarYear > 2100) {
			return null;
		}
		int leap = leapMonth(lunarYear);
		int lunarMonth = 1;
		boolean isLeap = false;
		while (true) {
			// The leap month comes right after the ordinary month with the same number. Once month
			// `leap` is used up, isLeap is set while lunarMonth stays the same. After the leap
			// month, the count moves on to the next month.
			int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (!isLeap && leap == lunarMonth) {
				isLeap = true;
			} else {
				isLeap = false;
				lunarMonth++;
			}
		}
		// What remains of the offset is a 0-based position inside the month, so 1 is added to get
		// the day number.
		return new int[] { lunarYear, lunarMonth, (int) offset + 1, isLeap ? 1 : 0 };
	}

	/** 公历日期到 1970-01-01 的天数 */
	static long epochDay(int year, int month, int day) {
		// Counting years from March puts the leap day at the end of each year. era is the 400-year
		// cycle of 146097 days, and 719468 is the day count from 0000-03-01 to 1970-01-01. Tracing
		// 1970-01-01: y=1969, era=4, yoe=369, doy=306, doe=135080, and 4 × 146097 + 135080 -
		// 719468 = 0.
		long y = month <= 2 ? year - 1 : year;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		// (153 × m + 2) / 5 is the number of days before month m counted from March. For example,
		// March (m=0) gives 0 and April (m=1) gives 31.
		long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}

	static String monthName(int month) {
		return month >= 1 && month <= 12 ? MONTH_NAMES[month - 1] : "";
	}

	static String dayName(int day) {
		// Multiples of 10 are spelled out because day % 10 - 1 would be -1 for them. Other days
		// combine tens and units; for example, 21 gives DAY_TENS[2] + DAY_UNITS[0], which is "廿一".
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		} else if (day < 1 || day > 30) {
			return "";
		}
		return DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
	}

	/**
	 * 该公历日（北京时间）是否交二十四节气，是则返回节气名，否则返回 ""。
	 * 按太阳视黄经每 15 度一个节气计算（春分为 0 度）。
	 */
	static String solarTerm(int year, int month, int day) {
		// 北京时间 0 点 = 世界时前一日 16 点
		double jd = epochDay(year, month, day) + 2440587.5 - 8.0 / 24;
		// 2440587.5 is the Julian Day of 1970-01-01 at 0h UT, so jd is the start of the Beijing
		// day. start and end are the Sun's longitude at this midnight and the next.
		double start = sunLongitude(jd);
		double end = sunLongitude(jd + 1);
		// If the longitude passes 360 and wraps to 0 during the day, end is unwrapped so the two
		// values can be compared. For example, start 359.7 and end 0.3 become 359.7 and 360.3.
		if (end < start) {
			end += 360;
		}
		// k × 15 is the largest term boundary not above end, and a term begins this day only if
		// that boundary lies after start. For example, start 14.8 and end 15.8 give k=1, and 15 >
		// 14.8, so TERM_NAMES[1] is returned.
		int k = (int) Math.floor(end / 15);
		if (k * 15 > start) {
			return TERM_NAMES[k % 24];
		}
		return "";
	}

	/** 太阳视黄经（度，0-360），简化的天文算法，误差约 0.01 度 */
	private static double sunLongitude(double jd) {
		// t is Julian centuries from JD 2451545.0. l0 is the mean longitude, m the mean anomaly
		// and c the equation of centre. The omega term with 0.00569 corrects for aberration and
		// nutation.
		double t = (jd - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t)
				* Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
		// Java's % keeps the sign of the dividend, so a negative remainder is shifted into 0..360.
		lambda %= 360;
		return lambda < 0 ? lambda + 360 : lambda;
	}
}
