/*
 * Builds an RTM login token for a user account. It uses the configured app id, the certificate
 * constant and an expiry value of 0, and delegates to RtmTokenBuilder.
 */
package com.cytetor.rtm;

import com.cytetor.rtc.conf.AgoraConfig;

public class RtmTokenCompat {

    public static String buildRTMToken( String userAccount ){
        String appId = AgoraConfig.getAppId();
        String appCertificate = "YOUR_APP_CERTIFICATE";
        int expiredTs = 0;
        return buildRTMTokenImpl( appId , appCertificate , userAccount , expiredTs );
    }


    /**
     * Any exception from the builder is printed and the method returns null, so callers must
     * handle a null token.
     */
    private static String buildRTMTokenImpl( String appId , String appCertificate , String userAccount , int expiredTs  ){
        RtmTokenBuilder builder = new RtmTokenBuilder();
        String token = null;
        try {
            token = builder.buildToken(appId, appCertificate, userAccount, RtmTokenBuilder.Role.Rtm_User, expiredTs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }
}
