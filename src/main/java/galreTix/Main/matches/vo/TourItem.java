/*
 * Mutable holder of a title and tourId implementing the IMatchItem marker; _id is set separately.
 */
package galreTix.Main.matches.vo;

public class TourItem implements IMatchItem {
    public String title;
    public int tourId;

    public int _id;

    public TourItem(String title, int tourId) {
        this.title = title;
        this.tourId = tourId;
    }

    public TourItem() {

    }


}
