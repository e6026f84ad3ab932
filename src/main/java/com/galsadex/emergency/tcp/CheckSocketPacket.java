/*
 * Builds the liveness check packet that is written straight to the socket. It is a header in the
 * header_check_socket format carrying the fixed identifier, version 1, packet type 20 and an
 * optional docid. A single header object is reused on every call, so getCheckPacket is
 * synchronized and clears it first.
 */
package com.galsadex.emergency.tcp;

import java.io.UnsupportedEncodingException;

/**
 * 验证包：检查连接是否还活着时直接写入socket。
 */
public class CheckSocketPacket {

    private static final int PACKET_TYPE_CHECK = 20;// 验证包类型

    private final EmergencyMessageHeader header = new EmergencyMessageHeader(
            EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_check_socket"));

    public synchronized byte[] getCheckPacket(String docid) {
        header.clear();
        header.packField("emergency.header.field.identifier", 0x7AA7);
        header.packField("emergency.header.field.version", 0x01);
        header.packField("emergency.header.field.packet_type", PACKET_TYPE_CHECK);
        // With a null docid, docid_length is written as 0 and no docid bytes follow.
        if (docid != null) {
            try {
                byte[] temp = docid.getBytes("UTF-8");
                // The length counts UTF-8 bytes, not characters, so two Chinese characters give 6.
                header.packField("emergency.header.field.docid_length", temp.length);
                header.packField("emergency.header.field.docid", temp);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 总是可用
            }
        }
        // Filled in last because it depends on every other field; its own 4 bytes are already
        // counted, since fixed fields always take their width. Example: with no docid the packet
        // is 13 + 2 = 15 bytes, so package_length is 13.
        header.packField("emergency.header.field.package_length", header.getLength() - 2);
        return header.getBytes();
    }
}
