/*
 * Carries one album photo between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep id, title and link in the same order, and Android calls CREATOR to rebuild
 * each photo on the receiving side.
 */
package galreTix.Main.albums.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album photo: its id, title and image link. Travels inside AlbumVO's parcel.
 */
public class PhotoVO implements Parcelable {
    public int id;
    public String title;
    public String link;

    public PhotoVO() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public PhotoVO(Parcel in) {
        id = in.readInt();
        title = in.readString();
        link = in.readString();
    }

    public static final Creator<PhotoVO> CREATOR = new Creator<PhotoVO>() {
        @Override
        public PhotoVO createFromParcel(Parcel in) {
            return new PhotoVO(in);
        }

        @Override
        public PhotoVO[] newArray(int size) {
            // Lets Android build typed arrays when a list of photos is unparcelled.
            return new PhotoVO[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(link);
    }
}
