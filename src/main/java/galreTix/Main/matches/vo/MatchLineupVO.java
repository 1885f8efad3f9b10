/*
 * Mutable holder of an int _id and two player strings.
 */
package galreTix.Main.matches.vo;

public class MatchLineupVO {

    public MatchLineupVO() {

    }

    public MatchLineupVO(int _id) {
        this._id = _id;
    }

    public int _id;
    public String  player1;
    public String  player2;

}
