/*
 * Provides static string helpers. isNull and nullToString define the rule the others build on:
 * null, blank and the text null in any case all count as empty. On top of that rule sit numeric
 * checks and parsing, number and time formatting, JSON unescaping, and phone-number formatting and
 * masking.
 */
package com.normetec.mobile.enmanager.utils;

import java.util.Calendar;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isNull(String originStr) {
        return "".equals(StringUtil.nullToString(originStr));
    }

    public static String nullToString(String originStr) {
        try {
            // Null or any casing of "null" becomes "". Any other value is returned trimmed, so "
            // ab " becomes "ab".
            return (originStr == null) ? "" : (("NULL".equals(originStr.toUpperCase())) ? "" : originStr.trim());
        } catch (Exception e) {
            System.out.println("Util.nullToString(String) Exception : (" + originStr + ")" + e);
            return "";
        }
    }

    /**
     * 숫자인지 아닌지 판단하는 함수
     */
    public static boolean isNumeric(String str) {
        // Only ASCII digits count. An empty value, a sign, a decimal point or surrounding spaces
        // all give false.
        boolean result = false;
        if(!StringUtil.isNull(str)) {
            result = true;
            for (char c : str.toCharArray()) {
                if(!(c >= '0' && c <= '9')) {
                    return false;
                }
            }
        }
        return result;
    }

    public static String nvl(String value, String replaceValue) {
        // A non-empty value is returned untrimmed, so " a " stays " a ".
        return "".equals(StringUtil.nullToString(value)) ? replaceValue : value;
    }

    public static int parseInt(String value) {
        if(!StringUtil.isNull(value)) {
            try {
                // Invalid text, overflow and untrimmed input all fall back to 0. For example, " 5"
                // passes isNull but fails Integer.parseInt.
                return Integer.parseInt(value);
            }catch (Exception e){}
        }
        return 0;
    }

    public static String addComma(int number) {
        // Groups thousands with the default locale's separator. In a comma locale, 1234567 becomes
        // "1,234,567".
        return String.format("%,d", number);
    }

    /**
     * JSON 문자열중 "\""가 존재하는 문자열을
     * "\"" -> " , {" -> { , }" -> } 로 변환하는 함수
     */
    public static String convertStandardJSONString(String str) {
        // Removes every backslash, then unquotes embedded objects. For example, {"a":"{\"b\":1}"}
        // becomes {"a":"{"b":1}"}, then {"a":{"b":1}"}, then {"a":{"b":1}}.
        return str.replace("\\", "").replace("\"{", "{").replace("}\",", "},").replace("}\"", "}");
    }

    public static String formatTime(String timeStr) {
        // Expects epoch milliseconds as text. Non-numeric input throws NumberFormatException.
        Long longTime = Long.valueOf(timeStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longTime);
        String formatStr = "";
        switch (calendar.get(Calendar.AM_PM)) {
            case Calendar.AM:
            {
                formatStr = "오전";break;
            }
            case Calendar.PM:
            {
                formatStr = "오후";break;
            }
        }
        // Month, day and hour are unpadded, and only the minute is padded to two digits. Hour 0 on
        // the 12-hour clock shows as 12, after the Korean AM or PM marker chosen above.
        String dateStr = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + " " + formatStr + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
        return dateStr;
    }

    /**
     * 사용자 휴대전화 번호에 구간별로 구분자 붙여주기 (형식이 맞지 않으면 null)
     */
    public static String makePhoneNumber(String totalNumber, String delimiter){
        // Requires exactly 10 or 11 digits. For example, "01012345678" with "-" becomes
        // "010-1234-5678". For 10 digits the middle group shrinks to 3, so "0212345678" becomes
        // "021-234-5678".
        if(!Pattern.matches("(\\d{3})(\\d{3,4})(\\d{4})", totalNumber)){
            return null;
        }

        return totalNumber.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})", "$1" + delimiter + "$2" + delimiter + "$3");
    }

    public static String getMaskedPhoneNum(String phoneNum) {
        // Keeps the three-digit prefix and masks the rest, so "010-1234-5678" becomes
        // "010.****.****". Text that does not match is returned unchanged, and a null argument
        // throws.
        return phoneNum.replaceAll("(0[15]0)([-\\t\\n\\x0B\\f\\r]*)(\\d{3,4})([-\\t\\n\\x0B\\f\\r]*)\\d{4}", "$1.****.****");
    }
}
