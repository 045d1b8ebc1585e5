/*
 * Runs the system ping as a child process and collects its standard output, line by line, into one
 * string. Any failure appends the exception text, so callers always get a string back.
 */
package com.ralberen.common.util;

import android.net.Uri;

import com.ralberen.kernel.env.EnvApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pings the API host with the system ping (4 packets when full, else 1) and returns its output
 * for the log.
 */
public class PingUtil {

    public static String pingInfo(boolean full) {
        String PING_HOST = Uri.parse(EnvApi.URL_API).getHost();
        StringBuilder builder = new StringBuilder();
        Process process = null;
        try {
            // The command goes as an argument array, so the host reaches ping as one argument with
            // no shell; -w 10 limits the whole run to ten seconds.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", full ? "4" : "1", "-w", "10", PING_HOST});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is read to its end before waitFor so that the child never blocks on a full
            // pipe; only standard output is collected.
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            builder.append(e.toString());
        } finally {
            // Destroying the process in finally ends the child even when reading failed.
            if (process != null) {
                process.destroy();
            }
        }
        return builder.toString();
    }
}
