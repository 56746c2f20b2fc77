/*
 * Binds a mixed list of suites and suite collections to chooser rows, showing each item's name. An
 * arrow is shown only for collections, which suggests the row leads to a deeper list.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;

import java.util.List;

/**
 * Adapter class used for TestSuiteChooserActivity data binding.
 */
public class TestSuiteChooserActivityAdapter extends ArrayAdapter<java.lang.Object> {

    /** The context from which this adapter is used. */
    private Context context;
    /** List of test suite or test suite collection that this adapter holds. Will be binded to the activity. */
    private List<java.lang.Object> items;

    /**
     * Keeps the context for inflating rows and the list itself so getView can read each item's
     * type and name by position.
     */
    public TestSuiteChooserActivityAdapter(Context context, int resource, List<java.lang.Object> items) {

        super(context, resource, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no recycled view is
        // reused.
        View rowView = inflater.inflate(R.layout.item_test_suite_chooser, parent, false);

        TextView itemTextView = (TextView) rowView.findViewById(R.id.item_text);
        ImageView itemArrow = (ImageView) rowView.findViewById(R.id.item_arrow);

        // Collections are tested first; an item that is neither type keeps the layout's default
        // text and arrow visibility.
        if(items.get(position) instanceof TestSuiteCollection) {
            itemTextView.setText(((TestSuiteCollection) items.get(position)).getName());
            itemArrow.setVisibility(View.VISIBLE);
        }
        else if(items.get(position) instanceof TestSuite) {
            itemTextView.setText(((TestSuite) items.get(position)).getName());
            itemArrow.setVisibility(View.GONE);
        }

        return rowView;
    }
}
