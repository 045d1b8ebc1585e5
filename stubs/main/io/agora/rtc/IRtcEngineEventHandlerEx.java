// Stand-in for the Agora RTC SDK (io.agora.rtc): the extended event handler.
package io.agora.rtc;

public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
}
