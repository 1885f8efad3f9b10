/*
 * Maps an Arabic section tag to an opaque ARGB colour, checking the tags in order: some need an
 * exact match, others only need to contain a word, and any other tag yields 0, which is fully
 * transparent.
 */
package galreTix.Main.util;

public class ColorUtil {
    public static int getColor(String tag) {

        int c = 0;
        if (tag.equals("الرئيسية")) {
            c = 0xff0982a8;
        } else if (tag.equals("المرأة")) {
            c = 0xff8a1e86;
        } else if (tag.contains("سيارات")) {
            c = 0xffb81800;
        } else if (tag.indexOf("تكنولوجيا") != -1) {
            c = 0xff561b9c;
        } else if (tag.equals("الرجل")) {
            c = 0xff0d5dcb;
        } else if (tag.equals("السفر")) {
            c = 0xff009898;
        } else if (tag.indexOf("رياضة") != -1) {
            c = 0xff789d00;
        }
        return c;
    }
}
