/*
 * Filters a fixed list of contact nodes by name for an auto-complete field and hands each result
 * list to a callback. getCount reports no rows and getView returns the view it is given, so the
 * adapter renders nothing itself. Filtering runs through the standard Filter: performFiltering
 * builds the matches off the UI thread, then publishResults stores them in mObjects and invokes
 * the callback. getItem reads mObjects by index.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.lornevo.data.Contact;
import com.lornevo.ui.util.AutoComleteResutlInterface;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    /**
     * Holds the results of the last filtering, which are passed to the result
     * callback.
     */
    private List<Contact.Node> mObjects;
    /**
     * Lock held by the filter while it clears the results for an empty
     * constraint.
     */
    private final Object mLock = new Object();

    /**
     * Contains the list of objects that represent the data of this adapter.
     */
    private List<Contact.Node> mOriginalValues;

    private ArrayFilter mFilter;

    /**
     * Caps the number of matches per filtering pass; zero or a negative value means no cap.
     */
    private int maxMatch = 10;

    private AutoComleteResutlInterface rusultInvoke;

    /**
     * The context is not kept. The source list is stored by reference, so later changes to it show
     * up in later filter passes.
     */
    public AutoCompleteAdapter(Context context, List<Contact.Node> objects, int maxMatch,
                               AutoComleteResutlInterface resutlOnDisplay) {
        this.mOriginalValues = objects;
        this.maxMatch = maxMatch;
        this.rusultInvoke = resutlOnDisplay;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused for every later filter request.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    public List<Contact.Node> getAllItems() {
        return mOriginalValues;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * <p>
     * Keeps the items whose name contains the supplied text, up to maxMatch
     * items when maxMatch is positive.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (prefix != null) {
                // Surrounding whitespace is dropped, so "  ab " searches for "ab" and all-space
                // input counts as empty.
                prefix = prefix.toString().trim();
            }

            // Blank input gives null values, so the callback receives null rather than an empty
            // list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    LogEx.i("tag", "mOriginalValues.size=" + mOriginalValues.size());
                    results.values = null;
                    results.count = 0;
                }
            } else {
                String prefixString = prefix.toString();

                final int count = mOriginalValues.size();
                final ArrayList<Contact.Node> newValues = new ArrayList<Contact.Node>(count);

                for (int i = 0; i < count; i++) {
                    // String.contains is case-sensitive and matches anywhere in the name, so "an"
                    // matches "Dan" but not "DAN".
                    if (mOriginalValues.get(i).getName().contains(prefixString)) {// 符合要求的结果
                        newValues.add(mOriginalValues.get(i));
                    }
                    if (maxMatch > 0) {// 有数量限制
                        // With maxMatch 10, the loop stops right after the tenth match is added
                        // (size 10 > 9), and later entries are never examined.
                        if (newValues.size() > maxMatch - 1) {
                            break;
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();

            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. mObjects becomes null after blank input, so getItem has
            // nothing to index until a non-blank search is published.
            mObjects = (List<Contact.Node>) results.values;

            rusultInvoke.resutlInvoke(mObjects);
        }
    }
}
