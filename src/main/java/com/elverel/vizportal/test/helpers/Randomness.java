/*
 * Supplies seeded random strings, so runs that share a seed get the same values.
 */
package com.elverel.vizportal.test.helpers;

import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.log4j.Logger;

public final class Randomness extends Random {

	private Randomness() {
	}

	private Randomness(Long seed) {
		super(seed);
	}

	@SuppressWarnings("unused")
	protected static Logger s_logger = Logger.getLogger(Randomness.class);

	/**
	 * Both constructors are private, so this seeded instance is the only one, and all methods draw
	 * from it.
	 */
	public static Randomness random = new Randomness(VizportalApiLibConfig.getInstance().getRandomSeed());

	public String nextString() {
		return nextString(256);
	}

	public String nextString(int length) {
		byte bytes[] = new byte[length];
		random.nextBytes(bytes);
		// The bytes are decoded with the platform default charset, so the string's length need not
		// equal the byte count.
		return new String(bytes);
	}

	public String nextAlphanumeric() {
		return nextAlphanumeric(64);
	}

	public String nextAlphanumeric(int length) {
		// Bounds of 0 and 0 set no character range, leaving letters and digits drawn from the
		// seeded source.
		return RandomStringUtils.random(length, 0, 0, true, true, null, random);
	}

}
