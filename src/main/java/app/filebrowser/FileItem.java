/*
 * Holds one file-list entry: name, summary text, timestamp, font path and icon name and resource,
 * all set in the constructor and read through getters. Sorting a list of these puts the newest
 * date first.
 */
package app.filebrowser;

public class FileItem implements Comparable<Object> {

	public FileItem(String name, String summary, long date, String fontPath, String iconName, int iconRes) {
		this.name = name;
		this.summary = summary;
		this.date = date;
		this.fontPath = fontPath;
		this.iconName = iconName;
		this.iconRes = iconRes;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Sort by recency
	 */
	@Override
	public int compareTo(Object o) {
		// Casts without a type check, so comparing against anything other than a FileItem throws
		// ClassCastException.
		return compareByDate((FileItem) o);
	}

	/**
	 * @see compareTo(Object o)
	 */
	public int compareByDate(FileItem another) {
		// Arguments are swapped so newer sorts first: if this date is 100 and the other is 200,
		// Long.compare(200, 100) returns 1 and this item goes after.
		return Long.compare(another.getDate(), this
				.getDate());	
	}

	public long getDate() {
		return date;
	}

	public String getIconName() {
		return iconName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public String getFontPath() {
		return fontPath;
	}

	private String name;
	private String summary;
	private String iconName;
	private int iconRes;
	private long date;
	private String fontPath;
}
