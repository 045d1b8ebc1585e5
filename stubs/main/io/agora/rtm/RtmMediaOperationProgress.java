// Stand-in for the Agora RTM SDK (io.agora.rtm): progress of a media upload or download.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long totalSize;
    public long currentSize;
}
