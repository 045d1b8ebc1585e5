package org.prisavex.framework.slideback;

import android.content.Context;

class Utils {
    static int d2p(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
