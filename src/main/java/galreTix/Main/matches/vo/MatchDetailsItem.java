/*
 * Plain mutable holder for one match event: action, player, minute and team with its logo, plus an
 * icon id and an _id.
 */
package galreTix.Main.matches.vo;

public class MatchDetailsItem  {
    public String actionName;
    public String playerName;
    public String minute;

    public String teamName;

    public int actionIconId;

    public int _id;

    public String teamLogo;



    /**
     * Leaves actionIconId and _id at 0; callers set them directly.
     */
    public MatchDetailsItem(String actionName, String playerName,
        String minute,String teamname,String teamLogo ) {
        this.actionName = actionName;
        this.playerName = playerName;
        this.minute = minute;
        this.teamName=teamname;
        this.teamLogo=teamLogo;

    }

    public MatchDetailsItem() {

    }
}
