/*
 * Holds one standings group: its id, name and the list of team rows that belong to it.
 */
package galreTix.Main.tours.standing.vo;

import java.util.ArrayList;

public class GroupVO {
    public int groupId;
    public String groupName;
    public int _id;

    public ArrayList<StandingVO> standingItems = new ArrayList<StandingVO>();

}
