package com.dalteno.sambaplayer.browse.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import logging.AppLog;

public class UrlCredentialEncoder {
    /**
     *  Encode a String for use as a username or domain in an URL.
     *  Pass in a String containing any SMB domain and/or username
     *  as it appears in the user interface.
     *
     *  The Windows backslash is replaced with a semicolon first,
     *  then the value is URL encoded as UTF-8.
     */
    public static String encodeUser(String value) {
        // In SMB URLs a ';' separates domain and user. The swap must come before encoding, or the
        // backslash would become %5C.
        value = value.replace("\\", ";");
        try {
            value = URLEncoder.encode(value,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.error("Bug: encoding unsupported in encodeUser");
        }

        return value;
    }

    /**
     * Encode a String for use as a password in an URL, URL encoded as UTF-8.
     */
    public static String encodePass(String value) {
        // There is no backslash swap here, so a backslash in a password is percent-encoded.
        try {
            value = URLEncoder.encode(value,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.error("Bug: encoding unsupported in encodePass");
        }
        return value;
    }

}
