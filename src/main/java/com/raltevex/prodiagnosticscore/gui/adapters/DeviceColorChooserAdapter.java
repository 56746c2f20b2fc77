/*
 * Shows a list of device colors, each row giving the color's name beside a swatch filled with its
 * color value. Entries are stored as Object, but each one must be a DeviceColor because getView
 * casts it.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceColor;

import java.util.List;

public class DeviceColorChooserAdapter extends ArrayAdapter<Object>
{
    private List<Object>	colors;
    private Context         context;

    public DeviceColorChooserAdapter(@NonNull Context context, int resource, List<Object> objects)
    {
        super(context, resource, objects);

        this.context = context;
        this.colors = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call. Passing false for attach lets the list add the row
        // itself while the row still gets layout params from the parent.
        View view = layoutInflater.inflate(R.layout.item_device_color_chooser, parent, false);

        TextView text = (TextView)view.findViewById(R.id.textView);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

        DeviceColor deviceColor = (DeviceColor)colors.get(position);

        text.setText(deviceColor.getColorName());
        // getColorValue must return a string that Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB; any other string throws IllegalArgumentException.
        imageView.setBackgroundColor(Color.parseColor(deviceColor.getColorValue()));

        // A color whose name matches the localized na string, ignoring case, gets the color_na
        // image drawn over its swatch.
        if (getContext().getString(R.string.na).equalsIgnoreCase(deviceColor.getColorName()))
        {
            imageView.setImageResource(R.drawable.color_na);
        }

        return view;
    }
}
