/*
 * Gson fills this news entry from the feed keys named in its SerializedName annotations, and
 * callers read the nested picture path and a formatted timestamp instead of the raw fields.
 */
package galreTix.Main.other_sports.model;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

public class OtherSportsNewsItem implements Serializable {
    @SerializedName("Id")
    public String newsId;

    @SerializedName("Title")
    public String title;

    @SerializedName("Date")
    private long date;

    @SerializedName("Picture")
    private Pic pic;

    /**
     * Null when the feed item carries no Picture object.
     */
    public String getPicture() {
        return pic != null ? pic.path : null;
    }

    public static class Pic implements Serializable {
        @SerializedName("ArabiaLargePath")
        public String path;
    }

    public String getDate() {
        // Reads the stored value as epoch milliseconds in the device time zone; hh with a is a
        // 12-hour clock, so 14:05 prints as 02:05 plus the AM/PM marker.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date);
        return DateFormat.format("dd-MM-yyyy hh:mm a", calendar).toString();
    }
}
