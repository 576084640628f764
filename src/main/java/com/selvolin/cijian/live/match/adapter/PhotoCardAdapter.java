/*
 * Binds a list of User_detailInfo records to stacked profile cards. Each card shows either one
 * large picture or a grid of four small ones, plus a rounded avatar, the name, a gender-and-age
 * badge and a row of tag labels. getView reuses rows through a ViewHolder and picks the picture
 * layout from the number of back images. Each ImageView's tag is set to its URL before the view is
 * handed to ImageDownloadUtils together with the adapter's shared BitmapCache. Each card then gets
 * an elevation and a scale from its position, so earlier cards sit on top and the first two stay
 * full size.
 */
package com.selvolin.cijian.live.match.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.view.TagWrapView;

import java.util.List;

public class PhotoCardAdapter extends BaseAdapter {

    private Activity activity;
    private RequestQueue mRequestQueue;
    /**
     * Held by reference, not copied. getCount and getView read it directly, so changes to the
     * caller's list appear once the adapter is notified.
     */
    private List<User_detailInfo> mData;

    public PhotoCardAdapter(Activity activity, List<User_detailInfo> data, RequestQueue requestQueue) {
        this.activity = activity;
        this.mData = data;
        bitmapCache = new BitmapCache();
        mRequestQueue = requestQueue;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when the list changes.
        return position;
    }

    /**
     * One cache is created per adapter and passed to every image load in getView, so all cards
     * share it.
     */
    private BitmapCache bitmapCache;

    /**
     * Holds a card's child views so that getView looks them up only when a row is first inflated;
     * it is stored as the row view's tag.
     */
    private static class ViewHolder
    {
        ImageView photocard_big, photocard_onephoto, photocard_twophoto, photocard_threephoto, photocard_fourphoto, roundedImageView_headimage;
        RelativeLayout photocard_imageall,genderAndAge_layout;
        TextView genderAndAge_textView, photocard_name;
        ImageView genderAndAge_imageView;
        TagWrapView photocard_tagswrap;
        View photocard_white;

        /**
         * Prints the URL tags of the six image views and the default strings of the name, badge
         * and tag views.
         */
        @Override
        public String toString() {
            return "ViewHolder{" +
                    "photocard_big=" + photocard_big.getTag() +
                    ", photocard_onephoto=" + photocard_onephoto.getTag() +
                    ", photocard_twophoto=" + photocard_twophoto.getTag() +
                    ", photocard_threephoto=" + photocard_threephoto.getTag() +
                    ", photocard_fourphoto=" + photocard_fourphoto.getTag() +
                    ", roundedImageView_headimage=" + roundedImageView_headimage.getTag() +
                    ", photocard_name=" + photocard_name +
                    ", genderAndAge_layout=" + genderAndAge_layout +
                    ", genderAndAge_imageView=" + genderAndAge_imageView +
                    ", genderAndAge_textView=" + genderAndAge_textView +
                    ", photocard_tagswrap=" + photocard_tagswrap +
                    '}';
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        User_detailInfo user_detailInfo = mData.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its views are found once; a recycled row reuses the holder
        // saved in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against parent so it gets layout params, but not attached, because the list
            // attaches the returned view itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.view_photocard, parent ,false);

            viewHolder.photocard_imageall = (RelativeLayout) convertView.findViewById(R.id.photocard_imageall);

            viewHolder.photocard_big = (ImageView) convertView.findViewById(R.id.photocard_big);

            viewHolder.photocard_onephoto = (ImageView) convertView.findViewById(R.id.photocard_one);
            viewHolder.photocard_onephoto.setMinimumHeight(viewHolder.photocard_onephoto.getWidth());

            viewHolder.photocard_twophoto = (ImageView) convertView.findViewById(R.id.photocard_two);
            viewHolder.photocard_twophoto.setMinimumHeight(viewHolder.photocard_twophoto.getWidth());

            viewHolder.photocard_threephoto = (ImageView) convertView.findViewById(R.id.photocard_three);

            viewHolder.photocard_fourphoto = (ImageView) convertView.findViewById(R.id.photocard_four);

            viewHolder.roundedImageView_headimage = (ImageView) convertView.findViewById(R.id.photocard_headimage);

            viewHolder.photocard_name = (TextView) convertView.findViewById(R.id.photocard_name);

            viewHolder.genderAndAge_layout  = (RelativeLayout) convertView.findViewById(R.id.me_genderAndAge_layout);

            viewHolder.genderAndAge_imageView = (ImageView) convertView.findViewById(R.id.me_genderAndAge_imageView);

            viewHolder.genderAndAge_textView = (TextView) convertView.findViewById(R.id.me_genderAndAge_textView);


            viewHolder.photocard_tagswrap = (TagWrapView) convertView.findViewById(R.id.photocard_tagswrap);

            viewHolder.photocard_white = convertView.findViewById(R.id.photocard_white);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Clear the URL tags left over from the recycled view
            viewHolder.photocard_big.setTag("");
            viewHolder.photocard_onephoto.setTag("");
            viewHolder.photocard_twophoto.setTag("");
            viewHolder.photocard_threephoto.setTag("");
            viewHolder.photocard_fourphoto.setTag("");
            viewHolder.roundedImageView_headimage.setTag("");
        }

        /**
         * 设置头像以及背景图
         */
        int backimageSize = user_detailInfo.getBackimage().size();
        // The layout depends on the back-image count: 0 puts the avatar in the large view, 1 puts
        // that image there, and 2 or more fill the four small tiles. Only the first entry of each
        // back-image inner list is used as a URL.
        if (backimageSize <= 1) {
            viewHolder.photocard_big.setVisibility(View.VISIBLE);
            if (backimageSize == 0) {
                String view_tag_big_url = user_detailInfo.getHeadimage();
                viewHolder.photocard_big.setTag(view_tag_big_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_big,view_tag_big_url,new CornerRadius(ConvertUtil.dip2px(5), ConvertUtil.dip2px(5), 0 ,0),bitmapCache);
            } else {
                String view_tag_big_url = user_detailInfo.getBackimage().get(0).get(0);
                viewHolder.photocard_big.setTag(view_tag_big_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_big,view_tag_big_url,new CornerRadius(ConvertUtil.dip2px(5), ConvertUtil.dip2px(5), 0 ,0),bitmapCache);
            }
            // In single-picture mode the small tiles are hidden and emptied, so a recycled grid
            // card keeps no images from another user.
            viewHolder.photocard_onephoto.setVisibility(View.INVISIBLE);
            viewHolder.photocard_twophoto.setVisibility(View.INVISIBLE);
            viewHolder.photocard_threephoto.setVisibility(View.INVISIBLE);
            viewHolder.photocard_fourphoto.setVisibility(View.INVISIBLE);
            viewHolder.photocard_onephoto.setImageResource(0);
            viewHolder.photocard_twophoto.setImageResource(0);
            viewHolder.photocard_threephoto.setImageResource(0);
            viewHolder.photocard_fourphoto.setImageResource(0);
        } else {
            // Grid mode: tiles one and two always take back images 0 and 1, and tiles three and
            // four depend on the count.
            viewHolder.photocard_onephoto.setVisibility(View.VISIBLE);
            viewHolder.photocard_twophoto.setVisibility(View.VISIBLE);
            viewHolder.photocard_threephoto.setVisibility(View.VISIBLE);
            viewHolder.photocard_fourphoto.setVisibility(View.VISIBLE);

            String tag_view_one_url = user_detailInfo.getBackimage().get(0).get(0);
            viewHolder.photocard_onephoto.setTag(tag_view_one_url);
            // Only tiles one and four are given a non-zero CornerRadius, each in a different slot;
            // the middle tiles load without one.
            ImageDownloadUtils.showImageForAny(viewHolder.photocard_onephoto, tag_view_one_url, new CornerRadius(ConvertUtil.dip2px(8), 0, 0, 0), bitmapCache);

            String tag_view_two_url = user_detailInfo.getBackimage().get(1).get(0);
            viewHolder.photocard_twophoto.setTag(tag_view_two_url);
            ImageDownloadUtils.showImageForAny(viewHolder.photocard_twophoto, tag_view_two_url, bitmapCache);


            // With exactly two images the grid repeats them, so the tiles read 0, 1, 0, 1.
            if (backimageSize == 2) {
                String tag_view_three_url = user_detailInfo.getBackimage().get(0).get(0);
                viewHolder.photocard_threephoto.setTag(tag_view_three_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_threephoto, tag_view_three_url, bitmapCache);

                String tag_view_four_url = user_detailInfo.getBackimage().get(1).get(0);
                viewHolder.photocard_fourphoto.setTag(tag_view_four_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_fourphoto, tag_view_four_url, new CornerRadius(0, ConvertUtil.dip2px(8), 0, 0), bitmapCache);
            } else if (backimageSize == 3) {
                // With three images the fourth tile falls back to the avatar, so the tiles read 0,
                // 1, 2, avatar.
                String tag_view_three_url = user_detailInfo.getBackimage().get(2).get(0);
                viewHolder.photocard_threephoto.setTag(tag_view_three_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_threephoto, tag_view_three_url, bitmapCache);

                String tag_view_four_url = user_detailInfo.getHeadimage();
                viewHolder.photocard_fourphoto.setTag(tag_view_four_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_fourphoto, tag_view_four_url, new CornerRadius(0, ConvertUtil.dip2px(8), 0, 0), bitmapCache);
            } else {
                // Four or more images fill the tiles with 0 to 3; any further images are not
                // shown.
                String tag_view_three_url = user_detailInfo.getBackimage().get(2).get(0);
                viewHolder.photocard_threephoto.setTag(tag_view_three_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_threephoto, tag_view_three_url, bitmapCache);

                String tag_view_four_url = user_detailInfo.getBackimage().get(3).get(0);
                viewHolder.photocard_fourphoto.setTag(tag_view_four_url);
                ImageDownloadUtils.showImageForAny(viewHolder.photocard_fourphoto, tag_view_four_url, new CornerRadius(0, ConvertUtil.dip2px(8), 0, 0), bitmapCache);
            }
            // The large view is hidden and cleared, so a card recycled from single-picture mode
            // shows nothing behind the grid.
            viewHolder.photocard_big.setVisibility(View.INVISIBLE);
            viewHolder.photocard_big.setImageResource(0);
        }


        /**
         * 设置名字右下角头像
         */
        String view_tag_headimage_url = user_detailInfo.getHeadimage();
        // The avatar is loaded on every card whatever the layout mode, with a 10 dp CornerRadius
        // converted to pixels.
        viewHolder.roundedImageView_headimage.setTag(view_tag_headimage_url);
        ImageDownloadUtils.showImageForAny(viewHolder.roundedImageView_headimage,view_tag_headimage_url,new CornerRadius(ConvertUtil.dip2px(10.f)),bitmapCache);

        /**
         * 设置自己的名字，性别年龄
         */
        viewHolder.photocard_name.setText(user_detailInfo.getName());

        // Any gender value other than "男" gets the female background and icon.
        if(user_detailInfo.getGender().equals("男")){
            viewHolder.genderAndAge_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.me_male_background));
            viewHolder.genderAndAge_imageView.setImageResource(R.drawable.me_male_icon);
        } else {
            viewHolder.genderAndAge_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.me_female_background));
            viewHolder.genderAndAge_imageView.setImageResource(R.drawable.me_female_icon);
        }
        // Age is computed from the birthday value by CalculateByDate and shown beside the gender
        // icon.
        viewHolder.genderAndAge_textView.setText(CalculateByDate.getAgeWithTimeStamp(user_detailInfo.getBirthday()));

        /**
         * 设置标签
         */
        String[] labels = user_detailInfo.getLabel().split("_");
        // Labels arrive as one underscore-joined string: "a_b_c" gives three tags, and an empty
        // string gives one TextView with empty text.
        TagWrapView tagWrapView = viewHolder.photocard_tagswrap;
        tagWrapView.removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView textview = new TextView(activity);
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(14);
            textview.setText(labels[i]);
            // The wrap view was cleared above, so a recycled card shows only this row's tags.
            tagWrapView.addView(textview);
        }
        // The white overlay view is reset to fully transparent each time a card is bound.
        viewHolder.photocard_white.setAlpha(0);

        // Stack cards so that earlier positions sit above later ones
        if (Build.VERSION.SDK_INT >= 21) {
            // setTranslationZ exists only from API 21. The value is 5 minus the position, so
            // position 0 gets 5, position 3 gets 2 and position 7 gets -2.
            convertView.setTranslationZ(5 - position);
        }
        // Only the top two cards are left at full size; a recycled view that was scaled is set
        // back to 1 when reused for position 0 or 1.
        if(position != 0 && position != 1){
            convertView.setScaleX(0.95f);
            convertView.setScaleY(0.95f);
        } else {
            convertView.setScaleX(1f);
            convertView.setScaleY(1f);
        }
        return convertView;
    }
}
