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
    public static StringBuilder builderWithLong(String str, long j, String str2) {
        return new StringBuilder().append(str).append(j).append(str2);
    }

    public static StringBuilder builderOfTwo(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder builderOfThree(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    public static DateTime fajrTimeOf(ResultLocationDailyPrayerTime resultLocationDailyPrayerTime) {
        PrayerTime currentDayPrayerTime = resultLocationDailyPrayerTime.getCurrentDayPrayerTime();
        Intrinsics.checkNotNull(currentDayPrayerTime);
        DateTime fajrTime = currentDayPrayerTime.getFajrTime();
        Intrinsics.checkNotNull(fajrTime);
        return fajrTime;
    }

    public static void logWarningWithTag(int i, String str, String str2, String str3) {
        // i sets the builder's initial capacity and is not part of the text; a negative i throws
        // NegativeArraySizeException.
        Log.w(str3, new StringBuilder(i).append(str).append(str2).toString());
    }

    public static void logWarningWithTagTwo(int i, String str, String str2, String str3, String str4) {
        // As above, i is only the initial capacity.
        Log.w(str4, new StringBuilder(i).append(str).append(str2).append(str3).toString());
    }

    /**
     * Each int follows its key (i goes with str); a repeated key keeps the later value, e.g. str
     * equal to str4 leaves i4.
     */
    public static void putIntEntries(int i, HashMap hashMap, String str, int i2, String str2, int i3, String str3, int i4, String str4) {
        hashMap.put(str, Integer.valueOf(i));
        hashMap.put(str2, Integer.valueOf(i2));
        hashMap.put(str3, Integer.valueOf(i3));
        hashMap.put(str4, Integer.valueOf(i4));
    }

    public static void logConcatInt(String str, int i, String str2) {
        // With a null str the message starts "null", e.g. null + 5 gives "null5".
        Log.w(str2, str + i);
    }

    public static void logConcat(String str, String str2, String str3) {
        Log.w(str3, str + str2);
    }

    public static void applyTextColor(Context context, int i, RemoteViews remoteViews, int i2) {
        remoteViews.setTextColor(i2, ContextCompat.getColor(context, i));
    }

    public static void applyTimeZoneText(ResultLocation resultLocation, DateTime dateTime, DateTimeFormatter formatter, RemoteViews remoteViews, int i) {
        Intrinsics.checkNotNull(resultLocation);
        MyLocation location = resultLocation.getLocation();
        Intrinsics.checkNotNull(location);
        // The zone comes from the location, so the shown time follows the location, not the
        // device.
        remoteViews.setTextViewText(i, formatter.print(dateTime.withZone(DateTimeZone.forID(location.getTimeZone()))));
    }

    public static Object getPrayerTimeAt(ResultLocationResponse resultLocationResponse, int i) {
        ResultLocation resultLocation = resultLocationResponse.getResultLocation();
        Intrinsics.checkNotNull(resultLocation);
        List<PrayerTime> prayerTimes = resultLocation.getPrayerTimes();
        Intrinsics.checkNotNull(prayerTimes);
        // An index outside 0..size-1 throws IndexOutOfBoundsException.
        return prayerTimes.get(i);
    }

    public static String formatIntStringInts(int i, String str, int i2, String str2, int i3) {
        // i is the initial capacity; only str, i2, str2 and i3 end up in the result.
        return new StringBuilder(i).append(str).append(i2).append(str2).append(i3).toString();
    }

    public static String formatIntTwo(int i, String str, String str2) {
        return new StringBuilder(i).append(str).append(str2).toString();
    }

    public static String formatIntThree(int i, String str, String str2, String str3) {
        return new StringBuilder(i).append(str).append(str2).append(str3).toString();
    }

    public static float lerpFloat(float f, float f2, float f3, float f4) {
        // Example: (5 - 2) * 0.5 + 1 = 2.5.
        return (f - f2) * f3 + f4;
    }

    public static int scaleInt(int i, int i2, int i3, int i4) {
        // Integer division truncates before the offset: (7 * 3) / 4 + 1 = 5 + 1 = 6; i3 = 0 throws
        // ArithmeticException, and i * i2 can overflow.
        return (i * i2) / i3 + i4;
    }

    /**
     * The simple name appears twice, e.g. Foo with " from " and "." gives "Foo from Foo.".
     */
    public static String describeClass(Class cls, StringBuilder sb, String str, String str2) {
        sb.append(cls.getSimpleName());
        sb.append(str);
        sb.append(cls.getSimpleName());
        sb.append(str2);
        return sb.toString();
    }

    public static String concatStringInt(String str, int i) {
        return str + i;
    }

    public static String concatMixedThree(String str, int i, String str2) {
        // Evaluation starts from a String, so ints are appended as text, never summed: "a" + 1 +
        // "b" gives "a1b".
        return str + i + str2;
    }

    public static String concatMixedFour(String str, int i, String str2, int i2) {
        return str + i + str2 + i2;
    }

    public static String concatMixedFive(String str, int i, String str2, int i2, String str3) {
        return str + i + str2 + i2 + str3;
    }

    public static String concatLong(String str, long j) {
        return str + j;
    }

    public static String concatLongString(String str, long j, String str2) {
        return str + j + str2;
    }

    public static String concatUri(String str, Uri uri) {
        return str + uri;
    }

    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static int lengthPlusInt(String str, int i) {
        // String.valueOf(null) is "null", so a null str counts as 4 characters.
        return String.valueOf(str).length() + i;
    }

    public static String joinTwo(String str, String str2) {
        return str + str2;
    }

    public static String joinThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String concatType(String str, Type type) {
        return str + type;
    }

    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwo(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    public static String formatChecked(Object[] args, int i, String str, String str2) {
        // Arrays.copyOf trims args to i or pads with nulls; too few arguments for the pattern
        // throw MissingFormatArgumentException.
        String format = String.format(str, Arrays.copyOf(args, i));
        Intrinsics.checkNotNullExpressionValue(format, str2);
        return format;
    }

    public static String formatCheckedLocale(Object[] args, int i, Locale locale, String str, String str2) {
        // Same as formatChecked, but digits and separators follow the given locale.
        String format = String.format(locale, str, Arrays.copyOf(args, i));
        Intrinsics.checkNotNullExpressionValue(format, str2);
        return format;
    }

    public static StringBuilder builderOfFour(int i, String str, String str2, String str3, String str4) {
        // i is the initial capacity, not appended text.
        return new StringBuilder(i).append(str).append(str2).append(str3).append(str4);
    }

    public static StringBuilder builderOf(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder builderWithInt(String str, int i, String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static StringBuilder builderWithInts(String str, int i, String str2, int i2, String str3) {
        return new StringBuilder().append(str).append(i).append(str2).append(i2).append(str3);
    }
}
