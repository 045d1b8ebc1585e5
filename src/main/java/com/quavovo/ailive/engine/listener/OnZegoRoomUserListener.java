/*
 * Callback contract for room membership: batches of user state changes with an update type, and
 * online counts keyed by room id.
 */
package com.quavovo.ailive.engine.listener;

import com.zego.zegoliveroom.entity.ZegoUserState;

public interface OnZegoRoomUserListener {

    void onUserUpdate(ZegoUserState[] userStateList, int updateType);

    void onUpdateOnlineCount(String roomId, int count);
}
