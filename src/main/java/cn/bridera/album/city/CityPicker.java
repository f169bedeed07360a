/*
 * Builds three equal-width wheels for province, city and county from a nested map loaded once in
 * the constructor. Moving the province wheel rebuilds the city adapter, and rebuilding the city
 * adapter rebuilds the county adapter, so each list follows the current selection above it.
 * getCity_string reads the three current items into a JSON string, with empty strings for empty
 * lists.
 */
package cn.bridera.album.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.bridera.album.view.wheelview.OnWheelChangedListener;
import cn.bridera.album.view.wheelview.WheelAdapter;
import cn.bridera.album.view.wheelview.WheelView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省、市、区县三个滚轮。地名表是 assets/city.txt，每行 "省 市 区县 区县 …"（同一省可占多行）。
 * 地名取自 npm 包 china-area-data 5.0.1（MIT）：直辖市的市名同省名，省直辖的县级市在"直辖县"下，没有区县的市只有"其他"。
 * 换省时市回到第一项，换市时区县回到第一项。
 */
public class CityPicker extends LinearLayout {

	/** 省 → 市 → 区县 */
	private final Map<String, Map<String, List<String>>> places = new LinkedHashMap<String, Map<String, List<String>>>();
	/**
	 * Assigned in the constructor after readPlaces, so the map is complete before the first
	 * adapter is built.
	 */
	private final WheelView provinceWheel, cityWheel, countyWheel;
	/**
	 * provinces is fixed after construction; cities and counties are replaced by updateCities and
	 * updateCounties.
	 */
	private List<String> provinces, cities, counties;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		readPlaces(context);
		provinceWheel = addWheel(context);
		cityWheel = addWheel(context);
		countyWheel = addWheel(context);
		// Provinces appear in the order they are first met in the file, kept by the LinkedHashMap.
		provinces = new ArrayList<String>(places.keySet());
		provinceWheel.setAdapter(new ListAdapter(provinces));
		// Fills the city and county wheels for the initial province before the listeners are
		// attached.
		updateCities();
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCounties();
			}
		});
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context);
		// Width 0 with weight 1 gives the three wheels equal shares of the row.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void readPlaces(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("city.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Example: the line "A B c1 c2" gives province A, city B and counties [c1, c2].
				// Lines with fewer than three tokens, blank lines included, are skipped.
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 3) {
					continue;
				}
				Map<String, List<String>> cityMap = places.get(parts[0]);
				if (cityMap == null) {
					cityMap = new LinkedHashMap<String, List<String>>();
					places.put(parts[0], cityMap);
				}
				List<String> list = new ArrayList<String>();
				for (int i = 2; i < parts.length; i++) {
					list.add(parts[i]);
				}
				// A repeated province adds to its existing city map; a repeated city under the
				// same province replaces its earlier county list.
				cityMap.put(parts[1], list);
			}
			reader.close();
		} catch (Exception e) {
			// A missing or unreadable file leaves the map empty or partly filled; the update
			// methods then produce empty wheels where data is missing.
			e.printStackTrace();
		}
	}

	private void updateCities() {
		// The empty check matters when nothing was read, since provinces.get would throw on an
		// empty list.
		cities = provinces.isEmpty() ? new ArrayList<String>()
				: new ArrayList<String>(places.get(provinces.get(provinceWheel.getCurrentItem())).keySet());
		cityWheel.setAdapter(new ListAdapter(cities));
		updateCounties();
	}

	private void updateCounties() {
		// The county list is the map's own list object, not a copy.
		counties = cities.isEmpty() ? new ArrayList<String>()
				: places.get(provinces.get(provinceWheel.getCurrentItem())).get(cities.get(cityWheel.getCurrentItem()));
		countyWheel.setAdapter(new ListAdapter(counties));
	}

	/** 选中的地方：{"province":…,"city":…,"couny":…} */
	public String getCity_string() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("province", item(provinces, provinceWheel));
			obj.put("city", item(cities, cityWheel));
			obj.put("couny", item(counties, countyWheel));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private static String item(List<String> list, WheelView wheel) {
		// An empty list yields an empty string instead of an index error.
		return list.isEmpty() ? "" : list.get(wheel.getCurrentItem());
	}

	/** 一列文字 */
	private static class ListAdapter implements WheelAdapter {
		private final List<String> items;

		ListAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public String getItem(int index) {
			// Out-of-range indexes return null instead of throwing.
			return index >= 0 && index < items.size() ? items.get(index) : null;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public int getMaximumLength() {
			// Length of the longest name in characters; 0 for an empty list.
			int max = 0;
			for (String s : items) {
				max = Math.max(max, s.length());
			}
			return max;
		}
	}
}
