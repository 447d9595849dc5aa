/*
 * Checks the fixed-point helpers against worked values: the asserts imply one unit is 4096 (a half
 * divides out to 2048, and 737280 / 4096 = 180), and toInt(-1) = -1 shows it rounds down rather
 * than toward zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void mulAndDivKeepLargeValues() {
        // The raw operands, 1228800 each, multiply past int range, so this shows mul keeps the
        // product.
        assertEquals(MathUtil.toFixed(90000), MathUtil.mul(MathUtil.toFixed(300), MathUtil.toFixed(300)));
        assertEquals(MathUtil.toFixed(-6), MathUtil.mul(MathUtil.toFixed(-2), MathUtil.toFixed(3)));
        assertEquals(MathUtil.toFixed(100000), MathUtil.div(MathUtil.toFixed(300000), MathUtil.toFixed(3)));
        assertEquals(2048, MathUtil.div(MathUtil.toFixed(1), MathUtil.toFixed(2)));
        assertEquals(-1, MathUtil.toInt(-1));
        assertEquals(180, MathUtil.toInt(737280));
    }
}
