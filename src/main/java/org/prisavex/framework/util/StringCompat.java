/*
 * Static text helpers with no shared state: masking of log text, URLs and digits, joining and
 * splitting, lenient number parsing with defaults, pattern checks for 11-digit mobile numbers,
 * stack-trace capture, date parsing and line wrapping. Many methods return null or empty input
 * unchanged before doing any work. The split helpers work together: toArray2 asks isTwoRegex
 * whether any listed pattern contains the separator and, if so, protects doubled separators before
 * splitting. audioInfo is the one helper that reaches an Android system service, through the
 * application context held by CoreKit.
 */
package org.prisavex.framework.util;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.ralberen.CoreKit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCompat {

    /**
     * Masks every match of replace, read as a regular expression, with three asterisks; null or
     * empty text comes back as given.
     */
    public static String formatLog(String text,String replace){
        if (!TextUtils.isEmpty(text)){
            return text.replaceAll(replace, "***");
        }
        return text;
    }

    /**
     * Masks the scheme and domain marks for log output: the scheme literal becomes eight asterisks
     * and each .com match four, and text without an http prefix also has www masked. replaceAll
     * reads each of these arguments as a regular expression.
     */
    public static String formatLog(String text){
        if (!TextUtils.isEmpty(text)){
            if (text.startsWith("https")){
                return text.replaceAll("https://", "********").replaceAll(".com", "****");
            }else if (text.startsWith("http")){
                return text.replaceAll("http://", "********").replaceAll(".com", "****");
            } else {
                return text.replaceAll("http://", "********").replaceAll(".com", "****").replaceAll("www","***");
            }
        }
        return text;
    }

    /**
     * Keeps the first two characters and, for text longer than four, the last two, hiding the
     * rest. Five to 33 characters get one asterisk per hidden character, so "abcdef" gives
     * "ab**ef". Longer text shows a label instead: 40 characters give last = 36, which is over the
     * limit of 29, so the result is the first two characters, "**{size=32}**", then the last two.
     * Lengths three and four give the first two characters plus four asterisks.
     */
    public static String encryptionText(String value){
        if (TextUtils.isEmpty(value)){
            return value;
        }
        int size = value.length();
        StringBuilder builder = new StringBuilder();
        builder.append(value.substring(0,2));
        if (size > 4){
            final int limit = 29;
            int last = size - 4;
            if (last > limit){
                builder.append("**{size=")
                        .append(last - 4).append("}**");
            } else {
                for (int i = 0; i < last; i++) {
                    builder.append("*");
                }
            }
            builder.append(value.substring(size-2));
        } else {
            builder.append("****");
        }
        return builder.toString();
    }

    /**
     * Swaps the last four characters for four asterisks, so "12345678901" becomes "1234567****".
     */
    public static String encryptionMobile(String text){
        if (TextUtils.isEmpty(text)){
            return text;
        }
        return text.substring(0,text.length()-4)+"****";
    }

    /**
     * Builds size groups of three asterisks followed by the last end characters of text, so
     * "abcdef" with 2 and 3 gives "******def". An end below zero, or one not shorter than the
     * text, gives an empty string. A size of zero or less gives no stars.
     */
    public static String starsEndString(String text,int size,int end){
        if (TextUtils.isEmpty(text)){
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int s = (text.length());
        if (end < 0 || end >= s){
            return buffer.toString();
        }
        for (int i = 0; i < size; i++) {
            buffer.append("***");
        }
        return buffer.append(text.substring(s-end)).toString();
    }

    /**
     * Takes as many asterisks from the literal as the span from begin to end (exclusive) has
     * characters. String.replace swaps every occurrence of that substring, not only the one at
     * begin, so "abcab" with 0 and 2 gives "**c**". A negative begin, or an end at or past the
     * text length, returns the text untouched.
     */
    public static String starsString(String text,int begin,int end){
        if (TextUtils.isEmpty(text)){
            return text;
        }
        int length = (text.length());
        if (begin < 0 || end >= length){
            return text;
        }
        return text.replace(text.substring(begin,end),"******************************************************".substring(begin,end));
    }

    private static final String SPACE = " ";

    /**
     * Appends sc unless the text already ends with the platform File.separator, so "dir" with "/"
     * gives "dir/". Null or empty text or sc returns the text as given.
     */
    public static String separator(String text,String sc){
        if (TextUtils.isEmpty(text)){
            return text;
        }
        if (TextUtils.isEmpty(sc)){
            return text;
        }

        StringBuffer result = new StringBuffer();

        if (text.endsWith(File.separator)){
            result.append(text);
        } else {
            result.append(text).append(sc);
        }
        return result.toString();
    }


    /**
     * When every argument is a String the compiler picks this overload over the Object... one.
     * StringBuffer appends a null element here as the text "null".
     */
    public static String string(String... str){
        StringBuffer result = new StringBuffer();
        if (str == null)
            return result.toString();
        for (String s : str) {
            result.append(s);
        }
        return result.toString();
    }

    /**
     * Joins each element's toString() with no delimiter; a null list gives an empty string.
     */
    public static String string(List list){
        StringBuffer result = new StringBuffer();
        if (list== null) {
            return result.toString();
        }
        for (Object o:list) {
            result.append(o.toString());
        }
        return result.toString();
    }

    /**
     * Reports the stream's current and maximum volume as "action->volume/max", for example
     * "play->5/15".
     */
    public static String audioInfo(String action,int streamType){
        StringBuffer result = new StringBuffer();
        Context context = CoreKit.getContext();
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = mAudioManager.getStreamVolume(streamType);
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(streamType);
        result.append(action).append("->").append(volume).append("/").append(streamMaxVolume);
        return result.toString();
    }

    /**
     * Null elements are skipped, so string("a", null, 1) gives "a1"; the int argument is what
     * selects this overload.
     */
    public static String string(Object... str){
        StringBuffer result = new StringBuffer();
        if (str == null)
            return result.toString();
        for (Object s : str) {
            if (s != null)
                result.append(s.toString());
        }
        return result.toString();
    }

    /**
     * URLEncoder turns spaces into '+' and a literal '+' into "%2B", so the later replace only
     * rewrites spaces: "a b+c" gives "a%20b%2Bc". On any exception, including a null str, the
     * input is returned as it was.
     */
    public static final String encode(String str){
        try {
            str = URLEncoder.encode(str, "UTF-8");
            str = str.replaceAll("\\+","%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Any text starting with "http" counts, which includes "https"; null or empty text gives
     * false.
     */
    public static final boolean isHttp(String str) {
        if (TextUtils.isEmpty(str)) {
            return Boolean.FALSE;
        }
        if (str.startsWith("http")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * '%' is escaped first so the '%' signs added by the later steps are not escaped again: "a b%"
     * gives "a%20b%25". Other characters are left as they are.
     */
    public static final String formatUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("%")) {
                url = url.replace("%","%25");
            }
            if (url.contains("+")) {
                url = url.replace("+","%2B");
            }
            if (url.contains(" ")) {
                url = url.replace(" ","%20");
            }
        }

        return url;
    }

    /**
     * Null or empty str yields value; anything else yields str. sum passes "" so that a null first
     * argument becomes an empty string.
     */
    public static final String value(String str, String value){
        if (TextUtils.isEmpty(str))
            return value;
        else
            return str;
    }

    /**
     * Adds two decimal integers and returns the total as text, so "3" and "4" give "7". If either
     * argument is empty or fails to parse, the result is str1 unchanged ("" when str1 is null).
     * int addition wraps on overflow.
     */
    public static final String sum(String str1, String str2){
        String result = "";
        result = value(str1,"");
        if (TextUtils.isEmpty(str1))
            return result;
        if (TextUtils.isEmpty(str2))
            return result;
        try {
            int s1 = Integer.parseInt(str1);
            int s2 = Integer.parseInt(str2);
            result = String.valueOf(s1+s2);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Follows the same rules over four values: any empty or unparsable argument leaves str1, so
     * "1", "2", "x", "4" give "1".
     */
    public static final String sum(String str1, String str2,String str3, String str4){
        String result = "";
        result = value(str1,"");
        if (TextUtils.isEmpty(str1))
            return result;
        if (TextUtils.isEmpty(str2))
            return result;
        if (TextUtils.isEmpty(str3))
            return result;
        if (TextUtils.isEmpty(str4))
            return result;
        try {
            int s1 = Integer.parseInt(str1);
            int s2 = Integer.parseInt(str2);
            int s3 = Integer.parseInt(str3);
            int s4 = Integer.parseInt(str4);
            result = String.valueOf(s1+s2+s3+s4);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 按正则 -?[0-9]+(\.[0-9]+)? 匹配是否为数字
     * @param str 传入的字符串
     * @return 匹配返回true,否则返回false
     */
    public static boolean isNumeric(String str){
        // Digits with an optional '.' and fractional digits; str must not be null.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    public static boolean isChinaPhoneLegal(String str)  {
        // Whole-string match: one of the listed three-digit prefixes followed by exactly eight
        // digits, so a match is always 11 characters long.
        String regExp = "^((13[0-9])|(15[^4])|(18[0,1,2,3,4,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * 正则表达式匹配11位手机号，依次尝试三组号段规则
     */
    public static boolean matchPhoneNumber(String phone) {
        // The length test runs first, so strings that are not 11 characters skip the regex work.
        // The three prefix groups are then tried in turn and any match gives true, so their order
        // affects only how many patterns run.
        if (phone.length() != 11) {
            return false;
        } else {
            String str = "^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[012789]{1})|([8]{1}[2378]{1})|([4]{1}[7]{1}))[0-9]{8}$";
            String str2 = "^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[56]{1})|([8]{1}[56]{1}))[0-9]{8}$";
            String str3 = "^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[09]{1}))[0-9]{8}$";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(phone);
            boolean isMatch = m.matches();
            if (!isMatch) {
                p = Pattern.compile(str2);
                m = p.matcher(phone);
                isMatch = m.matches();
                if (!isMatch) {
                    p = Pattern.compile(str3);
                    m = p.matcher(phone);
                    isMatch = m.matches();
                }
            }
            return isMatch;
        }
    }


    /**
     * Captures the full printed stack trace as text. Any exception while printing, including a
     * null t, yields "Error".
     */
    public static final String exceptionString(Throwable t) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e) {
        }
        return "Error";
    }

    public static final String exceptionString(String message,Throwable t) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The message and a newline are written straight into sw before the trace, so they
            // head the output.
            if (!TextUtils.isEmpty(message)) {
              sw.write(message);
              sw.write("\n");
            }
            t.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e) {
        }
        return "Error";
    }

    /**
     * Only the exact string "1" counts as true; "true", " 1" and null all give false.
     */
    public static final boolean isTrue(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String s1 = "1";
        if (s.equals(s1)) {
            return true;
        }
        return false;
    }

    /**
     * Null, empty, malformed or out-of-int-range text returns value, so toInt("12a", 0) gives 0.
     */
    public static final int toInt(String s,int value) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Any parse failure, including null, returns value.
     */
    public static final float toFloat(String s,float value) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return value;
        }
    }

    public static final int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static final String formatVerificationCode(String str) {
        String regExp = "[^0-9]"; // 非数字字符正则表达式
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        // Keeps only ASCII digits, so "a1 2-3" gives "123"; trim has nothing left to remove.
        return m.replaceAll("").trim().toString();//删除所有非数字字符

    }

    /**
     * Inserts a newline after every twelfth character, including after the last one when the
     * length is a multiple of 12, so 24 characters end with two newlines, one of them at the end.
     */
    public static final String formatLines(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        int i = 0;
        int j = 12;
        for (int k = 0; k < chars.length; k++) {
            char c = chars[k];
            sb.append(c);
            i++;
            if (i >= j) {
                sb.append('\n');
                i = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Same wrapping with a chosen width; a count of zero or less puts a newline after every
     * character, because i >= j holds after each one.
     */
    public static final String formatLines(String s,int count) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        int i = 0;
        int j = count;
        for (int k = 0; k < chars.length; k++) {
            char c = chars[k];
            sb.append(c);
            i++;
            if (i >= j) {
                sb.append('\n');
                i = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Parses year and month in the format's 年/月 pattern, giving midnight on the first of that
     * month in the default time zone. Empty input or a parse failure gives the current time, so
     * callers cannot tell a failure from "now". Text after the matched part is ignored by parse.
     */
    public static Date dateToStamp(String s) {
        if (TextUtils.isEmpty(s)) {
            return new Date();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
           //如果失败就返回当前的时间
            date = Calendar.getInstance().getTime();
        }
        return date;
    }

    /**
     * The caller supplies and owns the formatter. SimpleDateFormat keeps parse state, so one
     * instance should not be shared across threads at the same time.
     */
    public static Date dateToStampHour(String s,SimpleDateFormat simpleDateFormat) {
        if (TextUtils.isEmpty(s)) {
            return new Date();
        }
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            //如果失败就返回当前的时间
            date = Calendar.getInstance().getTime();
        }
        return date;
    }

    public static final String[] toArray(String s,String regex) {
        // String.split treats regex as a pattern and drops trailing empty pieces: "a,b,," with ","
        // gives ["a", "b"].
        String[] split = s.split(regex);//切割string字符串
        return split;

    }

    /**
     * 支持两个相同的正则切割字符串
     */
    public static final String[] toArray2(List<String> preg,String s,String reg) {
        // This plain split stands as the result unless the doubled-separator path below completes.
        String[] split = s.split(reg);//切割string字符串
        try {
            // When a listed pattern contains reg, each doubled reg is first marked as "{}" plus
            // reg, so the split leaves "{}" in the piece and the loop turns it back into reg. For
            // "a,,b" and ",", the text becomes "a{},b", splits into "a{}" and "b", and ends as
            // "a," and "b". replace is literal while split reads reg as a regex.
            if (isTwoRegex(preg,reg)) {
                String replace = s.replace(string(reg,reg), string("{}",reg));
                split = replace.split(reg);
                for (int i = 0; i < split.length; i++) {
                    split[i] = split[i].replace("{}",reg);
                }
            }
        } catch (Exception e) {

        }
        return split;

    }

    /**
     * Plain substring search, not a regex match; a null list, or no entry containing reg, gives
     * false.
     */
    public static boolean isTwoRegex(List<String> preg,String reg) {
        if (preg!=null){
            for (String s:preg) {
                int isSSM = s.indexOf(reg);
                if (isSSM > -1)
                    return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Turns each &nbsp; into a space and each exact lowercase <br> into a newline.
     */
    public static String formatHtml(String htmlCode){
        if (!TextUtils.isEmpty(htmlCode)){
            return htmlCode.replaceAll("&nbsp;", " ")
                    .replaceAll("<br>","\n");
        }
        return htmlCode;
    }

    /**
     * Same as formatHtml except that <br> is dropped rather than turned into a newline.
     */
    public static String formatVoiceText(String htmlCode){
        if (!TextUtils.isEmpty(htmlCode)){
            return htmlCode.replaceAll("&nbsp;", " ")
                    .replaceAll("<br>","");
        }
        return htmlCode;
    }

}
