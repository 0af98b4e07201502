/*
 * Provides random lowercase alphanumeric strings, date formatting and a reversible character
 * substitution. The static block fills three lookup tables when the class loads, and mapChars
 * reads them to replace letters and digits.
 */
package sia.filetransfer.sharefile.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public final class StringUtils {

    private static char[] lowerMap = new char[26];
    private static char[] digitMap = new char[10];
    /**
     * One shared Random serves every call to randomAlphanumeric.
     */
    static Random random = new Random();
    static String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static char[] upperMap = new char[26];
    
    // Reversed alphabets and digits: index 0 maps to 'z', 'Z' and '9'.
    static {
        char c = 'z';
        char c2 = '\u005a';
        for (int i = 0; i < 26; i++) {
            StringUtils.lowerMap[i] = c;
            StringUtils.upperMap[i] = c2;
            c--;
            c2--;
        }
        char c3 = '\u0039';
        for (int i = 0; i < 10; i++) {
            StringUtils.digitMap[i] = c3;
            c3--;
        }
    }

    /**
     * Each character is drawn uniformly from the 36 entries of alphabet, so the result holds only
     * digits and lowercase letters; length 0 gives an empty string and a negative length makes the
     * StringBuilder constructor throw.
     */
    public static String randomAlphanumeric(int length) {
        StringBuilder builder = new StringBuilder(length);
        for( int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    public static String formatDate(long timeMillis, String format) {
        // A new formatter is built per call with the default locale and time zone; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        return sdf.format(cal.getTime());
    }

    // Mirrors each letter and digit and swaps the case of letters; other characters stay.
    public static String mapChars(String s) {
        int len  = s.length();
        char[] chars = new char[len];
        for(int idx = 0; idx < len; idx++) {
            char ch = s.charAt(idx);
            if((ch >= 'a') && (ch <= 'z')){
                // E.g. 'a' becomes upperMap[0] = 'Z', 'B' becomes lowerMap[1] = 'y' and '2'
                // becomes digitMap[2] = '7'; applying mapChars twice gives back the input.
                chars[idx] = upperMap[ch - 'a'];
            } else if((ch >= 'A') && (ch <= 'Z')){
                chars[idx] = lowerMap[ch - 'A'];
            } else if((ch >= '0') && (ch <= '9')){
                chars[idx] = digitMap[ch - '0'];
            } else {
                chars[idx] = ch;
            }
        }
        return new String(chars);
    }
}
