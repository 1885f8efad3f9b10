/*
 * Holds one parsed round; without equals or hashCode, map keys compare by identity.
 */
package galreTix.Main.tours.matches.vo;

public class RoundVO {
	public String name;
	public String level;
	public int index;
}
