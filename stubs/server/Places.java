// Stands for the server's place and mosque lists: reads places.txt and mosques.txt from the class
// path (/server/), searches places by typed text, finds the nearest place to a point and the
// mosques around one.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {

    record Place(int id, String countryTr, String countryEn, String provinceTr, String provinceEn,
                 String districtTr, String districtEn, double lat, double lon, String zone) {
        String words() {
            return fold(String.join(" ", districtTr, districtEn, provinceTr, provinceEn, countryTr, countryEn));
        }
    }

    record Mosque(int id, String name, String province, String district, double lat, double lon) {}

    static final List<Place> PLACES = new ArrayList<>();
    static final List<Mosque> MOSQUES = new ArrayList<>();

    static {
        for (String[] f : rows("places.txt")) {
            PLACES.add(new Place(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6],
                    Double.parseDouble(f[7]), Double.parseDouble(f[8]), f[9]));
        }
        for (String[] f : rows("mosques.txt")) {
            MOSQUES.add(new Mosque(Integer.parseInt(f[0]), f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
        }
    }

    /** Non-comment lines of a data file, split at '|'. */
    static List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = Places.class.getResourceAsStream("/server/" + file)) {
            if (in == null) throw new IllegalStateException("missing /server/" + file + " on the class path");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    static Place byId(int id) {
        return PLACES.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    /** Places where every typed word starts one of the name words; district name hits first. */
    static List<Place> search(String text) {
        String[] typed = fold(text).trim().split("\\s+");
        List<Place> hits = new ArrayList<>();
        for (Place p : PLACES) {
            String words = " " + p.words();
            boolean all = true;
            for (String w : typed) all &= w.isEmpty() || words.contains(" " + w);
            if (all) hits.add(p);
        }
        String first = typed[0];
        hits.sort(Comparator.comparing((Place p) -> !fold(p.districtTr).startsWith(first) && !fold(p.districtEn).startsWith(first))
                .thenComparing(p -> p.districtTr));
        return hits;
    }

    static Place nearest(double lat, double lon) {
        return PLACES.stream().min(Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon))).orElseThrow();
    }

    static List<Mosque> mosquesNear(double lat, double lon, double radiusKm) {
        return MOSQUES.stream().filter(m -> km(lat, lon, m.lat, m.lon) <= radiusKm)
                .sorted(Comparator.comparingDouble(m -> km(lat, lon, m.lat, m.lon))).toList();
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Lower case without accents, so "ISTANBUL", "İstanbul" and "istanbul" match alike. */
    static String fold(String s) {
        s = s.replace('İ', 'i').replace('I', 'i').replace('ı', 'i');
        s = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.replaceAll("[^\\p{L}\\p{N}]+", " ");
    }
}
