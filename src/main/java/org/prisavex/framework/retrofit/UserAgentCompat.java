/*
 * Builds a browser-style User-Agent from the OS release, locale, device model and build ID,
 * formatted into the platform's web_user_agent string template. Any exception or error falls back
 * to the http.agent system property, and OkHttp's own agent is then appended unless the text
 * already contains "okhttp".
 */
package org.prisavex.framework.retrofit;

import android.R;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.internal.Version;

import org.prisavex.framework.util.StringCompat;

public final class UserAgentCompat {

    public static final String getDefaultUserAgent() {
        String userAgent = null;
        Context context = CoreKit.getContext();
        try {
            Resources resources = context.getResources();
            Configuration myConfig = resources.getConfiguration();
            Locale mLocale = myConfig.locale;

            StringBuffer buffer = new StringBuffer();

            String version = Build.VERSION.RELEASE;
            // An empty release string is replaced by 1.0 so this segment is never blank.
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }

            buffer.append("; "); //$NON-NLS-1$

            String language = mLocale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                // Language and country are lowercased and joined by a dash, so en_US becomes
                // en-us; getCountry returns an empty string rather than null when no country is
                // set, which gives just en-.
                String mCountry = mLocale.getCountry();
                if (mCountry != null) {
                    buffer.append("-"); //$NON-NLS-1$
                    buffer.append(mCountry.toLowerCase());
                }
            } else {
                buffer.append("en"); //$NON-NLS-1$
            }
            // Add the model for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                String model = Build.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");

                    buffer.append(URLEncoder.encode(model, "utf-8"));
                }
            }
            String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }

            // getIdentifier returns 0 when the hidden framework string is absent, and getText then
            // throws, which lands in the fallback below.
            int resId = Resources.getSystem().getIdentifier("web_user_agent",
                    R.string.class.getSimpleName(), "android");
            String s = context.getResources().getText(resId).toString();
            // Before Ice Cream Sandwich the template takes one argument; from that release on, a
            // second argument comes from web_user_agent_target_content.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                userAgent = String.format(s, buffer);
            } else {
                int resId2 = Resources
                        .getSystem()
                        .getIdentifier("web_user_agent_target_content",
                                R.string.class.getSimpleName(), "android");
                userAgent = String.format(
                        s,
                        buffer,
                        context.getResources().getText(resId2).toString());
            }
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        } catch (Error e) {
            userAgent = System.getProperty("http.agent");
        }

        // indexOf gives -1 when okhttp is absent, and only then are a space and OkHttp's agent
        // appended.
        if (userAgent.indexOf("okhttp") <= -1) {
            //附加OkHttp的User-Agent
            userAgent = StringCompat.string(new String[]{userAgent, " ", Version.userAgent()});
        }

        L.i("HTTP", new String[]{"DefaultUserAgent->", userAgent});
        return userAgent;
    }

}
