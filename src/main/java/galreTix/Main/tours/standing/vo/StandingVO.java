/*
 * Holds one team's row in a standings table: its identity and logo, win, tie and loss counts,
 * points, games played and goals for and against.
 */
package galreTix.Main.tours.standing.vo;

public class StandingVO {

    public int teamId;
    public String teamName;
    public String teamLogo;
    public int win;
    public int tie;
    public int lose;
    public int points;
    public int played;
    public int _id;
    public int goalsFor;
    public int goalsAgainst;

}
