/*
 * Feeds an auto-complete field with items shown by their toString() in the search_row layout. It
 * filters them by a case-insensitive prefix match against a private copy of the list given at
 * construction. The filter computes matches in performFiltering, off the UI thread, and
 * publishResults swaps them into the adapter so that getView renders only the current matches.
 */
package com.symetra.esrb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter<T> extends ArrayAdapter<T> implements Filterable {
    /**
     * Holds the matches of the most recent filter pass.
     */
    List<T> suggestions = new ArrayList<T>();
    private List<T> listObjects;
    private Context context;

    public AutoCompleteAdapter(Context context, List<T> objects) {
        super(context, R.layout.search_row, objects);
        // A copy, because clear() and add() in publishResults change the adapter's own item list;
        // each filter pass still searches the full original set.
        listObjects = new ArrayList<T>(objects);
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return mFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T elem = getItem(position);

        // The holder cached in the row's tag saves a findViewById on each recycled row.
        AutoCompleteAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AutoCompleteAdapter.ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_row, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (AutoCompleteAdapter.ViewHolder) convertView.getTag();
        }
        holder.title.setText(elem.toString());
        return convertView;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence input) {
            FilterResults results = new FilterResults();

            // A null input returns empty results with count 0.
            if (input != null) {
                // Each pass fills a new list, so a later pass never changes the list that
                // publishResults is still reading.
                suggestions = new ArrayList<T>();

                for (T elem : listObjects) {
                    // Match is a prefix test on the whole string. For example, input "ma" matches
                    // "Mario" but not "Super Mario".
                    if (elem.toString().toLowerCase().startsWith(input.toString().toLowerCase())) {
                        suggestions.add(elem);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results == null)
                return;

            List<T> filteredList = (List<T>) results.values;
            // A pass with no matches or a null input leaves the currently shown items in place.
            if (results != null && results.count > 0) {

                clear();
                for (T elem: filteredList
                        ) {
                    add(elem);
                }
                notifyDataSetChanged();
            }
        }

    };

    private static class ViewHolder {
        TextView title;
    }
}
