/*
 * Assembles a version "006" token. Privileges gathered by addPrivilege are packed into a
 * PrivilegeMessage and signed with HMAC over app id, channel name, uid and those bytes. The
 * signature and the CRC32s of channel and uid are then packed with the message into PackContent,
 * which is Base64-encoded after the version and app id. build signs only the map contents at the
 * time it runs, so every addPrivilege call must come first. Salt and message timestamp are fixed
 * when the object is constructed.
 */
package com.cytetor.rtm.media;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

/**
 * Agora access token, version 006.
 */
public class AccessToken {
    public enum Privileges {
        kJoinChannel(1),
        kPublishAudioStream(2),
        kPublishVideoStream(3),
        kPublishDataStream(4),
        kRtmLogin(1000);

        public short intValue;

        Privileges(int value) {
            // Codes are narrowed to short because keys in the packed privilege map take two bytes;
            // 1000 fits.
            intValue = (short) value;
        }
    }

    private static final String VER = "006";

    public String appId;
    public String appCertificate;
    public String channelName;
    public String uid;
    public byte[] signature;
    public byte[] messageRawContent;
    public int crcChannelName;
    public int crcUid;
    public PrivilegeMessage message;

    public AccessToken(String appId, String appCertificate, String channelName, String uid) {
        this.appId = appId;
        this.appCertificate = appCertificate;
        this.channelName = channelName;
        this.uid = uid;
        this.message = new PrivilegeMessage();
    }

    /**
     * Returns "" when the app id or the certificate is not a 32-digit hex id.
     */
    public String build() throws Exception {
        if (!Utils.isUUID(appId) || !Utils.isUUID(appCertificate)) {
            return "";
        }
        // The message is packed first because both the signature and the outer content embed these
        // same bytes.
        messageRawContent = Utils.pack(message);
        signature = generateSignature(appCertificate, appId, channelName, uid, messageRawContent);
        crcChannelName = Utils.crc32(channelName);
        crcUid = Utils.crc32(uid);
        PackContent packContent = new PackContent(signature, crcChannelName, crcUid, messageRawContent);
        // With one privilege the content is 2+32 signature bytes, 4+4 for the CRCs and 2+16
        // message bytes, 60 in all, which Base64 turns into 80 characters.
        byte[] content = Utils.pack(packContent);
        return VER + this.appId + Utils.base64Encode(content);
    }

    public void addPrivilege(Privileges privilege, int expireTimestamp) {
        // The map is keyed by code, so granting the same privilege twice keeps only the last
        // expiry.
        message.messages.put(privilege.intValue, expireTimestamp);
    }

    public static byte[] generateSignature(String appCertificate, String appID, String channelName, String uid, byte[] message) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Strings become bytes in the default charset and are appended in this fixed order with no
        // separators.
        baos.write(appID.getBytes());
        baos.write(channelName.getBytes());
        baos.write(uid.getBytes());
        baos.write(message);
        return Utils.hmacSign(appCertificate, baos.toByteArray());
    }

    public static class PrivilegeMessage implements Packable {
        public int salt;
        public int ts;
        public TreeMap<Short, Integer> messages;

        public PrivilegeMessage() {
            salt = Utils.randomInt();
            // The message carries its own expiry 24 hours after creation, apart from each
            // privilege's timestamp.
            ts = Utils.getTimestamp() + 24 * 3600;
            messages = new TreeMap<>();
        }

        @Override
        public ByteBuf marshal(ByteBuf out) {
            // Salt and ts are written as little-endian 4-byte ints, followed by the privilege map.
            return out.put(salt).put(ts).putIntMap(messages);
        }
    }

    public static class PackContent implements Packable {
        public byte[] signature;
        public int crcChannelName;
        public int crcUid;
        public byte[] rawMessage;

        public PackContent(byte[] signature, int crcChannelName, int crcUid, byte[] rawMessage) {
            this.signature = signature;
            this.crcChannelName = crcChannelName;
            this.crcUid = crcUid;
            this.rawMessage = rawMessage;
        }

        @Override
        public ByteBuf marshal(ByteBuf out) {
            return out.put(signature).put(crcChannelName).put(crcUid).put(rawMessage);
        }
    }
}
