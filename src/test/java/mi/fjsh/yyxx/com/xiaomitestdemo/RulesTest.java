/*
 * Checks that PayFlagUtil.applyStatusBits sets each GameConstants flag from its bit and clears
 * those whose bits are off.
 */
package mi.fjsh.yyxx.com.xiaomitestdemo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.util.PayFlagUtil;

import org.junit.Test;

/** The server's bswitch bits: 0 real-name page, 1 float menu, 2 real-name page cannot be closed. */
public class RulesTest {

    @Test
    public void bswitchBitsSetTheirFlagsAndClearTheOthers() {
        // 5 is binary 101, bits 0 and 2; 2 is binary 010, bit 1 only, so each call turns the other
        // flags off.
        PayFlagUtil.applyStatusBits(5);
        assertTrue(GameConstants.realNameEnabled);
        assertFalse(GameConstants.floatMenuEnabled);
        assertTrue(GameConstants.realNameForced);
        PayFlagUtil.applyStatusBits(2);
        assertFalse(GameConstants.realNameEnabled);
        assertTrue(GameConstants.floatMenuEnabled);
        assertFalse(GameConstants.realNameForced);
    }
}
