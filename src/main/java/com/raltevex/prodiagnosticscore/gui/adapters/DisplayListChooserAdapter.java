/*
 * Shows a list of strings with one freshly inflated row per entry. Long entries get a smaller
 * device text style than short ones.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;

import java.util.List;

public class DisplayListChooserAdapter extends ArrayAdapter<String>
{
    private final Context           context;
    private final List<String>	    items;

    public DisplayListChooserAdapter(Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);

        this.context = context;
        this.items = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.item_display_list_chooser, parent, false);

        TextView text = (TextView)view.findViewById(R.id.textView);

        String item = items.get(position);

        // Entries longer than 50 characters use the small style and all others use the large one.
        // For example, a 51-character entry is small and a 50-character entry is large.
        if (item.length() > 50)
            setTextAppearance(getContext(), text, android.R.style.TextAppearance_DeviceDefault_Small);
        else
            setTextAppearance(getContext(), text, android.R.style.TextAppearance_DeviceDefault_Large);

        text.setText(item);

        return view;
    }

    /**
     * TextView.setTextAppearance(int) exists only from API 23, so older devices use the overload
     * that also takes a Context.
     */
    public void setTextAppearance(Context context,TextView textView,int textAppearanceId)
    {
        if (Build.VERSION.SDK_INT < 23)
        {
            textView.setTextAppearance(context, textAppearanceId);
        }
        else
        {
            textView.setTextAppearance(textAppearanceId);
        }
    }
}
