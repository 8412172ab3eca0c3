/*
 * Builds list rows for levels, each showing the level's label and a tick image once the level is
 * solved. Rows are recycled through a ViewHolder kept as the view tag, so findViewById runs only
 * when a row is first inflated.
 */
package ru.privitia.games.magneticBall;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<Level> {
	private final Activity context;
	private final List<Level> levels;
	static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}
	
	public MyArrayAdapter(Context context, List<Level> list) {
		super(context, R.layout.row_layout, list);
		// The cast requires an Activity, because getView takes its layout inflater from it.
		this.context = (Activity) context;
		levels = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			rowView = inflator.inflate(R.layout.row_layout, null, true);
			holder = new ViewHolder();
			holder.textView = rowView.findViewById(R.id.rowText);
			holder.imageView = rowView.findViewById(R.id.rowIcon);
			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder)rowView.getTag();
		}
		holder.textView.setText(levels.get(position).toString());
		
		// Resource 0 clears the image, so a recycled row that showed a solved level loses its
		// tick.
		if (levels.get(position).isSolved)
			holder.imageView.setImageResource(R.drawable.daw);
		else
			holder.imageView.setImageResource(0);

		return rowView;
	}
}
