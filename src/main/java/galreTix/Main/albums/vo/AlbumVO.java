/*
 * Holds one album's title, thumbnail, url, date, numeric id and photo list, and lets Android pass
 * it between components as a Parcelable.
 */
package galreTix.Main.albums.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumVO implements Parcelable {
    public String title;
    public String thumbnail;
    public String url;
    public String date;
    public int _id;
    public ArrayList<PhotoVO> photos;

    public AlbumVO() {
        photos = new ArrayList<>();
    }

    public AlbumVO(int _id) {
        this._id = _id;
        photos = new ArrayList<>();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: four strings, then the typed
     * photo list. The list is created first so that readTypedList has a list to fill.
     */
    public AlbumVO(Parcel in) {
        photos = new ArrayList<>();
        title = in.readString();
        thumbnail = in.readString();
        url = in.readString();
        date = in.readString();
        in.readTypedList(photos, PhotoVO.CREATOR);
    }

    public static final Creator<AlbumVO> CREATOR = new Creator<AlbumVO>() {
        @Override
        public AlbumVO createFromParcel(Parcel in) {
            return new AlbumVO(in);
        }

        @Override
        public AlbumVO[] newArray(int size) {
            return new AlbumVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(url);
        dest.writeString(date);
        // Writes each PhotoVO through its own writeToParcel. PhotoVO.CREATOR reads each one back
        // in the constructor above.
        dest.writeTypedList(photos);
    }
}
