/*
 * Static helpers shared across the app: empty-string defaults, switching compact date and time
 * strings (yyyyMMdd, HHmmss, yyyyMMddHHmmss) to and from delimited forms, current stamps in local
 * time or UTC, UTC-to-local conversion, dp-to-pixel conversion, number formatting, result-icon
 * choice, 1024-based size labels and logcat dumps of query rows. Most helpers test emptiness
 * through isEmpty, which treats null and "" alike. convertDpToPx reads resources through the
 * context that initialize stores, so initialize must run before it.
 */
package com.dradato.tzfe.cmon;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dradato.tzfe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

    private static Context mContext = null;

    private static String DATE_DELIMETER = "-";
    private static String TIME_DELIMETER = ":";

    /**
     * The index equals the number of 1024 divisions in getDispValue; entry 0 is empty, so values
     * below 1024 print with no suffix.
     */
    private static final String[] UNIT = {"", "K", "M", "G", "T", "P", "E", "Z", "Y"
                                            , "aa", "bb", "cc", "dd", "ee", "ff", "gg"
                                            , "hh", "ii", "jj", "kk", "ll", "mm", "nn"
                                            , "oo", "pp", "qq", "rr"
                                            , "ss", "tt", "uu", "vv", "ww", "xx", "yy", "zz"};
    private static final BigDecimal DIVISOR = new BigDecimal("1024");

    public static void initialize(Context context) {
        mContext = context;
    }

    /**
     * Only null and the zero-length string count as empty; whitespace such as " " does not.
     */
    public static boolean isEmpty(String str) {
        if (isNull(str)) {
            return true;
        }

        if ("".equals(str)) {
            return true;
        }

        return false;
    }

    public static String nullToZero(String str) {
        if (isEmpty(str)) {
            return "0";
        } else {
            return str;
        }
    }

    /**
     * Empty input gives 0; any other text goes to Integer.parseInt, so "abc" or " 5" throws
     * NumberFormatException.
     */
    public static int nullToInteger(String str) {
        if (isEmpty(str)) {
            return 0;
        } else {
            return Integer.parseInt(str);
        }
    }

    public static String nullToString(String str) {
        if (isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * Only "0" and empty input give false; any other text, including "false", gives true, which
     * makes this the reverse of boolToString.
     */
    public static boolean nullToBoolean(String str) {
        if (isEmpty(str)) {
            return false;
        }

        if ("0".equals(str)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the exact text "0" is blanked, so "00" or "0.0" come back unchanged.
     */
    public static String zeroToSpace(String str) {
        if (isEmpty(str)) {
            return "";
        }

        if ("0".equals(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * defaultStr is returned as given, even when it is itself null or empty.
     */
    public static String nvl(String newStr, String defaultStr) {
        if (isEmpty(newStr)) {
            return defaultStr;
        }

        return newStr;
    }

    /**
     * Length picks the direction: 8 characters (yyyyMMdd) gain dashes after the 4th and 6th, 10
     * characters lose every dash, and any other length comes back unchanged.
     */
    public static String convertDate(String value) {
        if (isEmpty(value)) {
            return "";
        }

        if (length(value) == 8) {
            value = value.substring(0, 4)
                    + DATE_DELIMETER
                    + value.substring(4, 6)
                    + DATE_DELIMETER
                    + value.substring(6, 8);
        } else if (length(value) == 10) {
            value = value.replaceAll(DATE_DELIMETER, "");
        }

        return value;
    }

    /**
     * Works like convertDate with colons: 6 characters (HHmmss) become HH:mm:ss, 8 characters lose
     * every colon, and any other length is unchanged.
     */
    public static String convertTime(String value) {
        if (isEmpty(value)) {
            return "";
        }

        if (length(value) == 6) {
            value = value.substring(0, 2)
                    + TIME_DELIMETER
                    + value.substring(2, 4)
                    + TIME_DELIMETER
                    + value.substring(4, 6);
        } else if (length(value) == 8) {
            value = value.replaceAll(TIME_DELIMETER, "");
        }

        return value;
    }

    /**
     * A 14-character value is split into its date and time parts, giving yyyy-MM-dd HH:mm:ss (19
     * characters); 18 or 19 characters have dashes, colons and spaces stripped; any other length
     * is unchanged.
     */
    public static String convertDttm(String value) {
        if (isEmpty(value)) {
            return "";
        }

        if (length(value) == 14) {
            value = convertDate(value.substring(0, 8))
                    + " "
                    + convertTime(value.substring(8, 14));
        } else if (length(value) == 18 || length(value) == 19) {
            value = value.replaceAll(DATE_DELIMETER, "");
            value = value.replaceAll(TIME_DELIMETER, "");
            value = value.replaceAll(" ", "");
        }

        return value;
    }


    /**
     * Only a 14-character value is changed; any other length comes back as given.
     */
    public static String convertDttmWithDelimeter(String value) {
        if (isEmpty(value)) {
            return "";
        }

        if (length(value) == 14) {
            value = convertDate(value.substring(0, 8))
                    + " "
                    + convertTime(value.substring(8, 14));
        } else if (length(value) == 18 || length(value) == 19) {

        }

        return value;
    }

    /**
     * Only 18- or 19-character values are stripped; a 14-character value, like any other length,
     * comes back as given.
     */
    public static String convertDttmWithoutDelimeter(String value) {
        if (isEmpty(value)) {
            return "";
        }

        if (length(value) == 14) {

        } else if (length(value) == 18 || length(value) == 19) {
            value = value.replaceAll(DATE_DELIMETER, "");
            value = value.replaceAll(TIME_DELIMETER, "");
            value = value.replaceAll(" ", "");
        }

        return value;
    }

    /**
     * Null gives 0 instead of throwing.
     */
    public static int length(String value) {
        if (isEmpty(value)) {
            return 0;
        }

        return value.length();
    }

    public static boolean isNull(String str) {
        if (str == null) {
            return true;
        }

        return false;
    }

    /**
     * Uses the device's default time zone and locale.
     */
    public static String getCurrDate() {
        Date dateTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        return format.format(dateTime);
    }

    public static String getCurrTime() {
        Date dateTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.getDefault());

        return format.format(dateTime);
    }

    public static String getCurrDttm() {
        return getCurrDate() + getCurrTime();
    }

    public static String getCurrDate(Locale locale) {
        Date dateTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);

        return format.format(dateTime);
    }

    public static String getCurrTime(Locale locale) {
        Date dateTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("HHmmss", locale);

        return format.format(dateTime);
    }

    public static String getCurrDttm(Locale locale) {
        return getCurrDate(locale) + getCurrTime(locale);
    }

    /**
     * Formats the given instant in UTC, whatever the device's zone is.
     */
    public static String getUTCCurrDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getUTCCurrTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    /**
     * A Date is an instant, so the UTC Calendar yields the same Date as a local one; the UTC zone
     * set on the formatter is what produces UTC digits.
     */
    public static String getUTCCurrDate() {
        Date dateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(dateTime);
    }

    /**
     * Epoch milliseconds do not depend on the Calendar's zone.
     */
    public static long getTimeInMillis() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }

    public static String getUTCCurrTime() {
        Date dateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(dateTime);
    }

    public static String getUTCCurrDttm() {
        return getUTCCurrDate() + getUTCCurrTime();
    }

    /**
     * Normalizes a 14-character compact or an 18/19-character delimited UTC stamp to
     * yyyyMMddHHmmss, parses it as UTC and formats it in the device's default zone; with the
     * device at UTC+9, a stamp ending 000000 comes back ending 090000. Any other length becomes
     * "", the parse then fails and is logged, and "" is returned, as it is for empty input.
     */
    public static String convertFromUTCtoLocal(String value) {
        String returnStr = "";

        if (!isEmpty(value)) {
            if (length(value) == 14) {
                // 이미 구분자 없는 형식
            } else if (length(value) == 18 || length(value) == 19) {
                value = Utils.convertDttmWithoutDelimeter(value);
            } else {
                value = "";
            }

            try {
                DateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date from = fromFormat.parse(value);

                DateFormat toFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                toFormat.setTimeZone(TimeZone.getDefault());

                long milliseconds = from.getTime();
                returnStr = toFormat.format(milliseconds);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return returnStr;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 10 dp gives
     * 26.25 + 0.5, so 26, and 1 dp gives 3.125, so 3.
     */
    public static int convertDpToPx(int dp) {
        Resources r = mContext.getApplicationContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * String.valueOf may use exponent form, such as "1.0E10", which the BigDecimal constructor in
     * the String overload accepts.
     */
    public static String toCurrency(double amount) {
        return toCurrency(String.valueOf(amount));
    }

    /**
     * Formats with the default locale's grouping and at most three fraction digits, so "1234.5"
     * becomes "1,234.5" in an English locale; empty input gives "0", and non-numeric text throws
     * NumberFormatException.
     */
    public static String toCurrency(String amount) {
        if (Utils.isEmpty(amount)) {
            return "0";
        }

        NumberFormat numberFormat = NumberFormat.getInstance();
        return numberFormat.format(new BigDecimal(amount));
    }

    /**
     * 어치브먼트 이미지 파일 찾기
     *
     * @param goalScore
     * @param clearScore
     * @return 이미지 리소스 ID
     */
    public static int searchArchievementResId(String goalScore, String clearScore) {
        // clearScore is the value graded and goalScore is the base; null or non-numeric text throws.
        // Zero gives the fail icon. Any other value up to base+30% gives complete_03, up to
        // base+50% gives complete_02, and above that gives complete_01. With base 100, 120 gives
        // 03, 140 gives 02 and 151 gives 01. CEILING keeps the product's scale, so base 101 gives
        // thresholds 132 and 152.
        BigDecimal myVal = new BigDecimal(clearScore);
        BigDecimal goalVal = new BigDecimal(goalScore);

        // 목표 + 30%
        BigDecimal goalPlus30 = goalVal.add(goalVal.multiply(new BigDecimal(30)).divide(new BigDecimal("100"), RoundingMode.CEILING));
        // 목표 + 50%
        BigDecimal goalPlus50 = goalVal.add(goalVal.multiply(new BigDecimal(50)).divide(new BigDecimal("100"), RoundingMode.CEILING));

        if (myVal.compareTo(BigDecimal.ZERO) == 0) {
            return R.drawable.icon_fail_01;
        } else {
            if (myVal.compareTo(goalPlus30) <= 0) {
                return R.drawable.icon_complete_03;
            } else if (myVal.compareTo(goalPlus50) <= 0) {
                return R.drawable.icon_complete_02;
            } else {
                return R.drawable.icon_complete_01;
            }
        }
    }


    public static String getDispValue(BigDecimal amount) {
        BigDecimal result = amount;
        int i = 0;

        // Divides by 1024 with FLOOR while the value is at least 1024. An integer keeps scale 0,
        // so 1536 gives "1K" and 1048576 gives "1M". Negative values pass unchanged, and 35 or
        // more divisions run past UNIT and throw.
        while (result.compareTo(DIVISOR) >= 0) {
            result = result.divide(DIVISOR, RoundingMode.FLOOR);
            i++;
        }

        return result.toString() + UNIT[i];
    }


    /**
     * Logs each row with its index through the map overload; a null or empty list logs a single
     * marker line instead.
     */
    public static void print(String TAG, List<Map<String, String>> data) {
        if (data != null && data.size() > 0) {
            Log.d(TAG, " ====================================================== ");
            for (int i = 0; i < data.size(); i++) {
                Map<String, String> row = data.get(i);
                Log.d(TAG, "INDEX : " + i);
                print(TAG, row);
            }
        } else {
            Log.d(TAG, "DATA IS NULL!!!!!");
        }
    }


    /**
     * Logs every key/value pair between separator lines, in the map's own key iteration order.
     */
    public static void print(String TAG, Map<String, String> map) {
        Iterator<String> column = map.keySet().iterator();
        String key = "";
        Log.d(TAG, " ====================================================== ");
        while (column.hasNext()) {
            key = column.next();
            Log.d(TAG, "key/val : " + key + "/" + map.get(key));
        }
        Log.d(TAG, " ====================================================== ");
    }

    /**
     * Gives "1" for true and "0" for false, the encoding nullToBoolean reads back.
     */
    public static String boolToString(boolean val) {
        String returnStr = "";

        if (val) {
            returnStr = "1";
        } else {
            returnStr = "0";
        }

        return returnStr;
    }
}
