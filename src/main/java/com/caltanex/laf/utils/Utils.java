package com.caltanex.laf.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Text and date helpers shared by the pages, the database and the sync model.
 */
public class Utils {

    /**
     * The form the server sends and the pages store: 2016-03-05T09:07:00.
     */
    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Form URL encoding in UTF-8, as SyncModel.encode does: "a b&c" gives "a+b%26c". The result
     * holds no quote, so it can stand inside SQL quotes. null gives "".
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encode. null gives "".
     */
    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads 2016-03-05T09:07:00, the unpadded 2016-3-5T9:7:00 that AddEditEvent builds, or
     * 2016-03-05. "", "null" and null give null, as does text in none of these forms.
     */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty() || text.equals("null")) {
            return null;
        }
        Date date = parseDate(DATE_TIME, text);
        return date != null ? date : parseDate("yyyy-MM-dd", text);
    }

    /**
     * Reads text in the given SimpleDateFormat pattern; null when it does not match.
     */
    public static Date parseDate(String pattern, String text) {
        try {
            return new Date(new SimpleDateFormat(pattern).parse(text).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurrentDateTime() {
        return getCurrentDateTime(0L);
    }

    /**
     * The time the given number of milliseconds ago, as 2016-03-05T09:07:00.
     */
    public static String getCurrentDateTime(long millisAgo) {
        return new SimpleDateFormat(DATE_TIME).format(new java.util.Date(System.currentTimeMillis() - millisAgo));
    }

    /**
     * 2016-03-05T09:07:00 becomes "5 Mar 2016 09:07". Text that is no date is shown as it is.
     */
    public static String getReadableDateFormat(String text) {
        Date date = parseDate(text);
        return date == null ? text : new SimpleDateFormat("d MMM yyyy HH:mm").format(date);
    }

    /**
     * The form a password is stored in: PBKDF2 over the password, salted with the lower-case user
     * name, in hexadecimal. null counts as "".
     */
    public static String hashPassword(String sUserName, String sPassword) {
        try {
            PBEKeySpec spec = new PBEKeySpec((sPassword == null ? "" : sPassword).toCharArray(),
                    ("laf:" + (sUserName == null ? "" : sUserName.toLowerCase(Locale.ROOT))).getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps a copy of text, such as a server answer, in the temporary folder under the given name.
     */
    public static void writeToFile(String name, String text) {
        try (FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), name + ".txt"))) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
