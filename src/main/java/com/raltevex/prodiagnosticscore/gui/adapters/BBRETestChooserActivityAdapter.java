/*
 * Feeds a list view with two kinds of rows. Test rows show an icon, text and a result image, while
 * section header rows show only text. All rows live in three parallel lists indexed by list
 * position; headers store null in the icon and result lists and also record their position in
 * separatorPositions. getItemViewType reads that set to choose each row's layout, and getPosition
 * reads it to turn a list position into an index counted over test rows only.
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

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class BBRETestChooserActivityAdapter extends BaseAdapter
{
	public static final	int					TYPE_ITEM = 0;
	public static final int					TYPE_SEPARATOR = 1;
	/**
	 * icons, texts and resultIds are always appended together, so a single list position indexes
	 * all three.
	 */
	private ArrayList<Drawable>				icons;
	private ArrayList<String>				texts;
	private ArrayList<Integer>				resultIds;
	/**
	 * A sorted set, so headSet can count the headers that come before a given position.
	 */
	private TreeSet<Integer>				separatorPositions;
	private LayoutInflater					inflater;

	public static class ViewHolder
	{
		public TextView		textView;
		public ImageView	iconImageView;
		public ImageView	resultImageView;
	}

	public BBRETestChooserActivityAdapter(Context context)
	{
		icons = new ArrayList<>();
		texts = new ArrayList<>();
		resultIds = new ArrayList<>();
		separatorPositions = new TreeSet<>();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends a test row. idPassResultDrawable is a drawable resource id that getView loads into
	 * the result image.
	 */
	public void addItem(final Drawable icon, final String text, final int idPassResultDrawable)
	{
		icons.add(icon);
		texts.add(text);
		resultIds.add(idPassResultDrawable);

		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item)
	{
		icons.add(null);
		texts.add(item);
		resultIds.add(null);

		// The header's position is its index in the lists, which after the append is the last
		// index.
		separatorPositions.add(texts.size()-1);

		notifyDataSetChanged();
	}

	public void clear()
	{
		icons.clear();
		texts.clear();
		resultIds.clear();
		separatorPositions.clear();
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

	/**
	 * Subtracts the number of headers strictly before listPosition. For example, with headers at 0
	 * and 3, list position 5 has two headers before it and maps to test index 3. A header position
	 * maps to the index of the test row that follows it.
	 */
	public int getPosition(int listPosition)
	{
		SortedSet<Integer> header = separatorPositions.headSet(listPosition);
		int headerCount = header.size();
		int nonHeader = listPosition - headerCount;

		return nonHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		int type = getItemViewType(position);

		// Layouts are inflated only when the list offers no recycled view. The list recycles only
		// views of the same view type, so a reused view's holder always matches this row's type.
		if(convertView == null)
		{
			holder = new ViewHolder();

			switch(type)
			{
				case TYPE_ITEM:
				{
					convertView = inflater.inflate(R.layout.item_test_results, null);
					holder.iconImageView = (ImageView)convertView.findViewById(R.id.item_icon);
					holder.textView = (TextView)convertView.findViewById(R.id.item_text);
					holder.resultImageView = (ImageView)convertView.findViewById(R.id.item_result);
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

		// Header holders leave both image fields null, so these checks keep header rows from
		// reading their null icon and result entries. Without them, unboxing the null result id
		// would throw.
		if(holder.iconImageView != null)
			holder.iconImageView.setImageDrawable(icons.get(position));

		holder.textView.setText(texts.get(position));

		if(holder.resultImageView != null)
			holder.resultImageView.setImageResource(resultIds.get(position));

		return convertView;
	}
}
