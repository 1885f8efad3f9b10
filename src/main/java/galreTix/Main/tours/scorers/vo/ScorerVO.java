/*
 * Holds one scorer's name and goal count, which the parser fills field by field.
 */
package galreTix.Main.tours.scorers.vo;

public class ScorerVO {
	
	public int _id;
	public String name;
	public int goals;
	
	public ScorerVO(String name, int goals){
		this.name = name;
		this.goals = goals;		
	}
	
	public ScorerVO(){
		
	}
}
