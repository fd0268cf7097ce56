// Stands for the prayer-time calculation of the app's server: one day's times computed from
// latitude, longitude and date with the usual solar formulas (declination, equation of time),
// Fajr/Isha by twilight angles, Asr by shadow factor 1, and the qibla time (sun in the qibla's
// direction). Times are hours in UT on the given date; high latitudes use the angle-based rule.
package server;

import java.time.LocalDate;

final class PrayerTimes {

    static final double FAJR_ANGLE = 18, ISHA_ANGLE = 17, RISE_SET_ANGLE = 0.833, ASR_FACTOR = 1;
    static final double KAABA_LAT = 21.4225, KAABA_LON = 39.8262;

    /** imsak(fajr), sunrise, dhuhr, asr, sunset(maghrib), isha, qibla time: UT hours of date. */
    final double fajr, sunrise, dhuhr, asr, sunset, isha, qibla;

    private final double jd0, lat, lon;

    PrayerTimes(LocalDate date, double lat, double lon) {
        this.jd0 = date.toEpochDay() + 2440587.5;
        this.lat = lat;
        this.lon = lon;
        // Guesses in local solar hours, refined twice with the sun's position at each time
        double[] t = {5, 6, 12, 13, 18, 18};
        for (int i = 0; i < 6; i++) t[i] -= lon / 15;
        for (int k = 0; k < 2; k++) {
            t = new double[] {
                angleTime(FAJR_ANGLE, t[0], true),
                angleTime(RISE_SET_ANGLE, t[1], true),
                noon(t[2]),
                asrTime(t[3]),
                angleTime(RISE_SET_ANGLE, t[4], false),
                angleTime(ISHA_ANGLE, t[5], false)
            };
        }
        if (Double.isNaN(t[1]) || Double.isNaN(t[4])) { // polar day or night
            t[1] = t[2] - 6;
            t[4] = t[2] + 6;
        }
        double night = 24 - (t[4] - t[1]);
        double fajrPortion = FAJR_ANGLE / 60 * night, ishaPortion = ISHA_ANGLE / 60 * night;
        if (Double.isNaN(t[0]) || t[1] - t[0] > fajrPortion) t[0] = t[1] - fajrPortion;
        if (Double.isNaN(t[5]) || t[5] - t[4] > ishaPortion) t[5] = t[4] + ishaPortion;
        if (Double.isNaN(t[3])) t[3] = (t[2] + t[4]) / 2;
        fajr = t[0]; sunrise = t[1]; dhuhr = t[2]; asr = t[3]; sunset = t[4]; isha = t[5];
        qibla = qiblaTime();
    }

    /** Declination (degrees) and equation of time (hours) at UT hour t. */
    private double[] sun(double t) {
        double d = jd0 + t / 24 - 2451545.0;
        double g = 357.529 + 0.98560028 * d;
        double q = 280.459 + 0.98564736 * d;
        double l = q + 1.915 * sin(g) + 0.020 * sin(2 * g);
        double e = 23.439 - 0.00000036 * d;
        double ra = Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15;
        double eqt = q / 15 - fix(ra, 24);
        eqt = fix(eqt + 12, 24) - 12;
        double decl = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        return new double[] {decl, eqt};
    }

    private double noon(double t) {
        return 12 - sun(t)[1] - lon / 15;
    }

    /** Time when the sun is angle degrees below the horizon (negative: above), before or after noon. */
    private double angleTime(double angle, double t, boolean beforeNoon) {
        double decl = sun(t)[0];
        double x = (-sin(angle) - sin(decl) * sin(lat)) / (cos(decl) * cos(lat));
        if (x < -1 || x > 1) return Double.NaN;
        double h = Math.toDegrees(Math.acos(x)) / 15;
        return noon(t) + (beforeNoon ? -h : h);
    }

    private double asrTime(double t) {
        double decl = sun(t)[0];
        double angle = -Math.toDegrees(Math.atan(1 / (ASR_FACTOR + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return angleTime(angle, t, false);
    }

    /** Direction of the Kaaba from this place, degrees clockwise from north. */
    double qiblaDirection() {
        double dl = KAABA_LON - lon;
        double q = Math.toDegrees(Math.atan2(sin(dl), cos(lat) * Math.tan(Math.toRadians(KAABA_LAT)) - sin(lat) * cos(dl)));
        return fix(q, 360);
    }

    /** The minute between sunrise and sunset when the sun's azimuth is nearest the qibla direction. */
    private double qiblaTime() {
        double q = qiblaDirection(), best = sunrise, bestDiff = 360;
        for (double t = sunrise; t <= sunset; t += 1.0 / 60) {
            double[] s = sun(t);
            double h = (t + lon / 15 + s[1] - 12) * 15;
            double az = fix(Math.toDegrees(Math.atan2(sin(h), cos(h) * sin(lat) - Math.tan(Math.toRadians(s[0])) * cos(lat))) + 180, 360);
            double diff = Math.abs(fix(az - q + 180, 360) - 180);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = t;
            }
        }
        return best;
    }

    /** Moon age in days (0 = new moon) at UT hour t of the date. */
    double moonAge(double t) {
        return fix(jd0 + t / 24 - 2451550.1, 29.530588853);
    }

    private static double sin(double d) { return Math.sin(Math.toRadians(d)); }
    private static double cos(double d) { return Math.cos(Math.toRadians(d)); }
    private static double fix(double a, double b) { a = a % b; return a < 0 ? a + b : a; }
}
