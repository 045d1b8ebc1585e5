/*
 * Formats a byte count as a short size label in 1024-based units: whole bytes, whole K, M to one
 * decimal, and GB to two decimals, each rounded half up.
 */
package com.chat.kit.common.media.picker.util;

import java.math.BigDecimal;

public class PickerUtil {

    public static String getFileSizeString(long fileSize) {
        String size;
        // Zero and negative sizes both give "0B".
        if (fileSize <= 0) {
            size = "0B";
        } else if (fileSize < 1024) {
            size = fileSize + "B";
        } else if (fileSize >= 1024 && fileSize < 1024 * 1024) {
            BigDecimal oldData = new BigDecimal(fileSize * 1.0 / 1024);
            // Example: 1536 bytes gives 1.5, which rounds half up to 2, so the label is "2K".
            BigDecimal newData = oldData.setScale(0, BigDecimal.ROUND_HALF_UP);
            int intData = (int) newData.doubleValue();
            size = intData + "K";
        } else if (fileSize >= 1024 * 1024 && fileSize < 1024 * 1024 * 1024) {
            BigDecimal oldData = new BigDecimal(fileSize * 1.0 / (1024 * 1024));
            // Example: 1,572,864 bytes is exactly 1.5, giving "1.5M".
            BigDecimal newData = oldData.setScale(1, BigDecimal.ROUND_HALF_UP);
            double doubleData = newData.doubleValue();
            size = doubleData + "M";
        } else {
            BigDecimal oldData = new BigDecimal(fileSize * 1.0 / (1024 * 1024 * 1024));
            BigDecimal newData = oldData.setScale(2, BigDecimal.ROUND_HALF_UP);
            double doubleData = newData.doubleValue();
            size = doubleData + "GB";
        }
        return size;
    }
}
