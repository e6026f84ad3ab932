/*
 * Encodes and decodes the binary packets exchanged over TCP, laid out by a named format. A format
 * is parsed from a comma-separated layout string into an ordered list of fields. Each field is
 * either a fixed-width little-endian integer or a byte array whose length is read from an earlier
 * length field. Callers fill values by name with packField and serialize with getBytes, or load
 * received bytes with setBytes and read them back with the getters. All values live in one map
 * keyed by full field name, so one object holds one packet at a time.
 */
package com.galsadex.emergency.tcp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报文：按报文格式(EmergencyMessageHeaderFormat)的字段顺序排列。
 * 整数字段为小端（低位在前）；变长字段的长度取自它前面的长度字段。
 * 包头：identifier(2) package_length(4) version(1) unused(1) packet_type(1) packet_id(4)，
 * package_length 为整包长度减 2。
 */
public class EmergencyMessageHeader {

    private final EmergencyMessageHeaderFormat mFormat;

    /**
     * Holds an Integer or a byte[] for each field, keyed by the prefixed field name.
     */
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public EmergencyMessageHeader(EmergencyMessageHeaderFormat format) {
        this.mFormat = format;
    }

    public void clear() {
        mValues.clear();
    }

    public void packField(String name, int value) {
        mValues.put(name, value);
    }

    public void packField(String name, byte[] value) {
        mValues.put(name, value);
    }

    public int getIntField(String name) {
        Object value = mValues.get(name);
        // A missing or byte-array value reads as 0, so unset integer fields serialize as zero
        // bytes.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public byte[] getByteArrayField(String name) {
        Object value = mValues.get(name);
        // A missing value gives null, and getBytes then writes nothing for that field.
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public int getLength() {
        // Serializes the whole packet just to measure it.
        return getBytes().length;
    }

    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (EmergencyMessageHeaderFormat.Field field : mFormat.fields) {
            // Variable fields are written as stored; their byte count is not checked against the
            // value in their length field.
            if (field.lengthField != null) {
                byte[] value = getByteArrayField(field.name);
                if (value != null) {
                    out.write(value, 0, value.length);
                }
            } else {
                int value = getIntField(field.name);
                for (int i = 0; i < field.size; i++) {
                    // Least significant byte first: 0x0102 in a 2-byte field writes 0x02 and then
                    // 0x01. write(int) keeps only the low 8 bits, and bytes beyond the field width
                    // are dropped.
                    out.write(value >> (8 * i));
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * 按格式解析收到的报文；报文比格式短时，后面的字段不赋值。
     */
    public void setBytes(byte[] bytes) {
        // Cleared first, so fields missing from a short packet read as 0 or null instead of values
        // from the previous packet.
        mValues.clear();
        int pos = 0;
        for (EmergencyMessageHeaderFormat.Field field : mFormat.fields) {
            // A variable field's size comes from its length field, which was decoded earlier in
            // this same pass because layouts list the length before the data.
            int size = field.lengthField != null ? getIntField(field.lengthField) : field.size;
            // Stops on a negative length, which a 4-byte length with its top bit set decodes to,
            // or on a field that runs past the end. Example: with 10 bytes, packet_id at offset 9
            // needs 4 bytes, so it and all later fields stay unset.
            if (size < 0 || pos + size > bytes.length) {
                break;
            }
            if (field.lengthField != null) {
                mValues.put(field.name, Arrays.copyOfRange(bytes, pos, pos + size));
            } else {
                int value = 0;
                for (int i = 0; i < size; i++) {
                    // The & 0xff prevents sign extension, so byte 0xFF adds 255, not -1.
                    value |= (bytes[pos + i] & 0xff) << (8 * i);
                }
                mValues.put(field.name, value);
            }
            pos += size;
        }
    }

    /**
     * 命名的报文格式，makeFormat("emergency.header.xxx") 取得。
     */
    public static class EmergencyMessageHeaderFormat {

        private static final String PREFIX = "emergency.header.field.";

        /**
         * The space in "unused :1" stays in that field's key; the field is never set here, so it
         * serializes as one zero byte.
         */
        private static final String HEAD = "identifier:2,package_length:4,version:1,unused :1,packet_type:1,packet_id:4";

        /**
         * Fragments start with a comma so that they can be appended directly to HEAD.
         */
        private static final String DEVICE = ",deviceToken_length:2,deviceToken:@deviceToken_length";

        private static final String DOCID = ",docid_length:2,docid:@docid_length";

        /**
         * Maps each format name to its layout string; every makeFormat call parses the layout
         * again.
         */
        private static final Map<String, String> LAYOUTS = new HashMap<String, String>();

        static {
            // Login order: header, device token, docid, username and password MD5 digest, each
            // preceded by its 2-byte length.
            LAYOUTS.put("emergency.header.header_user_login", HEAD + DEVICE + DOCID
                    + ",username_length:2,username:@username_length"
                    + ",password_MD5_digest_length:2,password_md5_digest:@password_MD5_digest_length");
            LAYOUTS.put("emergency.header.header_send_heartbeat", HEAD + DOCID);
            LAYOUTS.put("emergency.header.header_check_socket", HEAD + DOCID);
            LAYOUTS.put("emergency.header.header_send_data", HEAD + DEVICE + DOCID
                    + ",xml_data_length:4,xml_data:@xml_data_length");
            LAYOUTS.put("emergency.header.header_response_user_login", HEAD + ",error_code:1");
            LAYOUTS.put("emergency.header.header_response_data", HEAD
                    + ",error_code:1,error_description_length:4,error_description:@error_description_length");
            LAYOUTS.put("emergency.header.header_response_service_push_notification", HEAD
                    + ",data_length:4,data:@data_length");
        }

        /**
         * size is used only when lengthField is null.
         */
        static class Field {
            String name;
            int size;
            String lengthField;
        }

        final List<Field> fields = new ArrayList<Field>();

        private EmergencyMessageHeaderFormat(String layout) {
            for (String spec : layout.split(",")) {
                int colon = spec.lastIndexOf(':');
                Field field = new Field();
                // Adds the prefix so that field names match the keys callers pass to packField.
                field.name = PREFIX + spec.substring(0, colon);
                String size = spec.substring(colon + 1);
                if (size.startsWith("@")) {
                    field.lengthField = PREFIX + size.substring(1);
                } else {
                    // A malformed size makes Integer.parseInt throw while the format is being
                    // built.
                    field.size = Integer.parseInt(size);
                }
                fields.add(field);
            }
        }

        public static EmergencyMessageHeaderFormat makeFormat(String name) {
            String layout = LAYOUTS.get(name);
            if (layout == null) {
                // An unknown name fails here instead of producing an empty format.
                throw new IllegalArgumentException("unknown format " + name);
            }
            return new EmergencyMessageHeaderFormat(layout);
        }
    }
}
