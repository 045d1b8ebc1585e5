/*
 * Call callbacks: an error with a type and a message, plus close, reject, peer-accept and peer-end
 * events for a channel and an account.
 */
package org.prisavex.framework.rtm;

public interface OnCallRouteListener {
    void onCallError(String type, String msg);
    void closeCall(String channel, String account);
    void rejectCall(String channel, String account);
    void onInviteAcceptedByPeer(String channel, String account);
    void onInviteEndByPeer(String channel, String account);
}
