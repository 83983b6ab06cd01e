package com.ralvalix.util;

import com.ralvalix.constant.GameConstants;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class PayFlagUtil {

    public static void applyStatusBits(int PlatSystemState) {
        String sRecBinarySample = "000000";
        String sRecBinaryFinal = null;
        sRecBinaryFinal = Integer.toBinaryString(PlatSystemState);
        DecimalFormat matcher = new DecimalFormat( sRecBinarySample );
        String result = matcher.format(new BigInteger(sRecBinaryFinal));
        GameConstants.realNameEnabled = false;
        GameConstants.floatMenuEnabled = false;
        GameConstants.realNameForced = false;
        for (int i = 0; i < result.length(); i++) {
            String sRecRegister = result.substring(result.length() - i - 1, result.length() - i);
            switch (i) {
                case 0:
                    if (sRecRegister.equals("1")) {
                        GameConstants.realNameEnabled = true;
                    }
                    break;
                case 1:
                    if (sRecRegister.equals("1")) {
                        GameConstants.floatMenuEnabled = true;
                    }
                    break;
                case 2:
                    if (sRecRegister.equals("1")) {
                        GameConstants.realNameForced = true;
                    }
                    break;
            }
        }
    }

   

}
