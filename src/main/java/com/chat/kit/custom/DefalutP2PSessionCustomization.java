package com.chat.kit.custom;

import com.chat.kit.session.SessionCustomization;

/**
 * The options of a one-to-one chat: the defaults of SessionCustomization.
 */
public class DefalutP2PSessionCustomization extends SessionCustomization {
}
