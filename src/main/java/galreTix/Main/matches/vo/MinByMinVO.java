/*
 * Mutable holder of an _id, an int min, a text and an icon string.
 */
package galreTix.Main.matches.vo;

public class MinByMinVO {

    public int _id;
    public int min;
    public String text;
    public String icon;


    public MinByMinVO(int _id) {
        this._id = _id;
    }

    public MinByMinVO() {

    }
}
