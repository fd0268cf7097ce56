/*
 * Static helpers with no shared state. They join strings and numbers into new or caller-supplied
 * StringBuilders and strings, and write warnings to the Android log. They also walk the
 * prayer-time models with Kotlin null checks that throw NullPointerException on a missing link,
 * put formatted text or colors into RemoteViews, and do small linear arithmetic. Helpers that take
 * a StringBuilder append to it and keep its earlier contents; the others start from an empty
 * builder.
 */
package app.util.text;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;


import tr.gov.elbedor.namazvaktim.NVApp;
import tr.gov.elbedor.namazvaktim.futures.settings.ui.activities.SettingsActivity;
import tr.gov.elbedor.namazvaktim.models.MyLocation;
import tr.gov.elbedor.namazvaktim.models.PrayerTime;
import tr.gov.elbedor.namazvaktim.models.ResultLocation;
import tr.gov.elbedor.namazvaktim.models.ResultLocationDailyPrayerTime;
import tr.gov.elbedor.namazvaktim.models.responses.ResultLocationResponse;

public class StringFormatUtils {
    public static StringBuilder builderWithLong(String text1, long number, String text2) {
        // Returns the builder itself, not a String, so callers can keep appending; a null text is
        // appended as "null".
        return new StringBuilder().append(text1).append(number).append(text2);
    }

    public static StringBuilder builderOfTwo(String text1, String text2) {
        return new StringBuilder().append(text1).append(text2);
    }

    public static StringBuilder builderOfThree(String text1, String text2, String text3) {
        return new StringBuilder().append(text1).append(text2).append(text3);
    }

    public static DateTime fajrTimeOf(ResultLocationDailyPrayerTime resultLocationDailyPrayerTime) {
        // Each link, the day's record and then its fajr time, must be non-null, or checkNotNull
        // throws NullPointerException before the next step runs.
        PrayerTime currentDayPrayerTime = resultLocationDailyPrayerTime.getCurrentDayPrayerTime();
        Intrinsics.checkNotNull(currentDayPrayerTime);
        DateTime fajrTime = currentDayPrayerTime.getFajrTime();
        Intrinsics.checkNotNull(fajrTime);
        return fajrTime;
    }

    public static void logWarningWithTag(int capacity, String text1, String text2, String tag) {
        // capacity is the builder's initial size and is not part of the text; a negative capacity throws
        // NegativeArraySizeException.
        Log.w(tag, new StringBuilder(capacity).append(text1).append(text2).toString());
    }

    public static void logWarningWithTagTwo(int capacity, String text1, String text2, String text3, String tag) {
        // As above, capacity is only the initial size.
        Log.w(tag, new StringBuilder(capacity).append(text1).append(text2).append(text3).toString());
    }

    /**
     * Each int follows its key (value1 goes with key1); a repeated key keeps the later value, e.g. key1
     * equal to key4 leaves value4.
     */
    public static void putIntEntries(int value1, HashMap map, String key1, int value2, String key2, int value3, String key3, int value4, String key4) {
        map.put(key1, Integer.valueOf(value1));
        map.put(key2, Integer.valueOf(value2));
        map.put(key3, Integer.valueOf(value3));
        map.put(key4, Integer.valueOf(value4));
    }

    public static void logConcatInt(String text, int number, String tag) {
        // With a null text the message starts "null", e.g. null + 5 gives "null5".
        Log.w(tag, text + number);
    }

    public static void logConcat(String text1, String text2, String tag) {
        // Logged at warning level under tag; a null text1 or text2 shows up as "null" in the
        // message.
        Log.w(tag, text1 + text2);
    }

    public static void applyTextColor(Context context, int colorRes, RemoteViews remoteViews, int viewId) {
        // The resource id is resolved through the context into a color int before it reaches the
        // RemoteViews; an unknown id throws Resources.NotFoundException.
        remoteViews.setTextColor(viewId, ContextCompat.getColor(context, colorRes));
    }

    public static void applyTimeZoneText(ResultLocation resultLocation, DateTime dateTime, DateTimeFormatter formatter, RemoteViews remoteViews, int viewId) {
        Intrinsics.checkNotNull(resultLocation);
        MyLocation location = resultLocation.getLocation();
        Intrinsics.checkNotNull(location);
        // The instant is moved into the location's zone before formatting, so 12:00 UTC with zone
        // id "+03:00" prints as 15:00; an unknown zone id throws IllegalArgumentException, and a
        // null id falls back to the default zone.
        remoteViews.setTextViewText(viewId, formatter.print(dateTime.withZone(DateTimeZone.forID(location.getTimeZone()))));
    }

    public static Object getPrayerTimeAt(ResultLocationResponse resultLocationResponse, int index) {
        ResultLocation resultLocation = resultLocationResponse.getResultLocation();
        Intrinsics.checkNotNull(resultLocation);
        List<PrayerTime> prayerTimes = resultLocation.getPrayerTimes();
        Intrinsics.checkNotNull(prayerTimes);
        // An index outside the list throws IndexOutOfBoundsException; the element is a PrayerTime
        // but is returned typed as Object.
        return prayerTimes.get(index);
    }

    public static String formatIntStringInts(int capacity, String text1, int number1, String text2, int number2) {
        // capacity is the initial size; only text1, number1, text2 and number2 end up in the result.
        return new StringBuilder(capacity).append(text1).append(number1).append(text2).append(number2).toString();
    }

    public static String formatIntTwo(int capacity, String text1, String text2) {
        return new StringBuilder(capacity).append(text1).append(text2).toString();
    }

    public static String formatIntThree(int capacity, String text1, String text2, String text3) {
        return new StringBuilder(capacity).append(text1).append(text2).append(text3).toString();
    }

    public static float lerpFloat(float value, float origin, float factor, float offset) {
        // Maps value relative to origin: value 5, origin 2, factor 3 and offset 1 give (5 - 2) * 3
        // + 1 = 10.
        return (value - origin) * factor + offset;
    }

    public static int scaleInt(int value, int multiplier, int divisor, int offset) {
        // Integer division truncates before the offset: (7 * 3) / 4 + 1 = 5 + 1 = 6; divisor = 0 throws
        // ArithmeticException, and value * multiplier can overflow.
        return (value * multiplier) / divisor + offset;
    }

    public static String describeClass(Class cls, StringBuilder sb, String text1, String text2) {
        // Appends to the caller's builder, keeping what it already holds; the simple name appears
        // twice, so String with " of " and "." adds "String of String."; an anonymous class has an
        // empty simple name.
        sb.append(cls.getSimpleName());
        sb.append(text1);
        sb.append(cls.getSimpleName());
        sb.append(text2);
        return sb.toString();
    }

    public static String concatStringInt(String text, int number) {
        return text + number;
    }

    public static String concatMixedThree(String text1, int number, String text2) {
        return text1 + number + text2;
    }

    public static String concatMixedFour(String text1, int number1, String text2, int number2) {
        // Because the expression starts with a String, the ints are appended, not added: "x", 1,
        // "y", 2 gives "x1y2"; the same holds for the other concat helpers.
        return text1 + number1 + text2 + number2;
    }

    public static String concatMixedFive(String text1, int number1, String text2, int number2, String text3) {
        return text1 + number1 + text2 + number2 + text3;
    }

    public static String concatLong(String text, long number) {
        // A long is written in full decimal, e.g. "id=" with 9000000000 gives "id=9000000000".
        return text + number;
    }

    public static String concatLongString(String text1, long number, String text2) {
        return text1 + number + text2;
    }

    public static String concatUri(String text, Uri uri) {
        // The Uri contributes its toString text; a null uri gives "null".
        return text + uri;
    }

    public static String concatFragment(String text1, Fragment fragment, String text2) {
        // The fragment contributes its toString text, and a null fragment gives "null".
        return text1 + fragment + text2;
    }

    public static int lengthPlusInt(String text, int number) {
        // String.valueOf(null) is "null", so a null text counts as 4 characters.
        return String.valueOf(text).length() + number;
    }

    public static String joinTwo(String text1, String text2) {
        return text1 + text2;
    }

    public static String joinThree(String text1, String text2, String text3) {
        return text1 + text2 + text3;
    }

    public static String concatType(String text, Type type) {
        // The type contributes its toString text, so a Class prints with its "class " or
        // "interface " prefix.
        return text + type;
    }

    public static String appendIntAndString(StringBuilder sb, int number, String text) {
        // Appends onto the passed builder and returns its whole contents: a builder holding "n="
        // with 3 and ";" gives "n=3;", and the builder keeps that text afterwards.
        sb.append(number);
        sb.append(text);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String text1, String text2) {
        sb.append(text1);
        sb.append(text2);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String text) {
        // getPositionDescription supplies the parser's own description of where it is in the
        // input, ahead of text.
        sb.append(parser.getPositionDescription());
        sb.append(text);
        return sb.toString();
    }

    public static String formatChecked(Object[] args, int count, String pattern, String expression) {
        // Arrays.copyOf trims args to count or pads with nulls; too few arguments for the pattern
        // throw MissingFormatArgumentException.
        String result = String.format(pattern, Arrays.copyOf(args, count));
        // expression only labels the NullPointerException that the check throws on a null result.
        Intrinsics.checkNotNullExpressionValue(result, expression);
        return result;
    }

    public static String formatCheckedLocale(Object[] args, int count, Locale locale, String pattern, String expression) {
        // The locale decides the separators, e.g. "%.1f" with 1.5 gives "1,5" under Locale.GERMANY
        // and "1.5" under Locale.US; args is trimmed or padded to count as in formatChecked.
        String result = String.format(locale, pattern, Arrays.copyOf(args, count));
        Intrinsics.checkNotNullExpressionValue(result, expression);
        return result;
    }

    public static StringBuilder builderOfFour(int capacity, String text1, String text2, String text3, String text4) {
        // capacity is the initial size, not appended text.
        return new StringBuilder(capacity).append(text1).append(text2).append(text3).append(text4);
    }

    public static StringBuilder builderOf(String text) {
        // A fresh builder each call, returned unfinished so the caller can keep appending.
        return new StringBuilder().append(text);
    }

    public static StringBuilder builderWithInt(String text1, int number, String text2) {
        return new StringBuilder().append(text1).append(number).append(text2);
    }

    public static StringBuilder builderWithInts(String text1, int number1, String text2, int number2, String text3) {
        // Ints are written in decimal between the texts, so "a", 1, "b", 22, "c" gives a builder
        // holding "a1b22c".
        return new StringBuilder().append(text1).append(number1).append(text2).append(number2).append(text3);
    }
}
