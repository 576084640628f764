/*
 * Shows the current user's profile from a detail object that `onCreate` takes once from the
 * `MeControl` singleton. Each `onResume` rereads that object's fields and rebuilds the image URL
 * list, the page `ImageView`s and the page dots. It then binds them to a square `ViewPager` and
 * fills the text, tag and gender views. `refreshData` must run before `initViewPager` and
 * `initViewPagerDot`, because both only read the lists it fills. Scrolling the outer scroll view
 * shifts the pager's top edge, the back button closes the screen and the next button opens the
 * edit screen.
 */
package com.selvolin.cijian.live.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.adapter.ViewPagerAdapter;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.me.view.ObservableScrollView;
import com.selvolin.cijian.live.view.TagWrapView;

import java.util.ArrayList;

/**
 * 用户详情页
 */
public class MyDetailInfoActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener ,ObservableScrollView.ScrollViewListener {

	private ObservableScrollView main_scrollView;
	private LinearLayout scrollView_bottom_content;

	private ImageView headimage_imageview;
	private TextView me_name_textView;
	private RelativeLayout me_genderAndAge_layout;
	private ImageView me_genderAndAge_imageView;
	private TextView me_genderAndAge_textView;
	private TagWrapView wordWrapView;
	private TextView me_constellation_text;
	private TextView me_location_text;
	private TextView me_sginature_text;

	private ViewPagerAdapter viewPagerAdapter;
	private ViewPager mViewPager;
	private LinearLayout mViewPager_tips;
	private RelativeLayout viewPager_layout;
	private ArrayList<String> imgURLArray;
	private ArrayList<ImageView> imgArray;
	private ArrayList<ImageView> tipsArray;
	/**
	 * Index of the dot currently drawn as focused; `onPageSelected` unfocuses this one before
	 * focusing the new page, so it must be reset to 0 whenever the pager is rebuilt.
	 */
	private int mCurrentPage;

	/**
	 * The reference is fetched only in `onCreate`, but its fields are reread on every resume by
	 * `refreshData` and `refreshContent`.
	 */
	private Me_detailInfo mMe_detailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetailinfo);
		mMe_detailInfo = MeControl.getInstance().getMe_detailInfo();
		// 图片数组
		imgURLArray = new ArrayList<String>();
		imgArray = new ArrayList<ImageView>();
		tipsArray = new ArrayList<ImageView>();

		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must come first: it fills `imgArray` and `tipsArray`, which the next two calls read.
		refreshData();

		initViewPager();
		initViewPagerDot();
		refreshContent();

	}

	/**
	 * Clears and rebuilds all three lists, so repeated resumes never accumulate pages or dots.
	 * With three back images this gives three pages and three dots with the first focused; with
	 * none it falls back to the head image as a single page and no dots.
	 */
	public void refreshData() {
		imgURLArray.clear();
		imgArray.clear();
		tipsArray.clear();

		int picCount = mMe_detailInfo.getBackimage().size();

		if (picCount == 0) {
			imgURLArray.add(mMe_detailInfo.getHeadimage());
		} else {
			for (int i = 0; i < mMe_detailInfo.getBackimage().size(); i++) {
				// Only the first entry of each inner back-image list is used, so every inner list
				// needs at least one element.
				imgURLArray.add(mMe_detailInfo.getBackimage().get(i).get(0));
			}
		}

		// 初始化ImageView
		for (int i = 0; i < imgURLArray.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setTag(imgURLArray.get(i));
			ImageDownloadUtils
					.showImageForAny(imageView, imgURLArray.get(i));
			imgArray.add(imageView);
			// 选取两个以上时才会显示小圆点
			if (imgURLArray.size() != 1) {
				ImageView tipImageView = new ImageView(this);
				if (i == 0) {
					tipImageView.setImageResource(R.drawable.page_indicator_focused);
				} else {
					tipImageView.setImageResource(R.drawable.page_indicator_unfocused);
				}
				tipsArray.add(tipImageView);
			}

		}
	}

	@Override
	protected void initViews() {

		main_scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		scrollView_bottom_content = (LinearLayout) findViewById(R.id.scrollView_bottom_content);

		headimage_imageview = (ImageView) findViewById(R.id.me_headImage_imageView);
		me_name_textView = (TextView) findViewById(R.id.me_name_textView);
		me_genderAndAge_layout = (RelativeLayout) findViewById(R.id.me_genderAndAge_layout);
		me_genderAndAge_imageView = (ImageView) findViewById(R.id.me_genderAndAge_imageView);
		me_genderAndAge_textView = (TextView) findViewById(R.id.me_genderAndAge_textView);
		wordWrapView = (TagWrapView) findViewById(R.id.tagswrap);
		me_constellation_text = (TextView) findViewById(R.id.me_constellation_text);
		me_location_text = (TextView) findViewById(R.id.me_location_text);
		me_sginature_text = (TextView) findViewById(R.id.me_sginature_text);

		viewPager_layout = (RelativeLayout) findViewById(R.id.viewPager_layout);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager_tips = (LinearLayout) findViewById(R.id.viewPagerDot);

		// Sizes the pager container as a square whose width and height equal the screen width.
		ViewGroup.LayoutParams viewPager_layout_layoutParams = viewPager_layout
				.getLayoutParams();
		viewPager_layout_layoutParams.width = mScreenWidth;
		viewPager_layout_layoutParams.height = mScreenWidth;
		viewPager_layout.requestLayout();

		//重新布局
		reLayout();
	}
	
	/**
	 * Pulls the bottom content up over the square pager by a 36dp margin reduction, then pads its
	 * top by the same 36dp. For example, if `dip2px(36)` returns 108 on a 1080px-wide screen, the
	 * top margin is 972 and the padding is 108.
	 */
	public void reLayout(){

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView_bottom_content.getLayoutParams();
		layoutParams.setMargins(0, mScreenWidth - ConvertUtil.dip2px(36), 0, 0);
		// Clears any vertical shift so the content sits exactly at the margin computed above.
		scrollView_bottom_content.setTranslationY(0);
		scrollView_bottom_content.setPadding(0, ConvertUtil.dip2px(36), 0, 0);
		scrollView_bottom_content.requestLayout();

	}

	public void initViewPager() {
		// 清除viewpager中所有视图
		mViewPager.removeAllViews();
		// Keeps up to five pages on each side of the current one attached instead of recreating
		// them while swiping.
		mViewPager.setOffscreenPageLimit(5);
		viewPagerAdapter = new ViewPagerAdapter(mViewPager, imgArray);
		mViewPager.setAdapter(viewPagerAdapter);
		mCurrentPage = 0;

	}

	// 初始化点点
	public void initViewPagerDot() {
		// Prevents dots from a previous resume remaining alongside the new ones.
		mViewPager_tips.removeAllViews();
		for (int i = 0; i < tipsArray.size(); i++) {
			// Dot size is 20 raw pixels, while the side margins are converted from dp.
			LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(
					20, 20);
			imageLayout.setMargins(ConvertUtil.dip2px(4), 0,
					ConvertUtil.dip2px(4), 0);
			mViewPager_tips.addView(tipsArray.get(i), imageLayout);
		}
	}

	public void refreshContent() {

		// headimage
		String view_tag_headimage_url = mMe_detailInfo.getHeadimage();
		headimage_imageview.setTag(view_tag_headimage_url);
		ImageDownloadUtils.showImageForAny(headimage_imageview,
				view_tag_headimage_url, new CornerRadius(ConvertUtil.dip2px(10)));

		// name
		me_name_textView.setText(mMe_detailInfo.getName());

		// genderAndAge
		if (mMe_detailInfo.getGender().equals("男")) {
			me_genderAndAge_layout.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.me_male_background));
			me_genderAndAge_imageView
					.setImageResource(R.drawable.me_male_icon);
		} else {
			me_genderAndAge_layout.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.me_female_background));
			me_genderAndAge_imageView
					.setImageResource(R.drawable.me_female_icon);
		}
		me_genderAndAge_textView.setText(CalculateByDate
				.getAgeWithTimeStamp(mMe_detailInfo.getBirthday()));
		// label
		String[] labels = mMe_detailInfo.getLabel().split("_");
		// 先移除所有
		wordWrapView.removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			TextView textView = new TextView(this);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(14);
			textView.setText(labels[i]);
			wordWrapView.addView(textView);
		}

		// constellation
		me_constellation_text.setText(CalculateByDate
				.getConstellationWithTimeStamp(mMe_detailInfo.getBirthday()));
		// location
		me_location_text.setText(mMe_detailInfo.getLocation());
		// signature
		me_sginature_text.setText(mMe_detailInfo.getSignature());

	}

	@Override
	protected void initEvents() {
		mViewPager.addOnPageChangeListener(this);
		main_scrollView.setScrollViewListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			finish();
			break;
		case R.id.reg_btn_next:
			startActivity(MyEditActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 页面滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {
		// With no dots the size is 0, so every selection is skipped; otherwise this swaps the
		// focused and unfocused drawables between the old and new page.
		if (tipsArray.size() > position) {
			tipsArray.get(mCurrentPage).setImageResource(
					R.drawable.page_indicator_unfocused);
			tipsArray.get(position).setImageResource(
					R.drawable.page_indicator_focused);
			mCurrentPage = position;
		}
	}

	/**
	 * state ==1的时候表示正在滑动 state==2的时候表示滑动完毕了 state==0的时候表示什么都没做
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Moves the pager's top by half the vertical scroll offset, so a 200px scroll places it at
		// 100px and it trails the content at half speed.
		mViewPager.setTop(y/2);
	}

}
