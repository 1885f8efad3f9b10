/*
 * Mutable pair of team names with their scores, all kept as strings.
 */
package galreTix.Main.matches.vo;

public class TeamScore {


    public String team1;
    public String team1Score;

    public String team2;
    public String team2Score;
}
