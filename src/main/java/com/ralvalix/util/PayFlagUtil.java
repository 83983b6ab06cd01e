/*
 * Turns a server switch value into three global flags in GameConstants, one for each of the lowest
 * three bits.
 */
package com.ralvalix.util;

import com.ralvalix.constant.GameConstants;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class PayFlagUtil {

    /**
     * All three flags are cleared first, so a 0 bit turns its flag off. The binary digits are
     * zero-padded to six and read from the right. For example, bswitch 5 gives "000101": bit 0
     * sets realNameEnabled, bit 1 leaves floatMenuEnabled off and bit 2 sets realNameForced.
     * Higher bits are ignored.
     */
    public static void applyStatusBits(int bswitch) {
        String pattern = "000000";
        String binary = Integer.toBinaryString(bswitch);
        DecimalFormat format = new DecimalFormat( pattern );
        String result = format.format(new BigInteger(binary));
        GameConstants.realNameEnabled = false;
        GameConstants.floatMenuEnabled = false;
        GameConstants.realNameForced = false;
        for (int i = 0; i < result.length(); i++) {
            String bit = result.substring(result.length() - i - 1, result.length() - i);
            switch (i) {
                case 0:
                    if (bit.equals("1")) {
                        GameConstants.realNameEnabled = true;
                    }
                    break;
                case 1:
                    if (bit.equals("1")) {
                        GameConstants.floatMenuEnabled = true;
                    }
                    break;
                case 2:
                    if (bit.equals("1")) {
                        GameConstants.realNameForced = true;
                    }
                    break;
            }
        }
    }

   

}
