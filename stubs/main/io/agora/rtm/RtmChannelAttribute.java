// Stand-in for the Agora RTM SDK (io.agora.rtm): a channel attribute.
package io.agora.rtm;

public class RtmChannelAttribute {
    private String key;
    private String value;

    /**
     * Nothing in this stub sets key or value, so both getters always give null, unlike the SDK's
     * attributes, which carry the key and value they were given.
     */
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
