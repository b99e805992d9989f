/*
 * Holds one drawer entry's title and icon resource id, which SlidingMenuListAdapter shows in a
 * row.
 */
package tn.k4f.abber;

public class SlidingMenuItem {

	private String title;
	private int icon;

	public SlidingMenuItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
