package com.quaviro.knogdroid.utils;

public class LocationTag {
	/**
	 * One buffer shared by every convert call; it is cleared before each use.
	 */
	private static StringBuilder sb = new StringBuilder(20);

	/**
	 * returns ref for latitude which is S or N.
	 * 
	 * @param latitude
	 * @return S or N
	 */
	public static String latitudeRef(final double latitude) {
		// Zero counts as north, so the equator gives "N".
		return latitude < 0.0d ? "S" : "N";
	}

	/**
	 * returns ref for longitude which is W or E.
	 * 
	 * @param longitude
	 * @return W or E
	 */
	public static String longitudeRef(final double longitude) {
		// Zero counts as east, so the prime meridian gives "E".
		return longitude < 0.0d ? "W" : "E";
	}

	/**
	 * Works for either axis, because the sign is dropped and the hemisphere comes from latitudeRef
	 * or longitudeRef. Example: -33.75 gives "33/1,45/1,0/1000,", including the trailing comma.
	 */
	public static final String convert(final double latitude) {
		double value = Math.abs(latitude);

		final int degrees = (int) value;
		value *= 60;
		value -= (degrees * 60.0d);
		final int minutes = (int) value;
		value *= 60;
		value -= (minutes * 60.0d);
		// Seconds are kept in thousandths and truncated, not rounded.
		final int seconds = (int) (value * 1000);

		sb.setLength(0);
		sb.append(degrees);
		sb.append("/1,");
		sb.append(minutes);
		sb.append("/1,");
		sb.append(seconds);
		sb.append("/1000,");
		return sb.toString();

	}
}
