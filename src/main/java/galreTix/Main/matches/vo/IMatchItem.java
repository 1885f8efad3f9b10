/*
 * Empty marker interface with no methods, implemented by TourItem.
 */
package galreTix.Main.matches.vo;

public interface IMatchItem  {
}
