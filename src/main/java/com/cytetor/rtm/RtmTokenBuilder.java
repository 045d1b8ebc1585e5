/*
 * Produces a login token: it creates an access token for the user, grants only the login privilege
 * with the given expiry and returns the built string, which is empty when the app id or
 * certificate is rejected.
 */
package com.cytetor.rtm;

import com.cytetor.rtm.media.AccessToken;

/**
 * Agora RTM login token (access token version 006).
 */
public class RtmTokenBuilder {
    public enum Role {
        Rtm_User(1);

        public int value;

        Role(int value) {
            this.value = value;
        }
    }

    public AccessToken mTokenCreator;

    public String buildToken(String appId, String appCertificate, String uid, Role role, int privilegeTs) throws Exception {
        // The user id goes into the channel-name slot and the uid slot is left empty; each call
        // replaces mTokenCreator.
        mTokenCreator = new AccessToken(appId, appCertificate, uid, "");
        mTokenCreator.addPrivilege(AccessToken.Privileges.kRtmLogin, privilegeTs);
        return mTokenCreator.build();
    }
}
