/*
 * Feeds a list view with test rows and section header rows, held in the parallel lists fileNames
 * and texts. Header positions are recorded in separatorPositions, which getItemViewType uses to
 * choose each row's layout. Test rows show an image looked up by file name from the current device
 * descriptor each time the row is bound, while headers show only text.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;

import java.util.ArrayList;
import java.util.TreeSet;

public class BBRETestsFragmentAdapter extends BaseAdapter
{
	public static final	int					TYPE_ITEM = 0;
	public static final int					TYPE_SEPARATOR = 1;
	/**
	 * fileNames and texts are always appended together; a header stores null as its file name.
	 */
	private ArrayList<String>   			fileNames;
	private ArrayList<String>				texts;
	private TreeSet<Integer>				separatorPositions;
	private LayoutInflater					inflater;

	public static class ViewHolder
	{
		public TextView		textView;
		public ImageView	imageView;
	}

	public BBRETestsFragmentAdapter(Context context)
	{
		fileNames = new ArrayList<>();
		texts = new ArrayList<>();
		separatorPositions = new TreeSet<>();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(String fileName, final String text)
	{
		fileNames.add(fileName);
		texts.add(text);

		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item)
	{
		fileNames.add(null);
		texts.add(item);

		// The header's position is its index in the lists, the last one after the append.
		separatorPositions.add(texts.size()-1);

		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position)
	{
		return separatorPositions.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getCount()
	{
		return texts.size();
	}

	@Override
	public String getItem(int position)
	{
		return texts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		int type = getItemViewType(position);

		// Layouts are inflated only when no recycled view is offered. Recycled views come from
		// rows of the same view type, so the stored holder fits this row.
		if(convertView == null)
		{
			holder = new ViewHolder();

			switch(type)
			{
				case TYPE_ITEM:
				{
					convertView = inflater.inflate(R.layout.item_test_chooser, null);
					holder.imageView = (ImageView)convertView.findViewById(R.id.item_icon);
					holder.textView = (TextView)convertView.findViewById(R.id.item_text);
				}
				break;

				case TYPE_SEPARATOR:
				{
					convertView = inflater.inflate(R.layout.item_separator, null);
					holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
				}
				break;

				default:
					break;
			}

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// Only test rows have an image view, so a header's null file name never reaches the
		// descriptor lookup. The drawable is fetched on every bind rather than kept in the
		// adapter.
		if(holder.imageView != null)
		{
			Drawable drawable = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getFileDrawable(fileNames.get(position));
			holder.imageView.setImageDrawable(drawable);
		}

		holder.textView.setText(texts.get(position));

		return convertView;
	}
}
