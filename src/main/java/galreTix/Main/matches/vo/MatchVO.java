/*
 * Carries one match's teams, logos, scores, penalty tallies, live flag, sharing URL and tour, and
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order and with the same types, or
 * every later read shifts and yields garbage. _id is not written, so an unparceled copy always has
 * _id 0.
 */
package galreTix.Main.matches.vo;

import android.os.Parcel;
import android.os.Parcelable;

import galreTix.Main.tours.vo.TourVO;

public class MatchVO implements Parcelable {

    public int matchId;
    public String date;
    public String team1;
    public String team2;
    public String team1Logo;
    public String team2Logo;
    public TourVO tour;
    public String team1Score;
    public String team2Score;
    public boolean isLive;
    public String sharingUrl;

    public int _id;

    /**
     * Both plain constructors create an empty TourVO, so tour is non-null until it is replaced.
     */
    public MatchVO(int _id) {

        this._id = _id;
        this.tour = new TourVO();

    }

    public MatchVO() {

        this.tour = new TourVO();

    }

    public boolean isPenalty = false;
    public int team1Penalty=0;
    public int team2Penalty=0;


    /**
     * Android uses CREATOR to rebuild single instances and typed arrays when reading a parcel.
     */
    public static final Creator<MatchVO> CREATOR = new Creator<MatchVO>() {
        @Override
        public MatchVO createFromParcel(Parcel in) {
            return new MatchVO(in);
        }

        @Override
        public MatchVO[] newArray(int size) {
            return new MatchVO[size];
        }
    };

    public MatchVO(Parcel source) {

        this.matchId = source.readInt();
        this.date = source.readString();
        this.team1 = source.readString();
        this.team2 = source.readString();
        this.team1Logo = source.readString();
        this.team2Logo = source.readString();
        this.team1Score = source.readString();
        this.team2Score = source.readString();
        // Unlike the plain constructors, this can leave tour null if null was written.
        this.tour = source.readParcelable(TourVO.class.getClassLoader());
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.isLive = source.readByte() !=0;
        this.isPenalty=source.readByte() !=0;
        this.team1Penalty=source.readInt();
        this.team2Penalty=source.readInt();
        this.sharingUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeInt(matchId );
        dest.writeString(date );
        dest.writeString(team1 );
        dest.writeString(team2 );
        dest.writeString(team1Logo );
        dest.writeString(team2Logo );
        dest.writeString(team1Score );
        dest.writeString(team2Score );
        dest.writeParcelable(tour, flags );
        dest.writeByte((byte) (this.isLive ? 1 : 0));
        dest.writeByte((byte) (this.isPenalty ? 1 : 0));
        dest.writeInt(this.team1Penalty);
        dest.writeInt(this.team2Penalty);
        dest.writeString(this.sharingUrl);

    }
}
