/*
 * Carries a tournament's name, id, logo, type and whether it has a standings table. It implements
 * Parcelable so instances can be passed between Android components. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR is what the platform calls to rebuild
 * instances from a Parcel.
 */
package galreTix.Main.tours.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TourVO implements Parcelable {

    public TourVO(String tourName, int tourId, String tourLogo, int tourType, boolean isStanding) {
        super();
        this.tourName = tourName;
        this.tourId = tourId;
        this.tourLogo = tourLogo;
        this.tourType = tourType;
        this.isStanding = isStanding;
    }

    public TourVO() {

    }

    public TourVO(Parcel src) {
        tourName = src.readString();
        tourId = src.readInt();
        tourLogo = src.readString();
        tourType = src.readInt();
        // The boolean travels as a byte: writeToParcel stores 1 or 0, and any nonzero value reads
        // back as true.
        isStanding = src.readByte() != 0;
    }

    public String tourName = "";
    public int tourId;
    public String tourLogo;
    public int tourType;
    public boolean isStanding;
    /**
     * _id is never written to the Parcel, so a copy rebuilt from a Parcel has _id 0.
     */
    public int _id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tourName);
        dest.writeInt(tourId);
        dest.writeString(tourLogo);
        dest.writeInt(tourType);
        dest.writeByte((byte) (isStanding ? 1 : 0));
    }

    public static final Parcelable.Creator<TourVO> CREATOR = new Parcelable.Creator<TourVO>() {

        @Override
        public TourVO createFromParcel(Parcel source) {
            return new TourVO(source);
        }

        @Override
        public TourVO[] newArray(int size) {
            return new TourVO[size];
        }
    };

}
