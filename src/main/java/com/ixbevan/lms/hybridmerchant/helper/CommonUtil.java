/*
 * Static helpers for the merchant app: date and number formatting, hex and byte conversions, card
 * and ID layout, transaction code mapping, QR bitmap generation, and storage in one private
 * SharedPreferences file. Many date helpers parse text with parseDate and reformat it with
 * formatDate. Every stored value lives in that one preference file under separate keys: the
 * merchant profile as single fields and as a JSON copy, push tokens, flags and the home summary
 * list. Readers fall back to empty strings, false or null when nothing has been written. The QR
 * encoder relies on static width fields that getWidthAndHeight fills from the activity's display
 * before each encode.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixbevan.lms.hybridmerchant.R;
import com.ixbevan.lms.hybridmerchant.model.MerchantProfile;
import com.ixbevan.lms.hybridmerchant.model.Summary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Name of the single private preference file that every store and get method here reads and
     * writes, so keys from all of them share one namespace.
     */
    private static final String PREFERENCE_USER_DATA = "merchantdata";
    public static final String TAG = "CommonUtil";
    /**
     * Patterns with lowercase hh use the 12-hour clock; those without an a marker, like this one,
     * print no AM/PM, so 01:00 and 13:00 format alike.
     */
    public static final String YYYYMMDDHHMM = "yyyy/MM/dd hh:mm";
    public static final String YYYYMMDDHHMMA = "yyyy/MM/dd hh:mm a";
    /**
     * Quoted text such as 'T' here, or the words in TIME_ELAPSE_FORMAT, is emitted literally by
     * SimpleDateFormat.
     */
    public static final String _YYYYMMDDTHHMMSS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String HHMMSSA = "hh:mm:ss a";
    public static final String TIME_ELAPSE_FORMAT = "HH 'hours', mm 'mins,' ss 'seconds'";
    public static final String HHMM = "HH:mm";
    public static final String HHMMA = "hh:mm a";
    public static final String MMDDYYYYHHMMSS = "MM/dd/yyyy hh:mm:ss a";
    public static final String DDMMYYYYHHMMSS = "dd/MM/yyyy hh:mm:ss a";
    public static final String MM = "MM";
    public static final String DD = "dd";
    public static final String DDMMMYYYYHHMMSS = "dd-MMM-yyyy HH:mm:ss";
    public static final String DDMMMYYYYHHMMA = "dd MMM yyyy hh:mm a";
    public static final String DDMMYYYY_ = "dd-MM-yyyy";
    public static final String DDMMYYYY_DAY = "dd-MM-yyyy (EEEE)";
    public static final String DDMMYYYY = "dd/MM/yyyy";
    public static final String YYYYMMDD_ = "yyyy-MM-dd";
    public static final String DDMMMYYYY = "dd MMM yyyy";
    public static final String DDMMMYY = "dd MMM yy";
    public static final String DDMMMMYYYY = "dd MMMM yyyy";
    public static final String DDMMM = "dd MMM";
    public static final String EEE_DDMMMYYYY = "EEE, dd MMM yyyy";
    public static final String YYYYMMDD = "yyyyMMdd";
    public static final String YYMMDD = "yyMMdd";
    public static final String MMM_DD_YYYY = "MMM dd, yyyy";
    public static final String YYYY = "yyyy";
    public static final String EEE_MMDD = "EEE MM/dd";
    public static final String DATEFORMAT = "MM/dd/yyyy";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The digits 00 are not pattern letters, so formatting copies them as-is between hour and
     * minute, giving a fixed 16-character string.
     */
    public static final String YYYYMMDDHH00MMSS = "yyyyMMddHH00mmss";
    /**
     * Holds the last profile handed to storeMerchantProfile; getMerchantProfile rebuilds from
     * preferences instead of reading this.
     */
    private static MerchantProfile mUserProfile;
    /**
     * Set by getWidthAndHeight from the display's pixel width; QRcodeWidth is derived from it.
     */
    private static int screenWidth;
    /**
     * Always two fraction digits and at least one integer digit: 5 prints 5.00 and 0.5 prints
     * 0.50. One static instance is shared by every caller.
     */
    public static DecimalFormat DECIMAL_DISPLAY = new DecimalFormat("######0.00");

    /**
     * Blank or null input yields an empty string; any other text must be a valid BigDecimal or the
     * constructor throws NumberFormatException. Going through BigDecimal keeps the value exact
     * until DECIMAL_DISPLAY rounds it to two places.
     */
    public static String formatBigDecimalDisplay(String amt) {

        if (amt != null && amt.trim().length() > 0) {
            BigDecimal bd = new BigDecimal(amt);
            return DECIMAL_DISPLAY.format(bd);
        } else {
            return "";
        }
    }

    /**
     * Formats with the device's default locale and time zone.
     */
    public static String getTodayDate() {
        Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(date);

        return formattedDate;
    }

    public static String getTodaydate(String pattern) {
        Date date = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    /**
     * Timestamp.toString gives local time with fractional seconds; parsing that back and
     * formatting with the yyyyMMddHH00mmss layout yields exactly 16 characters, the layout
     * generateTRNo indexes into, so the substring keeps the whole result.
     */
    public static String getCurrentTimestamp() {
        Date date = new java.util.Date();
        Timestamp currDate = new Timestamp(date.getTime());
        String timeStamp = formatDate(currDate.toString(), "yyyy-MM-dd HH:mm:ss.SSSSSSSSSS", "yyyyMMddHH00mmss");
        return timeStamp.substring(0, 16);
    }

    /**
     * Returns a two-digit month such as 03, by the same parse-and-reformat route as
     * getCurrentTimestamp.
     */
    public static String getCurrentMonth() {
        Date date = new java.util.Date();
        Timestamp currDate = new Timestamp(date.getTime());
        String timeStamp = formatDate(currDate.toString(), "yyyy-MM-dd HH:mm:ss.SSSSSSSSSS", "MM");
        return timeStamp;
    }

    public static String getCurrentYear() {
        Date date = new java.util.Date();
        Timestamp currDate = new Timestamp(date.getTime());
        String timeStamp = formatDate(currDate.toString(), "yyyy-MM-dd HH:mm:ss.SSSSSSSSSS", "yyyy");
        return timeStamp;
    }

    /**
     * Current local time in the yyyy-MM-dd HH:mm:ss layout that parseDate(String) reads back.
     */
    public static String getCurrentDateTimestamp() {
        Date date = new java.util.Date();
        Timestamp currDate = new Timestamp(date.getTime());
        String timeStamp = formatDate(currDate.toString(), "yyyy-MM-dd HH:mm:ss.SSSSSSSSSS", "yyyy-MM-dd HH:mm:ss");
        return timeStamp;
    }

    /**
     * Midnight of the current date in the yyyy-MM-dd HH:mm:ss layout that parseDate(String)
     * expects.
     */
    public static String getTodayStartDateTimestamp() {
        Date date = new java.util.Date();
        Timestamp currDate = new Timestamp(date.getTime());
        String timeStamp = formatDate(currDate.toString(), "yyyy-MM-dd HH:mm:ss.SSSSSSSSSS", "yyyy-MM-dd");
        return timeStamp + " 00:00:00";
    }

    /**
     * Appends midnight without checking the input; only a yyyy-MM-dd date gives text that
     * parseDate(String) accepts.
     */
    public static String formatStartDateTimestamp(String date) {
        return date + " 00:00:00";
    }

    /**
     * The output uses the default locale, while parseDate parses in English, so month names like
     * Jan are read the same on any device.
     */
    public static String formatDate(String inDate, String informat, String outformat) {
        Date date = parseDate(inDate, informat);
        SimpleDateFormat sdf = new SimpleDateFormat(outformat);
        String formattedDate = sdf.format(date);

        return formattedDate;
    }

    /**
     * Returns null, after printing the stack trace, when the text does not match informat.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over, and text after the
     * matched pattern is ignored.
     */
    public static Date parseDate(String inDate, String informat) {
        SimpleDateFormat dateformat = new SimpleDateFormat(informat, Locale.ENGLISH);
        Date date = null;
        try {
            date = dateformat.parse(inDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Input must be in yyyy-MM-dd HH:mm:ss, the layout parseDate(String) assumes.
     */
    public static String formatDate(String inDate, String format) {
        Date date = parseDate(inDate);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String formattedDate = sdf.format(date);

        return formattedDate;
    }

    public static Date parseDate(String inDate) {
        return parseDate(inDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Copies the instant into a Calendar in the default zone; a null date from a failed parse
     * makes setTime throw NullPointerException.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Both dates must be yyyy-MM-dd. The difference is rounded to whole days, so two dates nine
     * days apart give 9 even across a daylight-saving change, and the result is negative when
     * after is earlier than before.
     */
    public static Long calculateDaysBetweenDates(String before, String after) {
        Long dateBefore = toCalendar(parseDate(before, YYYYMMDD_)).getTimeInMillis();
        Long dateAfter = toCalendar(parseDate(after, YYYYMMDD_)).getTimeInMillis();
        Long difference = dateAfter - dateBefore;
        return Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * pattern uses DecimalFormat syntax; for example #,##0.00 turns 1234.5 into 1,234.50 under an
     * English default locale.
     */
    public static String formatDecimal(String pattern, double value) {
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String output = myFormatter.format(value);
        return output;
    }

    /**
     * Prefers the app's folder on shared external storage when it is mounted, otherwise the
     * internal cache directory; both get the same cachefu/image_cache suffix with a trailing
     * slash.
     */
    public static String getPathToSave(Context context) {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/"
                    + context.getPackageName()
                    + "/cache";
        } else {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null)
                path = cacheDir.getAbsolutePath();
            else
                path = null;
        }
        // If getCacheDir returned null, string concatenation makes this the text
        // null/cachefu/image_cache/ rather than a null result.
        path += "/cachefu/image_cache/";
        return path;
    }

    /**
     * Sets repeat tiling on the drawable passed in and returns that same object, so the caller's
     * drawable is changed in place.
     */
    public static BitmapDrawable getTiledDrawable(Context context,
                                                  BitmapDrawable tile) {

        BitmapDrawable tiledDrawable = tile;

        tiledDrawable.setTileModeX(Shader.TileMode.REPEAT);
        tiledDrawable.setTileModeY(Shader.TileMode.REPEAT);

        return tiledDrawable;
    }

    public static BitmapDrawable getTiledDrawable(Context context,
                                                  int tileResourceID) {

        // Decodes the resource into a new bitmap and wraps it so it repeats in both directions
        // when drawn larger than the tile; the ID must name a decodable image.
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(),
                tileResourceID);
        BitmapDrawable tiledDrawable = new BitmapDrawable(tile);

        tiledDrawable.setTileModeX(Shader.TileMode.REPEAT);
        tiledDrawable.setTileModeY(Shader.TileMode.REPEAT);

        return tiledDrawable;
    }

    /**
     * Scans every installed application for an exact package name match, with flags 0 requesting
     * no extra metadata; returns false when no entry matches.
     */
    public static boolean isPackageExists(Context context, String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * delim is a regular expression, so characters like | or . need escaping. The -1 limit keeps
     * trailing empty fields, so a,,b, split on a comma gives a, empty, b, empty.
     */
    public static ArrayList<String> tokenize(String line, String delim) {
        ArrayList<String> tokens = new ArrayList<String>();

        String[] arrTokens = line.split(delim, -1);
        for (String str : arrTokens) {
            tokens.add(str);
        }

        return tokens;
    }

    public static boolean validateEmail(String email) {
        String regex = ".+@.+\\.[a-z]+";
        return Pattern.compile(regex).matcher(email).matches();
    }

    /**
     * The * allows zero digits, so an empty string counts as numeric; signs and decimal points do
     * not.
     */
    public static boolean isNumeric(String str) {
        String regex = "^([0-9]*)$";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * One or more digits, then optionally a dot with up to two digits: 10, 10. and 10.55 pass,
     * while .5, 10.555 and -1 fail.
     */
    public static boolean isCurrency(String str) {
        String regex = "^\\d{1,}(\\.\\d{0,2})?$";
        return Pattern.compile(regex).matcher(str).matches();
    }

    /**
     * Lowercase, two characters per byte, no separators: bytes 0x0A and 0xFF give 0aff. Masking
     * with 0xff stops the negative byte 0xFF (-1) from printing as ffffffff.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Spaces are removed first, so getHex output is accepted as is. Each pair becomes one char
     * with a code from 0 to 255. An odd number of hex digits makes the last substring run past the
     * end and throw, and a non-hex pair throws NumberFormatException.
     */
    public static String hexToASCII(String hex) {

        //Replace unwanted sequences
        String filtered = hex.replaceAll(" ", "");

        StringBuilder sb = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < filtered.length(); i += 2) {

            //grab the hex in pairs
            String output = filtered.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);

        }
        // Logs the decoded text at debug level on every call.
        Log.d("hexToASCII", sb.toString());

        return sb.toString();
    }

    /**
     * Uppercase pairs each followed by a space, including after the last byte: bytes 0x0A and 0xFF
     * give 0A FF with a trailing space. Values below 0x10 get a leading zero because toHexString
     * drops it.
     */
    public static String getHex(byte buf[]) {

        StringBuilder strbuf = new StringBuilder();

        int i;

        int n;

        for (i = 0; i < buf.length; i++) {
            n = buf[i] & 0xFF;
            if (n < 0x10)
                strbuf.append('0');
            strbuf.append(Integer.toHexString(n).toUpperCase());
            strbuf.append(" ");
        }
        return strbuf.toString();
    }

    /**
     * Turns signed bytes into their unsigned values 0 to 255, so byte 0xFF becomes 255 rather than
     * -1.
     */
    public static int[] bytearray2intarray(final byte[] inData) {
        int[] uoutData = new int[inData.length];
        int i = 0;
        for (byte b : inData) {
            uoutData[i++] = b & 0xFF;
        }

        return uoutData;
    }

    /**
     * Builds a six-character code from a 16-character string laid out like getCurrentTimestamp's
     * yyyyMMddHH00mmss output. It uses the last year digit, then month, day and hour as one
     * charAssign symbol each, then two symbols for the time within the hour. Characters at index
     * 10 and 11, the fixed 00, are skipped. Shorter input throws StringIndexOutOfBoundsException
     * and non-digits throw NumberFormatException.
     */
    public static String generateTRNo(String trDateTime) {
        char yearDigit = trDateTime.charAt(3);
        int monthCode = charAssign(Integer.parseInt(trDateTime.substring(4, 6)));
        char month = (char) monthCode;
        int dayCode = charAssign(Integer.parseInt(trDateTime.substring(6, 8)));
        char day = (char) dayCode;
        int hourCode = charAssign(Integer.parseInt(trDateTime.substring(8, 10)));
        char hour = (char) hourCode;
        // Combines minutes times 15 with seconds counted in five-second steps, then splits the sum
        // into two base-34 symbols. With minute 30 and second 20: 450 + 4 = 454, so high2 is 13
        // and low2 is 12, which charAssign turns into D and C.
        int minute = (Integer.parseInt(trDateTime.substring(12, 14)) * 15) + (Integer.parseInt(trDateTime.substring(14, 16)) / 5);
        int high2 = minute / 34;
        int low2 = minute % 34;

        return yearDigit + "" + month + "" + day + "" + hour + "" + (char) charAssign(high2) + "" + (char) charAssign(low2);
    }

    public static int charAssign(int num) {
        if (num >= 0 && num <= 9) {
            num = num + 0x30;
        } else {
            num = num + 0x37;
            if (num == 0x49) {
                num = 0x59;
            } else if (num == 0x4F) {
                num = 0x5A;
            }
        }
        return num;
    }

    /**
     * Removes dollar signs, commas and periods, then treats the remaining digits as cents: 12.50
     * becomes 1250 and formats as $12.50, while 1,234 becomes 1234 and formats as $12.34. The
     * divide keeps the scale of 2. Text that is empty after stripping, or that holds other
     * characters, throws NumberFormatException.
     */
    public static String formatCurrency(String inAmnt) {
        String amnt = "";
        amnt = inAmnt.replaceAll("[$,.]", "");

        BigDecimal parsed = new BigDecimal(amnt).setScale(2, BigDecimal.ROUND_FLOOR);
        BigDecimal formated = parsed.divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

        amnt = NumberFormat.getCurrencyInstance(Locale.US).format(formated);
        return amnt;
    }

    /**
     * Only input whose trimmed length is 16 is grouped 4-4-4-4, so 1234567812345678 becomes
     * 1234-5678-1234-5678; anything else is returned unchanged.
     */
    public static String getFormattedCardNo(String inCardno) {
        String cardno = inCardno;
        if (inCardno.trim().length() == 16) {
            cardno = inCardno.substring(0, 4) + "-" + inCardno.substring(4, 8) + "-"
                    + inCardno.substring(8, 12) + "-" + inCardno.substring(12, 16);
        }

        return cardno;
    }

    /**
     * Exactly 12 characters are split 6-2-4, so 123456789012 becomes 123456-78-9012; other lengths
     * come back unchanged, and null throws.
     */
    public static String getFormattedICNo(String inICNo) {
        String ic = inICNo;
        if (inICNo.length() == 12) {
            ic = inICNo.substring(0, 6) + "-" + inICNo.substring(6, 8) + "-"
                    + inICNo.substring(8, 12);
        }

        return ic;
    }

    /**
     * Counts %-separated entries; split drops trailing empty entries, so a%b% gives 2 and an empty
     * string gives 1.
     */
    public static int getPrefixCount(String prefixes) {
        String[] prefixList = prefixes.split("%");
        return prefixList.length;
    }

    /**
     * Each six-character entry becomes a masked card pattern, so 411111 gives 4111-11xx-xxxx-xxxx,
     * and entries are joined by newlines. Entries of other lengths add no text but still get their
     * newline, which can leave blank lines. The input is returned instead only when nothing was
     * appended at all, such as for a single entry of another length.
     */
    public static String getFormattedCardPrefix(String cardPrefixes) {
        String[] prefixList = cardPrefixes.split("%");

        String prefix = "";
        for (int i = 0; i < prefixList.length; i++) {
            if (prefixList[i].trim().length() == 6) {
                prefix += prefixList[i].substring(0, 4) + "-" + prefixList[i].substring(4, 6) + "xx-xxxx-xxxx";
            }

            if (prefixList.length > 1 && i != prefixList.length - 1) {
                prefix = prefix + "\n";
            }
        }

        if (prefix.length() == 0) {
            return cardPrefixes;
        }

        return prefix;
    }

    /**
     * True when the card number starts with any %-separated prefix; the loop keeps going after a
     * match without changing the result. An empty entry, from an empty prefixes string or a
     * doubled %, matches every card number.
     */
    public static boolean checkCardPrefixes(String cardNo, String prefixes) {

        boolean found = false;
        String[] prefixList = prefixes.split("%");

        for (String prefix : prefixList) {
            if (cardNo.startsWith(prefix)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Caches the profile in mUserProfile and writes eight fields under their own keys; commit
     * writes before returning. These keys are separate from the JSON entry written by
     * storeMerchantSetting, so the two stores are updated independently.
     */
    public static void storeMerchantProfile(MerchantProfile profile, Context context) {
        mUserProfile = profile;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("CCode", profile.getCCode());
        editor.putString("MID", profile.getMID());
        editor.putString("TID", profile.getTID());
        editor.putString("PKEY", profile.getPKEY());
        editor.putString("lastUpdate", profile.getLastUpdate());
        editor.putString("IMEI", profile.getIMEI());
        editor.putString("CName", profile.getCNAME());
        editor.putString("MobileNo", profile.getMobileNo());

        editor.commit();
    }

    /**
     * Rebuilds a profile from the single-field keys, using empty strings for any never stored, so
     * it never returns null.
     */
    public static MerchantProfile getMerchantProfile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        String CCode = pref.getString("CCode", "");
        String MID = pref.getString("MID", "");
        String TID = pref.getString("TID", "");
        String IMEI = pref.getString("IMEI", "");
        String PKEY = pref.getString("PKEY", "");
        String lastUpdate = pref.getString("lastUpdate", "");
        String CName = pref.getString("CName", "");
        String mobileNo = pref.getString("MobileNo", "");
        MerchantProfile user = new MerchantProfile(CCode, MID, TID, IMEI, PKEY, lastUpdate, CName, mobileNo);
        return user;
    }


    /**
     * Serialises the whole profile to JSON with the class name as key, separate from
     * storeMerchantProfile's single-field keys; renaming or moving MerchantProfile changes the
     * key, and values stored under the old name are no longer found.
     */
    public static void storeMerchantSetting(MerchantProfile profile, Context context) {
        String json = new Gson().toJson(profile);

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MerchantProfile.class.getName(), json);

        editor.commit();
    }

    /**
     * Returns null when nothing has been stored, because Gson yields null for empty input;
     * checkSummaryFunctions reads its block indicators and client type from this copy.
     */
    public static MerchantProfile getMerchantSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        String json = pref.getString(MerchantProfile.class.getName(), "");
        MerchantProfile profile = new Gson().fromJson(json, MerchantProfile.class);
        return profile;
    }

    /**
     * Defaults to false until storeTriggeredFromFirebase has written the flag.
     */
    public static boolean getTriggeredFromFirebase(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_triggered_from_firebase), false);
    }

    public static void storeTriggeredFromFirebase(boolean triggeredFromFirebase, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_triggered_from_firebase), triggeredFromFirebase);

        editor.commit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, unlike
     * the commit used by the profile methods.
     */
    public static void setFirebaseToken(String token, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);

        settings.edit()
                .putString(context.getString(R.string.pref_firebase_token), token).apply();
    }

    public static String getFirebaseToken(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);

        return settings.getString(context.getString(R.string.pref_firebase_token), "");
    }

    public static String getHuaweiToken(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);

        return settings.getString(context.getString(R.string.pref_huawei_token), "");
    }

    public static void setHuaweiToken(String token, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        settings.edit()
                .putString(context.getString(R.string.pref_huawei_token), token).apply();
    }

    // Prefers the Firebase token and falls back to the Huawei token
    public static String getFinalToken(Context context) {

        // An empty Firebase token, including one never stored, selects the Huawei token; with both
        // absent the result is an empty string. The log lines carry only labels, not token values.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);

        String firebaseToken = settings.getString(context.getString(R.string.pref_firebase_token), "");
        String huaweiToken = settings.getString(context.getString(R.string.pref_huawei_token), "");
        String token;

        if (firebaseToken.length() > 0) {
            token = firebaseToken;
            Log.e("FIREBASE", "TOKEN:");
        } else {
            token = huaweiToken;
            Log.e("HUAWEI", "TOKEN:");
        }
        return token;
    }

    public static void setIsHuawei(boolean isHuawei, Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        settings
                .edit()
                .putBoolean(context.getString(R.string.pref_is_huawei),
                        isHuawei)
                .apply();
    }

    /**
     * Unlike its static setter this is an instance method, so callers need a CommonUtil object to
     * read the flag, which defaults to false.
     */
    public boolean isHuawei(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);

        return settings.getBoolean(context.getString(R.string.pref_is_huawei), false);
    }

    /**
     * Written with commit, which blocks until the write finishes; getNewSignUp defaults to false.
     */
    public static void setNewSignUp(boolean newSignUp, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor
                .putBoolean(context.getString(R.string.pref_new),
                        newSignUp);
        editor.commit();

    }

    public static Boolean getNewSignUp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_new), false);
    }

    /**
     * Returns null when no summary has been stored, since Gson gives null for empty input; the
     * TypeToken keeps the element type, so entries come back as Summary objects.
     */
    public static ArrayList<Summary> getHomeSummary(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        String json = pref.getString(context.getString(R.string.pref_home_summary), "");
        return new Gson().fromJson(json,
                new TypeToken<ArrayList<Summary>>() {
                }.getType());
    }

    /**
     * Stores the whole list as one JSON string under the key getHomeSummary reads; a null list is
     * stored as the JSON text null, which reads back as null.
     */
    public static void setHomeSummary(ArrayList<Summary> arrayList, Context context) {

        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = settings.edit();
        String jsonObj = new Gson().toJson(arrayList);
        settingEditor.putString(context.getString(R.string.pref_home_summary), jsonObj);
        settingEditor.apply();
    }

    public static void setSummaryRemoved(boolean removed, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        settings.edit()
                .putBoolean(context.getString(R.string.pref_empty_summary), removed).commit();
    }

    public static Boolean getIsSummaryRemoved(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_empty_summary), false);
    }

    /**
     * Stored as free text; getLastUpdateSummary returns an empty string until it is set.
     */
    public static void setLastUpdateSummary(String lastUpdateSummary, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        settings.edit()
                .putString(context.getString(R.string.pref_last_update_summary), lastUpdateSummary).commit();
    }

    public static String getLastUpdateSummary(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_USER_DATA, Activity.MODE_PRIVATE);
        return settings.getString(context.getString(R.string.pref_last_update_summary), "");
    }

    /**
     * getting the width for the Qrcode
     */
    private static void getWidthAndHeight(Activity act) {

        // Runs before each encode, because TextToImageEncode reads QRcodeWidth, which starts at 0
        // and is only set here.
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Half the display width in pixels, so a 1080-pixel-wide screen gives a 540 by 540 code.
        QRcodeWidth = screenWidth / 2;
    }

    /**
     * dividing the width for the qrcode by half
     */
    public static int QRcodeWidth = 0;
    /**
     * Generating the Qr image
     */
    public static Bitmap TextToImageEncode(String value, Activity act) throws WriterException {
        // The width is refreshed from the activity, then the value is encoded as a QR code of
        // QRcodeWidth square. Inputs zxing rejects with IllegalArgumentException, such as empty
        // contents, give a null return, while WriterException still reaches the caller.
        BitMatrix bitMatrix;
        getWidthAndHeight(act);
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null);
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        // Set modules are painted with the dark text colour and the rest with white, both read
        // from app resources.
        int colorBack = act.getResources().getColor(R.color.cs_black_primary_text); //default 0xFF000000 Color.BLACK;
        int colorWhite = act.getResources().getColor(R.color.cs_white); //default 0xFFFFFFFF Color.WHITE;

        // Fills a row-major array in which index y times width plus x holds the module at column
        // x, row y.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? colorBack : colorWhite;

            }
        }

        // ARGB_8888 keeps the resource colours at full precision before setPixels copies the array
        // in.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }


    /**
     * Returns the manifest version name, or an empty string if the lookup throws.
     */
    public static String getVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Groups a transaction code under a display label. Every code getAdjustmentType produces falls
     * into one of these groups, unknown codes give an empty string, and null throws.
     */
    public static String getTransactionType(String trType) {
        String s = "";
        switch (trType) {
            case "T":
            case "D":
            case "A":
            case "C":
            case "R":
            case "V":
                s = "Cash trx";
                break;
            case "PW":
            case "PV":
            case "PR":
                s = "Point trx";
                break;
            case "VR":
                s = "Voucher trx";
                break;
            default:
                break;
        }

        return s;
    }

    /**
     * Maps an exact, case-sensitive display label to the short code that getTransactionType
     * groups; labels not listed give an empty string.
     */
    public static String getAdjustmentType(String adjustmentType) {
        String s = "";
        switch (adjustmentType) {
            case "Activation":
                s = "A";
                break;
            case "Deactivation":
                s = "D";
                break;
            case "Cash Top Up":
                s = "T";
                break;
            case "Cash Redemption":
                s = "R";
                break;
            case "Void Cash Top Up":
                s = "C";
                break;
            case "Void Cash Redemption":
                s = "V";
                break;
            case "Reward":
                s = "PW";
                break;
            case "Redemption":
                s = "PR";
                break;
            case "Voucher Redemption":
                s = "VR";
                break;
            case "Void Reward":
                s = "PV";
                break;
            default:
                break;

        }
        return s;
    }

    /**
     * Positions 0 to 6 each check one block indicator. Positions 7, 8 and 9 also need client type
     * 2 or 0, position 10 needs client type 1 or 0, and all four share the void indicator. A value
     * counts as blocked when it equals 1, ignoring case. For position 8 with void indicator 1,
     * client type 1 gives false and client type 0 gives true. Any other position gives false.
     */
    public static Boolean checkSummaryFunctions(int posi, Context context) {
        // Needs storeMerchantSetting to have run; with nothing stored the profile is null, and the
        // first getter call on any path throws.
        MerchantProfile profile = getMerchantSetting(context);

        if (posi == 0 && profile.getBlockActivationIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 1 && profile.getBlockTopupIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 2 && profile.getBlockCashRedeemIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 3 && profile.getBlockRewardIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 4 && profile.getBlockPointRedeemIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 5 && profile.getBlockVoucherIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if (posi == 6 && profile.getBlockAuthorizedCardIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if ((profile.getClientType().equalsIgnoreCase("2") || profile.getClientType().equalsIgnoreCase("0")) && posi == 7 && profile.getBlockVoidTrxIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if ((profile.getClientType().equalsIgnoreCase("2") || profile.getClientType().equalsIgnoreCase("0")) && posi == 8 && profile.getBlockVoidTrxIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if ((profile.getClientType().equalsIgnoreCase("2") || profile.getClientType().equalsIgnoreCase("0")) && posi == 9 && profile.getBlockVoidTrxIndicator().equalsIgnoreCase("1")) {
            return true;
        } else if ((profile.getClientType().equalsIgnoreCase("1") || profile.getClientType().equalsIgnoreCase("0")) && posi == 10 && profile.getBlockVoidTrxIndicator().equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }
}
