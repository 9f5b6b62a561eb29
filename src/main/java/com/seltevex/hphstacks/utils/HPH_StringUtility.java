/*
 * Static string helpers for blank checks, defaults, case-insensitive comparison, padding, 1-based
 * substring extraction and cutting text after a separator. The helpers share no state and each can
 * be called on its own.
 */
package com.seltevex.hphstacks.utils;

public class HPH_StringUtility {
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return (str == null || str.equals("") || str.trim().equals("") ? true: false);
    }

    public static String valueWhenNullOrEmpty(String input,
                                              String valueWhenNullorEmpty) {

        // Unlike isNullOrEmpty, whitespace-only input is returned as is, not replaced.
        if (input == null || input.equals("")) {
            return valueWhenNullorEmpty;
        } else {
            return input;
        }
    }

    public static boolean equal(String a, String b) {

        // A null or blank a gives false even when b matches. Otherwise the comparison ignores
        // case, so "ab" and "AB" are equal.
        if (isNullOrEmpty(a)) {
            return false;
        } else {
            return a.equalsIgnoreCase(b);
        }
    }

    public static String leftPad(String str, int lenght, char ch) {
        // Input already at or past the length comes back unchanged. ("7", 3, '0') gives "007".
        while (str.length() < lenght) {
            str = ch + str;
        }

        return str;
    }

    public static String rightPad(String str, int lenght, char ch) {
        while (str.length() < lenght) {
            str = str + ch;
        }

        return str;
    }

    /**
     * The target width is fixed at 10, so ("42", any, '0') gives "0000000042".
     */
    public static String leftPad2(String str, int lenght, char ch) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() + str.length() < 10) {
            sb.append(ch);
        }
        sb.append(str);

        return (sb).toString();
    }

    public static String leftPad3(String str, int lenght, char ch) {
        StringBuilder sb = new StringBuilder();
        // Builds lenght fill characters, then drops as many as str has. ("42", 5, '0') gives "000"
        // + "42" = "00042". A str longer than lenght makes substring throw.
        for (int i = 0; i < lenght; i++) {
            sb.append(ch);
        }

        return sb.toString().substring(str.length()) + str;

    }

    public static String subString(String str, String beg, String end) {
        int begInt;
        int endInt;

        if (str == null || (beg == null && end == null)) {
            return str;
        }

        // beg and end are decimal strings, and non-numeric text throws NumberFormatException. A
        // null bound means from the start or to the end.
        begInt = beg == null ? -1 : Integer.parseInt(beg);
        endInt = end == null ? -1 : Integer.parseInt(end);

        if (begInt > str.length()) {
            return null;
        }

        // Positions are 1-based and inclusive. ("abcdef", "2", "4") gives begin 1 and end 4, so
        // "bcd". A begin past the length returns null.
        begInt = (begInt <= 1 ? 0 : begInt - 1);
        endInt = (endInt == -1 ? str.length() : endInt);
        endInt = (endInt > str.length() ? str.length() : endInt);

        return str.substring(begInt, endInt);

    }

    public static String subStrWithStChar(String input, String st)
    {
        if (input == null || st == null)  {
            return input;
        }

        int i = input.indexOf(st);

        // Only one character after the match is skipped before trimming, so ("key: val", ":")
        // gives "val".
        if ( i >= 0) {
            return input.substring(i + 1).trim();
        }

        return input;
    }

    public static void main(String[] args) {

        String originStr = "20";
        byte[] resultData = new byte[1];
        for (int i = 0; i < originStr.length() / 2; i++) {
            if ((i + 1)*2 <= originStr.length())
            {
                resultData[i] = (byte) Integer.parseInt(originStr.substring((i) * 2, (i + 1)*2), 16);
            }
        }

        for (byte b : resultData)
            System.out.format("%02x\n", b);

    }
}
