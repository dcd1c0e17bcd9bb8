/*
 * Binds a list of FileItem objects to rows of an inflated layout, filling name, summary, date and
 * icon views and choosing a typeface for each row. getView reuses a recycled row when one is
 * passed in and otherwise inflates the layout resource. Both getView and getItem read from the
 * same list reference that is handed to the ArrayAdapter base. Directory rows get the default or a
 * bold-italic style depending on their summary. Font files are previewed in their own typeface
 * loaded through TypefaceCache, and other files use the default.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.DateFormat;
import java.util.List;

import app.braveto.TypefaceCache;
import app.braveto.ViewIds;

public class FileListAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResource;
	/**
	 * The same list given to the superclass; getItem and getView index into it directly.
	 */
	private List items;
	
	public FileListAdapter(Context context, int layoutResource, List items) {
		super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public FileItem getItem(int pos) {
		return (FileItem)items.get(pos);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutResource, null);
        }
        FileItem item = (FileItem)this.items.get(position);
        if (item != null) {
        	TextView nameView = (TextView)v.findViewById(ViewIds.fileName);
        	TextView summaryView = (TextView)v.findViewById(ViewIds.fileSummary);
        	TextView dateView = (TextView)v.findViewById(ViewIds.fileDate);
        	ImageView iconView = (ImageView)v.findViewById(ViewIds.fileIcon);
        	int icon = item.getIconRes();
        	// The icon view is not null-checked, unlike the text views, so every row layout must
        	// contain ViewIds.fileIcon.
        	iconView.setImageDrawable(this.context.getResources().getDrawable(icon));
        	
            final String name = item.getName();
            if (nameView != null) {
                nameView.setText(name);
            }
            if (summaryView != null) {
            	summaryView.setText(item.getSummary());
            }
            if (dateView != null) {
            	long date = item.getDate();
            	String dateStr = "";
            	// A date of zero or less leaves the field blank instead of showing the epoch.
            	if (date > 0) {
            		// java.sql.Date extends java.util.Date, so DateFormat accepts it; output
            		// follows the default locale.
            		dateStr = DateFormat.getDateTimeInstance().format(new Date(date));
            	}
            	dateView.setText(dateStr); 
            }

            // Any exception while styling, such as a null icon name or a missing view, is
            // swallowed, and the row keeps the text already set.
            try {	
            if (item.getIconName().equals("directory_icon")) {
            	String summary = item.getSummary();
            	// Summaries beginning with "0" or "[" get the default typeface; any other
            	// directory summary gets bold italic.
            	if (summary.startsWith("0") || summary.startsWith("[")) {
            		Typeface typeface = Typeface.DEFAULT;
            		// Reset explicitly because a recycled row may still carry bold italic or a
            		// font preview typeface from its previous item.
            		nameView.setTypeface(typeface);
            		summaryView.setTypeface(typeface);
            		dateView.setTypeface(typeface);
            	} else {
	            	nameView.setTypeface(null, Typeface.BOLD_ITALIC);
	            	summaryView.setTypeface(null, Typeface.BOLD_ITALIC);
	            	dateView.setTypeface(null, Typeface.BOLD_ITALIC);
            	}
            } else {
            	Typeface typeface = null;
            	// The extension match ignores case, so "Serif.TTF" is previewed too.
            	if (name.toLowerCase().endsWith(".ttf") || name.toLowerCase().endsWith(".otf")) {
            		String fontPath = item.getFontPath();
            		typeface = TypefaceCache.getTypeface(this.context, fontPath);
            	} else {
            		typeface = Typeface.DEFAULT;
            	}
		        // Only the name view is restyled here; summary and date views keep whatever
		        // typeface the recycled row had.
		        nameView.setTypeface(typeface);
            }
            } catch (Exception e) {};
        }
        return v;
    }
}
