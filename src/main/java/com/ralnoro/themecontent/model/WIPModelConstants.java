/*
 * Holds shared int limits for model fields: lengths for codes, ids, names, descriptions and texts,
 * plus precision and scale pairs for counts, currencies, percents, rates, quantities and surrogate
 * keys. As public static final compile-time constants they can appear in annotation attributes,
 * and Java inlines them into callers, so changing one means recompiling its users.
 */
package com.ralnoro.themecontent.model;

public class WIPModelConstants {

	public static final int CODE_SHORT_LENGTH = 3;
	public static final int CODE_MEDIUM_LENGTH = 10;
	public static final int CODE_LONG_LENGTH = 20;
	public static final int COUNT_PRECISION = 6;
	public static final int COUNT_LARGE_PRECISION = 12;
	public static final int DESCRIPTION_LENGTH = 100;
	public static final int DESCRIPTION_LONG_LENGTH = 1000;
	public static final int FLAG_LENGTH = 1;
	public static final int ID_SHORT_LENGTH = 10;
	public static final int ID_MEDIUM_LENGTH = 20;
	public static final int ID_LONG_LENGTH = 36;
	public static final int CURRENCY_SAS_PRECISION = 15;
	public static final int CURRENCY_SAS_SCALE = 3;
	/**
	 * Read with CURRENCY_STANDARD_SCALE as precision 18 and scale 5, this leaves 13 digits before
	 * the decimal point and 5 after.
	 */
	public static final int CURRENCY_STANDARD__PRECISION = 18;
	public static final int CURRENCY_STANDARD_SCALE = 5;
	public static final int NAME_SHORT_LENGTH = 40;
	public static final int NAME_MEDIUM_LENGTH = 100;
	public static final int NAME_LONG_LENGTH = 250;
	public static final int NUMBER_PRECISION = 10;
	public static final int PERCENT_PRECISION = 9;
	public static final int PERCENT_SCALE = 4;
	public static final int QUANTITY_PRECISION = 10;
	public static final int RATE_PRECISION = 9;
	public static final int RATE_SCALE = 4;
	public static final int RETAINED_SURROGATE_KEY_PRECISION = 10;
	public static final int RETAINED_SURROGATE_KEY_LONG_PRECISION = 15;
	public static final int SURROGATE_KEY_PRECISION = 10;
	public static final int SURROGATE_KEY_LONG_PRECISION = 15;
	public static final int TEXT_SHORT_LENGTH = 100;
	public static final int TEXT_MEDIUM_LENGTH = 500;
	public static final int TEXT_LONG_LENGTH = 1000;
	public static final int TEXT_XL_LENGTH = 4000;

	/**
	 * The private constructor stops instantiation, so the class only serves its static values.
	 */
	private WIPModelConstants() {
	}

}
