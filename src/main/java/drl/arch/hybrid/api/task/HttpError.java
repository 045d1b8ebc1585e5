/*
 * Records one HTTP failure's code and message, together with the time it was created.
 */
package drl.arch.hybrid.api.task;

import com.ralberen.kernel.util.L;

public class HttpError {

    public int code;

    public String message;

    public final long time = System.currentTimeMillis();

    /**
     * An error expires 30,000 ms after creation. For example, 30,001 ms later t exceeds 1000 * 30
     * and this returns true.
     */
    public final boolean isTimeOut() {
        long t = System.currentTimeMillis() - time;
        return (t > 1000 * 30);
    }

    public static HttpError build(String url, int code, String message) {
        HttpError error = new HttpError();
        error.code = code;
        error.message = message;
        L.i("HttpError", "new Builder url=", url, " code=", code, " message=", message);
        return error;
    }
}
