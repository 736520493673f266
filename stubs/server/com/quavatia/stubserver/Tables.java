// Part of the stand-in for the app's backend, written from the app's request/response classes:
// the fixed data the server ships with (category tree, price tables, ZIP codes). Prices are in
// US cents.
package com.quavatia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tables {
	private Tables() {}

	// ------------------------------------------------------------------ categories

	static final class Category {
		final long id;
		final long parentId; // 0 = root
		final String name;
		final String description;
		final boolean singular; // one choice among its siblings (radio buttons)

		Category(long id, long parentId, String name, String description, boolean singular) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			this.description = description;
			this.singular = singular;
		}
	}

	/** The category tree as a flat list, parents before children. */
	static final List<Category> CATEGORIES;
	static final Map<Long, Category> CATEGORY_BY_ID = new LinkedHashMap<>();
	/** Parent of the price-range choices; a business's PriceRange is the position of its choice. */
	static final long PRICE_RANGE_ID = 31;

	static {
		Object[][] rows = {
			// id, parent, name, description, singular
			{1, 0, "Food & Drink", "Places to eat and drink", false},
			{2, 1, "Restaurants", "Sit-down and take-away restaurants", false},
			{3, 2, "Pizza", "Pizzerias", false},
			{4, 2, "Burgers", "Burger places", false},
			{5, 2, "Sushi", "Japanese and sushi bars", false},
			{6, 2, "Mexican", "Mexican food", false},
			{7, 2, "Vegetarian", "Vegetarian and vegan food", false},
			{8, 1, "Cafes & Coffee", "Coffee shops and cafes", false},
			{9, 1, "Bars & Pubs", "Bars, pubs and taverns", false},
			{10, 1, "Bakeries", "Bread, cakes and pastries", false},
			{11, 0, "Shopping", "Stores and shops", false},
			{12, 11, "Clothing", "Clothes and shoes", false},
			{13, 11, "Electronics", "Phones, computers and gadgets", false},
			{14, 11, "Books", "Book stores", false},
			{15, 11, "Groceries", "Food stores and markets", false},
			{16, 11, "Home & Garden", "Furniture, tools and plants", false},
			{17, 0, "Health & Beauty", "Looking and feeling good", false},
			{18, 17, "Hair Salons", "Hair cuts and styling", false},
			{19, 17, "Spas", "Massage and spa treatments", false},
			{20, 17, "Fitness & Gyms", "Gyms and fitness classes", false},
			{21, 17, "Pharmacies", "Drug stores", false},
			{22, 0, "Entertainment", "Things to see and do", false},
			{23, 22, "Movies", "Cinemas", false},
			{24, 22, "Live Music", "Concerts and music venues", false},
			{25, 22, "Museums", "Museums and galleries", false},
			{26, 22, "Sports Events", "Games and matches", false},
			{27, 0, "Services", "Everyday services", false},
			{28, 27, "Auto Repair", "Car service and repair", false},
			{29, 27, "Dry Cleaning", "Laundry and dry cleaning", false},
			{30, 27, "Pet Care", "Pet grooming and sitting", false},
			{31, 0, "Price Range", "How expensive the place is (choose one)", false},
			{32, 31, "$ Inexpensive", "Inexpensive", true},
			{33, 31, "$$ Moderate", "Moderately priced", true},
			{34, 31, "$$$ Expensive", "Expensive", true},
		};
		List<Category> list = new ArrayList<>();
		for (Object[] r : rows) {
			Category c = new Category(((Integer) r[0]).longValue(), ((Integer) r[1]).longValue(),
					(String) r[2], (String) r[3], (Boolean) r[4]);
			list.add(c);
			CATEGORY_BY_ID.put(c.id, c);
		}
		CATEGORIES = Collections.unmodifiableList(list);
	}

	/** "Food & Drink > Restaurants > Pizza". */
	static String fullPath(long id) {
		Category c = CATEGORY_BY_ID.get(id);
		if (c == null)
			return "";
		String parent = c.parentId == 0 ? "" : fullPath(c.parentId);
		return parent.isEmpty() ? c.name : parent + " > " + c.name;
	}

	/** True when ancestor is id itself or one of its parents. */
	static boolean isSameOrAncestor(long ancestor, long id) {
		for (Category c = CATEGORY_BY_ID.get(id); c != null; c = CATEGORY_BY_ID.get(c.parentId))
			if (c.id == ancestor)
				return true;
		return false;
	}

	// ------------------------------------------------------------------ prices

	/** One row of a price table: id, rate per push and flat cost in cents. */
	static final class Price {
		final int id;
		final String name;
		final long ratePerPush;
		final long fixedCost;
		/** Proximity rows only: FromRadius/ToRadius as sent (miles; custom range bounds for 12). */
		final int fromRadius;
		final int toRadius;
		/** Proximity rows only: the reach in miles; 0 = no limit. */
		final double miles;

		Price(int id, String name, long ratePerPush, long fixedCost, int fromRadius, int toRadius, double miles) {
			this.id = id;
			this.name = name;
			this.ratePerPush = ratePerPush;
			this.fixedCost = fixedCost;
			this.fromRadius = fromRadius;
			this.toRadius = toRadius;
			this.miles = miles;
		}
	}

	static final int TIMING_BASE = 1, TIMING_NOW = 2, TIMING_SCHEDULED = 3, TIMING_ONGOING = 4, TIMING_DATE_RANGE = 5;
	static final int RADIUS_CUSTOM = 12, RADIUS_OVER_200 = 13;

	/** /BaseCostTiming/GetList; id 1 is the base cost every promotion pays. */
	static final Map<Integer, Price> TIMING = new LinkedHashMap<>();
	/** /ProximityRadius/GetList; ids as the radius screen knows them. */
	static final Map<Integer, Price> RADIUS = new LinkedHashMap<>();
	/** The outside-area surcharges, by code ZIP, CITY, STATE. */
	static final Map<String, Price> OUTSIDE = new LinkedHashMap<>();

	private static void timing(int id, String name, long rate, long fixed) {
		TIMING.put(id, new Price(id, name, rate, fixed, 0, 0, 0));
	}

	private static void radius(int id, String name, long rate, long fixed, int from, int to, double miles) {
		RADIUS.put(id, new Price(id, name, rate, fixed, from, to, miles));
	}

	static {
		timing(TIMING_BASE, "Base cost", 10, 500);
		timing(TIMING_NOW, "Instant - Now", 5, 200);
		timing(TIMING_SCHEDULED, "Scheduled at", 4, 300);
		timing(TIMING_ONGOING, "Ongoing - limit by budget", 3, 100);
		timing(TIMING_DATE_RANGE, "Date range with time interval", 6, 400);

		radius(1, "25 Miles", 8, 800, 0, 25, 25);
		radius(2, "10 Miles", 6, 600, 0, 10, 10);
		radius(4, "5 Miles", 5, 500, 0, 5, 5);
		radius(5, "1 Mile", 4, 400, 0, 1, 1);
		radius(7, "1000 Feet", 2, 200, 0, 0, 1000 / 5280.0);
		radius(8, "2000 Feet", 2, 225, 0, 0, 2000 / 5280.0);
		radius(9, "3000 Feet", 3, 250, 0, 0, 3000 / 5280.0);
		radius(10, "4000 Feet", 3, 275, 0, 0, 4000 / 5280.0);
		radius(11, "5000 Feet", 3, 300, 0, 1, 5000 / 5280.0);
		radius(RADIUS_CUSTOM, "Custom range", 10, 1000, 26, 200, 0);
		radius(RADIUS_OVER_200, "Over 200 Miles", 20, 2000, 200, 0, 0);

		// Outside-area ids as PromotionRadiusFragment maps them to its spinner: 16 zip, 15 city, 14 state.
		OUTSIDE.put("ZIP", new Price(16, "ZIP", 1, 100, 0, 0, 0));
		OUTSIDE.put("CITY", new Price(15, "CITY", 2, 150, 0, 0, 0));
		OUTSIDE.put("STATE", new Price(14, "STATE", 3, 200, 0, 0, 0));
	}

	// ------------------------------------------------------------------ ZIP codes

	/**
	 * Stand-in for geocoding, which is an outside service: a few US ZIP codes with approximate
	 * centre coordinates, city, state and standard UTC offset in hours. An address whose ZIP is
	 * not here cannot be placed.
	 */
	static final class Zip {
		final String zip, city, state;
		final double lat, lon;
		final int utcOffset;

		Zip(String zip, String city, String state, double lat, double lon, int utcOffset) {
			this.zip = zip;
			this.city = city;
			this.state = state;
			this.lat = lat;
			this.lon = lon;
			this.utcOffset = utcOffset;
		}
	}

	static final Map<String, Zip> ZIPS = new LinkedHashMap<>();

	private static void zip(String zip, String city, String state, double lat, double lon, int utcOffset) {
		ZIPS.put(zip, new Zip(zip, city, state, lat, lon, utcOffset));
	}

	static {
		zip("10001", "New York", "NY", 40.7506, -73.9972, -5);
		zip("10003", "New York", "NY", 40.7317, -73.9891, -5);
		zip("10011", "New York", "NY", 40.7402, -74.0002, -5);
		zip("11201", "Brooklyn", "NY", 40.6943, -73.9918, -5);
		zip("07302", "Jersey City", "NJ", 40.7196, -74.0467, -5);
		zip("02108", "Boston", "MA", 42.3576, -71.0640, -5);
		zip("19103", "Philadelphia", "PA", 39.9525, -75.1740, -5);
		zip("20001", "Washington", "DC", 38.9102, -77.0177, -5);
		zip("30303", "Atlanta", "GA", 33.7525, -84.3888, -5);
		zip("33101", "Miami", "FL", 25.7791, -80.1978, -5);
		zip("48226", "Detroit", "MI", 42.3316, -83.0470, -5);
		zip("60601", "Chicago", "IL", 41.8858, -87.6181, -6);
		zip("55401", "Minneapolis", "MN", 44.9847, -93.2700, -6);
		zip("70112", "New Orleans", "LA", 29.9569, -90.0780, -6);
		zip("78701", "Austin", "TX", 30.2713, -97.7426, -6);
		zip("80202", "Denver", "CO", 39.7527, -104.9990, -7);
		zip("85004", "Phoenix", "AZ", 33.4512, -112.0686, -7);
		zip("89101", "Las Vegas", "NV", 36.1721, -115.1224, -8);
		zip("90210", "Beverly Hills", "CA", 34.0901, -118.4065, -8);
		zip("94103", "San Francisco", "CA", 37.7725, -122.4147, -8);
		zip("97205", "Portland", "OR", 45.5207, -122.6880, -8);
		zip("98101", "Seattle", "WA", 47.6114, -122.3305, -8);
	}

	/** The table entry for a ZIP (first five digits), or null. */
	static Zip zip(String zip) {
		if (zip == null)
			return null;
		String z = zip.trim();
		if (z.length() > 5)
			z = z.substring(0, 5);
		return ZIPS.get(z);
	}
}
