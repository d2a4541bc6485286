/*
 * Stores a search table's column layout as one preference string: entries are joined by '|' and
 * each is written as name;shown;order;width. loadPreferences parses the stored string, sorts the
 * entries by order and merges in the defaults by name. When nothing is stored, or on any parse
 * error, it returns the defaults array itself.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchColumnPreferenceLoader {

	private static final Logger logger = Logger.getLogger(SearchColumnPreferenceLoader.class.getName());

	public static class ColumnOrderAndShow {
		public String name;
		public boolean show;
		public int order;
		public int width;

		/**
		 * A three-part entry gets width -1, e.g. "Name;true;2" yields order 2 and width -1. A
		 * shown value other than true, in any case, parses as false, while a non-numeric order or
		 * width throws.
		 */
		public ColumnOrderAndShow(String baseString) throws Exception {
			String[] parts = baseString.split(";");
			if (parts.length != 3 && parts.length != 4) {
				throw new Exception("Invalid ColumnOrderAndShow");
			}
			name = parts[0];
			show = Boolean.parseBoolean(parts[1]);
			order = Integer.parseInt(parts[2]);
			if(parts.length == 4) {
				width = Integer.parseInt(parts[3]);
			} else {
				width = -1;
			}
		}
	}

	public static ColumnOrderAndShow[] loadPreferences(String key, ColumnOrderAndShow[] defaults) {
		final PreferencesSettings preferences = PreferencesSettings.getInstance();

		final String value = preferences.get(key);

		System.out.println("PREF: " + value);
		if (value != null) {
			String[] values = value.split("\\|");
			ColumnOrderAndShow[] cos = new ColumnOrderAndShow[values.length];
			try {
				for (int i = 0; i < values.length; ++i) {
					cos[i] = new ColumnOrderAndShow(values[i]);
				}
				// Sorting ascending by order restores the saved display order, e.g. orders 2, 0, 1
				// become 0, 1, 2.
				Arrays.sort(cos, new Comparator<ColumnOrderAndShow>() {

					@Override
					public int compare(ColumnOrderAndShow o1, ColumnOrderAndShow o2) {
						if (o1 == null && o2 == null) {
							return 0;
						}
						if (o1 == null) {
							return -1;
						}
						if (o2 == null) {
							return 1;
						}
						return o1.order - o2.order;
					}
				});

				// Insertion order yields the stored columns in saved order, then the columns found
				// only in the defaults; a repeated name keeps its first position but takes the
				// later entry's values.
				Map<String, ColumnOrderAndShow> maps = new LinkedHashMap<String, ColumnOrderAndShow>();
				for (ColumnOrderAndShow coas : cos) {
					maps.put(coas.name, coas);
				}

				for (ColumnOrderAndShow coas : defaults) {
					if (maps.get(coas.name) == null) {
						maps.put(coas.name, coas);
					} else {
						ColumnOrderAndShow c = maps.get(coas.name);
						// A width below 1, such as the -1 of a three-part entry, is taken from the
						// default.
						if (c.width < 1) {
							c.width = coas.width;
						}
					}
				}
				cos = new ColumnOrderAndShow[maps.size()];
				int i = 0;
				for (Map.Entry<String, ColumnOrderAndShow> entry : maps.entrySet()) {
					cos[i++] = entry.getValue();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "", e);
				return defaults;
			}
			return cos;
		}
		return defaults;
	}

	public static void savePref(String key, String[][] values) {
		boolean valid = true;
		for (String[] t : values) {
			// A row of any other length stops the save; e.g. rows {a, true, 0, 80} and {b, false,
			// 1, 60} are stored as a;true;0;80|b;false;1;60.
			if (t.length != 4) {
				valid = false;
				break;
			}
		}

		if (!valid) {
			logger.log(Level.INFO, "Couldn't save preferences cause of unusable data.");
			return;
		}

		String st = "";

		for (int i = 0; i < values.length; i++) {
			String[] value = values[i];
			if (i != 0) {
				st += "|";
			}
			for (int j = 0; j < value.length; j++) {
				if (j != 0) {
					st += ";";
				}
				st += value[j];
			}
		}

		PreferencesSettings.getInstance().put(key, st);
	}

}
