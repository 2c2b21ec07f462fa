package unnamed;

/**
 * Fixed-point arithmetic on plain ints with 10 fraction bits (1.0 is 1024), for the phones'
 * integer-only maths: stat formulas with two-decimal factors (Role, EquipItem), bar widths
 * (FightPanel) and the distance and angle steps of MoveMapper. The resolution is about 0.001 and
 * the range is +-2,097,151; products and quotients use long intermediates.
 */
public final class FixedMath {

	private static final int BITS = 10;

	private static final int ONE = 1 << BITS;

	/** pi, 3.14159... */
	public static final int PI = 3217;

	private static final int HALF_PI = PI / 2;

	private static final int TWO_PI = PI * 2;

	public static final int toFixed(int n) {
		// Values above 2,097,151 overflow. For example, toFixed(3) gives 3072.
		return n << BITS;
	}

	/**
	 * Parses a non-negative decimal written with a point, such as "2.3" or "0.01"; the fraction
	 * is rounded to the resolution.
	 */
	public static final int parse(String s) {
		int dot = s.indexOf('.');
		String fraction = s.substring(dot + 1);
		int scale = GameUtil.power(10, fraction.length());
		// The string must contain a point, or substring(0, -1) throws. "2.3" gives 2048 + (3072 +
		// 5) / 10 = 2355, and "0.01" gives (1024 + 50) / 100 = 10.
		return toFixed(Integer.parseInt(s.substring(0, dot)))
				+ (toFixed(Integer.parseInt(fraction)) + scale / 2) / scale;
	}

	/**
	 * Truncates toward zero.
	 */
	public static final int toInt(int f) {
		return f / ONE;
	}

	public static final int mul(int a, int b) {
		// For example, mul(1536, 2048) = 3,145,728 >> 10 = 3072, which is 1.5 * 2 = 3.0.
		return (int) (((long) a * b) >> BITS);
	}

	public static final int div(int a, int b) {
		// For example, div(1024, 3072) = 1,048,576 / 3072 = 341, about 0.333. A b of 0 throws
		// ArithmeticException.
		return (int) (((long) a << BITS) / b);
	}

	/**
	 * Square root of a non-negative value (a negative value gives 0).
	 */
	public static final int sqrt(int f) {
		if (f <= 0) {
			return 0;
		}
		// This shifts once more so the integer root is again in fixed point. For example,
		// sqrt(4096) is the root of 4,194,304, which is 2048 (2.0).
		long n = ((long) f) << BITS;
		long x = n;
		long y = (x + 1) >> 1;
		while (y < x) {
			x = y;
			y = (x + n / x) >> 1;
		}
		return (int) x;
	}

	/**
	 * Sine of an angle in radians.
	 */
	public static final int sin(int rad) {
		// % keeps the sign, so the angle lies within -2pi..2pi and the step below brings it into
		// -pi..pi.
		rad %= TWO_PI;
		if (rad > PI) {
			rad -= TWO_PI;
		} else if (rad < -PI) {
			rad += TWO_PI;
		}
		// Folds into -pi/2..pi/2, where the series below is accurate.
		if (rad > HALF_PI) {
			rad = PI - rad;
		} else if (rad < -HALF_PI) {
			rad = -PI - rad;
		}
		long x = rad;
		long x2 = (x * x) >> BITS;
		long term = x;
		long sum = x;
		for (int n = 1; n <= 4; n++) {
			// Each Taylor term is the previous one times -x^2 / ((2n)(2n + 1)), giving x^3/3! up
			// to x^9/9!.
			term = -((term * x2) >> BITS) / ((2 * n) * (2 * n + 1));
			sum += term;
		}
		return (int) sum;
	}

	/**
	 * Cosine of an angle in radians.
	 */
	public static final int cos(int rad) {
		return sin(rad + HALF_PI);
	}
}
