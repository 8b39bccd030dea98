/*
 * Callback that reports the StyledTextLayout a user picked.
 */
package unnamed;

public interface ItemPicker {
	public void onItemPicked(StyledTextLayout layout);
}
