/*
 * List adapter that shows one row per tag name, each with a select or unselect icon. A row is
 * drawn as selected when its name appears in the second list, the selected tags. Both lists are
 * kept by reference and read each time a row is bound. Changing the selected list and then
 * refreshing the adapter therefore updates the icons.
 */
package com.selvolin.cijian.live.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;

import java.util.ArrayList;

public class TagPickerAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Every tag shown, one row each; its size is the row count.
     */
    private ArrayList<String> tagNameArray;
    /**
     * The tags currently selected; only whether a name is present matters.
     */
    private ArrayList<String> tagStringArray;

    public TagPickerAdapter(Context context, ArrayList<String> tagNameArray, ArrayList<String> tagStringArray) {
        this.tagNameArray = tagNameArray;
        this.tagStringArray = tagStringArray;
        this.context = context;

        layoutInflater =(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return tagNameArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the tag string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates a row only when there is no recycled view; the ViewHolder kept in the view's
        // tag saves repeated findViewById calls.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.adapter_tagpicker, null);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.textview_tag);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_tagpicker);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.textView.setText(tagNameArray.get(position));

        // The row position is stored on the icon view's tag, where code holding that view can read
        // it back.
        viewHolder.imageView.setTag(position);

        // The icon is set on every bind, because a recycled row still shows the state of the row
        // it was used for before.
        if(existIndex(tagNameArray.get(position))==-1) {
            viewHolder.imageView.setImageResource(R.drawable.login_tagpicker_unselect);
        }else{
            viewHolder.imageView.setImageResource(R.drawable.login_tagpicker_select);
        }
        return convertView;
    }

    class ViewHolder {

        public TextView textView;

        public ImageView imageView;

    }


    /**
     * Returns 0 when the tag is present and -1 when it is not, rather than the matching position:
     * index starts at -1 and is incremented once before the break. For ["a","b"], "b" gives 0 and
     * "c" gives -1.
     */
    public int existIndex(String tag) {
        int index = -1;
        for(int i = 0; i< tagStringArray.size(); i++) {

            if(tagStringArray.get(i).equals(tag)){

                index ++;

             break;

            }

        }

        return index;

    }

}
