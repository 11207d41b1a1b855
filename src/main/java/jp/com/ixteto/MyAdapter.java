/*
 * Supplies list rows from a BindData array: each row is inflated once, its ImageView cached in a
 * ViewHolder tag, then given the entry's image resource.
 */
package jp.com.ixteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class MyAdapter extends ArrayAdapter<BindData>
{
	private int				layoutId;
	private LayoutInflater	inflater;
	private BindData[]		myData;

	public MyAdapter(Context context, int layoutId, BindData[] objects)
	{
		// The 0 resource is never used because getView builds rows itself.
		super(context, 0, objects);
		myData = objects;
		this.inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		IxteToActivity.ViewHolder holder;

		// Null means no recycled row; the tag lets reuse skip findViewById.
		if(convertView == null)
		{
			convertView = inflater.inflate(layoutId, parent, false);

			holder = new IxteToActivity.ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		}
		else
		{
			holder = (IxteToActivity.ViewHolder)convertView.getTag();
		}

		// position must stay below myData.length.
		BindData data = myData[position];
		holder.imageView.setImageResource(data.nRscId);

		return convertView;
	}

	/**
	 * Replaces only the array getView reads.
	 */
	public void setData(BindData[] data)
	{
		myData = data;
	}
}
