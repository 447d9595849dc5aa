package unnamed;

/**
 * Fixed-point helpers: 4096 is 1.0. Angles are fixed degrees, so 368640 is 90 and 737280 is 180.
 */
public final class MathUtil {

    public static final int ONE = 4096;

    private MathUtil() {
    }

    public static int toFixed(int value) {
        // Only -524288..524287 fit. Larger values overflow the int.
        return value << 12;
    }

    public static int scale(int value) {
        return toFixed(value);
    }

    public static int toInt(int fixed) {
        // The arithmetic shift rounds down, so -2048 (-0.5) gives -1.
        return fixed >> 12;
    }

    public static int fromFixed(int fixed) {
        return toInt(fixed);
    }

    public static int fixedToInt(int fixed) {
        return toInt(fixed);
    }

    /** The product goes through a long, so 300.0 * 300.0 does not overflow before the shift. */
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static int multiply(int a, int b) {
        return mul(a, b);
    }

    /** The dividend is widened before the shift, so large values keep their high bits. */
    public static int div(int a, int b) {
        // A b of 0 throws ArithmeticException. For example, div(4096, 8192) is 2048, which is 0.5.
        return (int) (((long) a << 12) / b);
    }

    public static int divide(int a, int b) {
        return div(a, b);
    }
}
