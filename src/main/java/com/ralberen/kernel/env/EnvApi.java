/*
 * Base URLs for each backend service, with separate production and test fields. update reassigns
 * the non-final ones from remote configuration according to the current mode. Values read before
 * update are the defaults written here. The config, report and error URLs are final and never
 * change.
 */
package com.ralberen.kernel.env;

import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;

public class EnvApi {
    public static  String URL_API = "https://sedu.service.example";
    public static  String URL_API_TEST = "http://grayci.service.example";

    public static  String URL_IM = "https://im-server.service.example";

    public static  String URL_IM_TEST = "https://dev.im-server.service.example";

    public static final String URL_CONFIG = "https://client-config.service.example";
    public static final String URL_CONFIG_TEST = "https://dev-client-config.service.example";
    public static final String URL_CONFIG_FAT = "https://fat-client-config.service.example";

    public static  String URL_CARD = "https://activity.service.example";
    public static  String URL_CARD_TEST = "http://dev.activity.service.example";


    public static  String URL_MEDIA = "http://media-center.service.example";
    public static  String URL_MEDIA_TEST = "http://dev.media-center.service.example";

    //查询地址
    public static final String REPORT_URL = "https://query.service.example";
    public static final String REPORT_TEST_URL = "http://dev.query.service.example";


    //日志地址
    public static final String ERROR_URL = "http://logs.service.example";
    public static  final String ERROR_TEST_URL = "http://dev-logs.service.example";


    public static String SERVER_ATTACHMENT_URL = "http://edu.service.example/attachment";

    public static String SERVER_AUDIO_URL = "http://edu.service.example/attachment";

    /**
     * Each field is reassigned from readConf, with the field's present value passed as the second
     * argument. The same keys fill the production fields or the test fields depending on the mode.
     * The attachment and audio URLs have a single field each, so both modes update it.
     */
    public static void update()
    {
        L.i("Env", "update");
        if (EnvMode.isEnvProduction()){
            URL_IM = ApolloCompat.readConf("api.im.url", URL_IM);
            URL_API = ApolloCompat.readConf("api.url", URL_API);
            URL_CARD = ApolloCompat.readConf("api.card.url", URL_CARD);
            URL_MEDIA = ApolloCompat.readConf("api.media.url", URL_MEDIA);
            SERVER_ATTACHMENT_URL = ApolloCompat.readConf("api.img.url", SERVER_ATTACHMENT_URL);
            SERVER_AUDIO_URL = ApolloCompat.readConf("api.audio.url", SERVER_AUDIO_URL);
        } else if (EnvMode.isEnvTest()) {
            URL_IM_TEST = ApolloCompat.readConf("api.im.url", URL_IM_TEST);
            URL_API_TEST = ApolloCompat.readConf("api.url", URL_API_TEST);
            URL_CARD_TEST = ApolloCompat.readConf("api.card.url", URL_CARD_TEST);
            URL_MEDIA_TEST = ApolloCompat.readConf("api.media.url", URL_MEDIA_TEST);
            SERVER_ATTACHMENT_URL = ApolloCompat.readConf("api.img.url", SERVER_ATTACHMENT_URL);
            SERVER_AUDIO_URL = ApolloCompat.readConf("api.audio.url", SERVER_AUDIO_URL);
        }
    }
}
