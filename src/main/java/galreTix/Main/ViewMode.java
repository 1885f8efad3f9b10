/*
 * String constants naming the main, team and tour view modes.
 */
package galreTix.Main;

public class ViewMode {

    public static final String MAIN = "main";
    public static final String TEAM = "team";
    public static final String TOUR = "tour";

}
