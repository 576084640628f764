/*
 * Shows one user's profile. It has a square pager of their background images, or their head image
 * when they have none, with dot indicators, and a scrolling panel with name, gender and age, tags,
 * constellation, location and signature. onCreate requests the user's details and fills in the
 * screen from the response, or from the locally stored user when there is no connection. initViews
 * then lays out the pager and panel and calls refreshData, initViewPager, initViewPagerDot and
 * refreshContent in that order, and initEvents adds the listeners. refreshData fills imgArray and
 * tipsArray, which the pager and the dots then read, while mCurrentPage tracks which dot is
 * focused.
 */
package com.selvolin.cijian.live.im;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.UserResponseResult;
import com.selvolin.cijian.live.im.control.IM_NetEngineControl;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.popwindow.MatchReportPopWindow;
import com.selvolin.cijian.live.im.popwindow.MatchReportWithoutDisconnectPopWindow;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.im.view.UserDetailFooterView;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.login.view.VariableLayout;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.adapter.ViewPagerAdapter;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.me.view.ObservableScrollView;
import com.selvolin.cijian.live.view.TagWrapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener: page changes move the focused dot, clicks handle the previous
 * and next buttons, and scroll changes shift the pager.
 */
public class UserDetailInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		ObservableScrollView.ScrollViewListener {
	private ViewPager mViewPager;
	private LinearLayout mViewPager_tips;
	/**
	 * Index of the dot drawn as focused; initViewPager resets it to 0 and onPageSelected updates
	 * it.
	 */
	private int mCurrentPage;//0-based
	private User_detailInfo mUser_detailInfo;
	/**
	 * One URL per background image (first entry of each), or just the head image when there are
	 * none.
	 */
	private ArrayList<String> imgURLArray;
	private ArrayList<ImageView> imgArray;
	/**
	 * Dot views; left empty when there is only one image, so onPageSelected then does nothing.
	 */
	private ArrayList<ImageView> tipsArray;
	private ViewPagerAdapter viewPagerAdapter;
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
	private RelativeLayout viewPager_layout;
	private RelativeLayout scrollView_relative;
	/**
	 * Read from the intent extras; when true, reLayout adds a 49dp footer and a matching bottom
	 * padding.
	 */
	private boolean hasFootBar;
	/**
	 * Both popups are created on the first tap of the next button and reused afterwards.
	 */
	private MatchReportPopWindow matchReportPopWindow;
	private MatchReportWithoutDisconnectPopWindow matchReportWithoutDisconnectPopWindow;
	private boolean hasRemoveMatching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetailinfo);

		/** 我的美图 */
		imgURLArray = new ArrayList<String>();
		imgArray = new ArrayList<ImageView>();
		tipsArray = new ArrayList<ImageView>();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		/** 从前一个Activity接收userId信息 */
		final String userId = this.getIntent().getExtras().get("userId").toString();
		if (getIntent().getExtras() != null) {
			// Bundle.getBoolean returns false for a missing key, so an absent extra means no
			// footer and the plain report popup.
			hasFootBar = getIntent().getExtras().getBoolean("hasFootBar");
			hasRemoveMatching = getIntent().getExtras().getBoolean("hasRemoveMatching");
		}

		// initViews and initEvents run only inside these callbacks because every step they trigger
		// reads mUser_detailInfo.
		IM_NetEngineControl.requestDetailInfo(VolleyUtils.getQueue(this), userId, new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
				UserResponseResult userResponseResult = (UserResponseResult) response;

				// An error value of "0" is treated as success; any other value only shows errmsg
				// and leaves the views unset.
				if (userResponseResult.getError().equals("0")) {
					mUser_detailInfo = userResponseResult.getResult();
					// A null list becomes empty so refreshData can take its size and fall back to
					// the head image.
					if (mUser_detailInfo.getBackimage() == null) {
						mUser_detailInfo.setBackimage(new ArrayList<List<String>>());
					}
					initViews();
					initEvents();
					main_scrollView.setVisibility(View.VISIBLE);
				} else {
					Toaster.showShortToast(userResponseResult.getErrmsg(), mApplication);
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only a lost connection falls back to the locally stored user. Any other error
				// leaves the scroll view hidden and shows the error's toast.
				if(volleyError instanceof NoConnectionError) {
					Toaster.showShortToast("手机未连接到网络");
					// The stored user gets an empty background list and its thumbnail as head
					// image, so the pager shows one picture and no dots.
					initUserFromSql(userId);
					initViews();
					initEvents();
					main_scrollView.setVisibility(View.VISIBLE);
				} else {
					super.onErrorResponse(volleyError);
				}
			}
		});

		// The previous button is wired at once, so the screen can be closed while the request is
		// pending or after it fails.
		initBaseEvent();
	}

	/**
	 * Rebuilds the URL, image and dot lists from scratch. With 3 background images it makes 3
	 * URLs, 3 image views and 3 dots, the first focused. With 0 images it makes 1 URL (the head
	 * image), 1 image view and no dots.
	 */
	public void refreshData() {
		imgURLArray.clear();
		imgArray.clear();
		tipsArray.clear();
		int picCount = mUser_detailInfo.getBackimage().size();
		if (picCount == 0) {
			imgURLArray.add(mUser_detailInfo.getHeadimage());//如果没有上传美图则显示头像
		} else {
			for (int i = 0; i < mUser_detailInfo.getBackimage().size(); i++) {
				// Each background entry is itself a list, and only its first string is used as the
				// URL.
				imgURLArray.add(mUser_detailInfo.getBackimage().get(i).get(0));//显示backimage
			}
		}

		for (int i = 0; i < imgURLArray.size(); i++) {
			// 根据图片url循环创建图片imageview
			ImageView imageView = new ImageView(this);
			// The URL is kept as the view's tag, the same way refreshContent tags the head image
			// before loading it.
			imageView.setTag(imgURLArray.get(i));
			ImageDownloadUtils.showImageForAny(imageView, imgURLArray.get(i));
			imgArray.add(imageView);

			//如果只有一张图 那么不显示多张图片dot提示
			if (imgURLArray.size() != 1) {
				ImageView tipImageView = new ImageView(this);
				if (i == 0) {
					//第一次加载默认选中状态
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
		scrollView_relative = (RelativeLayout) findViewById(R.id.scrollView_relative);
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

		//动态设置viewpager的高度
		ViewGroup.LayoutParams viewPager_layout_layoutParams = viewPager_layout.getLayoutParams();
		// Width and height are both the screen width, so the pager area is square.
		viewPager_layout_layoutParams.width = mScreenWidth;
		viewPager_layout_layoutParams.height = mScreenWidth;
		viewPager_layout.requestLayout();

		reLayout(hasFootBar);

		//该账号隐藏下一步按钮
		if (mUser_detailInfo.getUser_id().equals("5000000")) {
			findViewById(R.id.reg_btn_next).setVisibility(View.GONE);
		}

		// refreshData must run first because initViewPager and initViewPagerDot read the lists it
		// fills.
		refreshData();
		initViewPager();// 初始化viewpager
		initViewPagerDot();// 初始化viewpager dot点
		refreshContent();
	}

	/**
	 * 重新规划layout
	 */
	public void reLayout(boolean hasFootBar) {
		//设置scrollivew的初始位置
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView_bottom_content.getLayoutParams();
		// The panel starts 36dp above the bottom of the square pager. Its 36dp top padding then
		// puts its content just at the pager's bottom edge. For example, at 3 pixels per dp on a
		// 1080px-wide screen, the top margin is 1080 - 108 = 972px.
		layoutParams.setMargins(0, mScreenWidth - ConvertUtil.dip2px(36), 0, 0);
		scrollView_bottom_content.setTranslationY(0);

		if (hasFootBar) {
			// With a footer, the 49dp bottom padding equals the footer's height, so the last
			// content can scroll clear of it; without one, 20dp is enough.
			scrollView_bottom_content.setPadding(0, ConvertUtil.dip2px(36), 0, ConvertUtil.dip2px(49));
		} else {
			scrollView_bottom_content.setPadding(0, ConvertUtil.dip2px(36), 0, ConvertUtil.dip2px(20));
		}
		scrollView_bottom_content.requestLayout();

		if (hasFootBar) {
			// The footer spans the full width, is 49dp tall and is pinned to the bottom of
			// scrollView_relative, above the scroll view.
			RelativeLayout.LayoutParams scrollView_relative_layoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, VariableLayout.dip2px(this, 49));
			scrollView_relative_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			UserDetailFooterView footerView = new UserDetailFooterView(this, mUser_detailInfo);
			scrollView_relative.addView(footerView, scrollView_relative_layoutParams);
		}

	}

	public void initViewPager() {
		// Clears any earlier pages before the new adapter is set. The offscreen limit keeps up to
		// five pages on each side of the current one alive.
		mViewPager.removeAllViews();
		mViewPager.setOffscreenPageLimit(5);
		viewPagerAdapter = new ViewPagerAdapter(mViewPager, imgArray);
		mViewPager.setAdapter(viewPagerAdapter);
		mCurrentPage = 0;//0-Based
	}

	public void initViewPagerDot() {
		mViewPager_tips.removeAllViews();
		for (int i = 0; i < tipsArray.size(); i++) {
			// Each dot is 20 by 20 raw pixels, not dp, with 4dp on both sides.
			LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(20, 20);
			imageLayout.setMargins(ConvertUtil.dip2px(4), 0, ConvertUtil.dip2px(4), 0);
			mViewPager_tips.addView(tipsArray.get(i), imageLayout);
		}
	}

	public void refreshContent() {
		String view_tag_headimage_url = mUser_detailInfo.getHeadimage();
		headimage_imageview.setTag(view_tag_headimage_url);
		ImageDownloadUtils.showImageForAny(headimage_imageview, view_tag_headimage_url, new CornerRadius(ConvertUtil.dip2px(10)));
		me_name_textView.setText(mUser_detailInfo.getName());
		//设置性别年龄
		if (mUser_detailInfo.getGender().equals("男")) {
			me_genderAndAge_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.me_male_background));
			me_genderAndAge_imageView.setImageResource(R.drawable.me_male_icon);
		} else {
			me_genderAndAge_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.me_female_background));
			me_genderAndAge_imageView.setImageResource(R.drawable.me_female_icon);
		}
		me_genderAndAge_textView.setText(CalculateByDate.getAgeWithTimeStamp(mUser_detailInfo.getBirthday()));

		//设置标签
		String[] labels;
		if (mUser_detailInfo.getLabel() != null) {
			// Labels are joined by underscores: "a_b_c" gives three tags, and a null label gives
			// none. Old tags are removed first, so calling this again does not duplicate them.
			labels = mUser_detailInfo.getLabel().split("_");
		} else {
			labels = new String[]{};
		}

		wordWrapView.removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			TextView textView = new TextView(this);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(14);
			textView.setText(labels[i]);
			wordWrapView.addView(textView);
		}

		//设置星座
		me_constellation_text.setText(CalculateByDate.getConstellationWithTimeStamp(mUser_detailInfo.getBirthday()));
		//设置地址
		me_location_text.setText(mUser_detailInfo.getLocation());
		//设置个性签名
		me_sginature_text.setText(mUser_detailInfo.getSignature());
	}

	public void initBaseEvent() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
	}

	/* 如果网络不可用从数据库拿出用户资料 */
	public void initUserFromSql(String userid) {
		mUser_detailInfo = DemoContext.getInstance().getUserInfosById(userid);
		mUser_detailInfo.setBackimage(new ArrayList<List<String>>());
		mUser_detailInfo.setHeadimage(mUser_detailInfo.getHeadimage_thumb());
	}

	@Override
	protected void initEvents() {
		mViewPager.addOnPageChangeListener(this);
		main_scrollView.setScrollViewListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_btn_previous:
				finish();
				break;
			case R.id.reg_btn_next:
				// The extra hasRemoveMatching chooses which report popup opens; each one is built
				// with the user id current at its first tap.
				if(hasRemoveMatching) {
					if (mUser_detailInfo != null) {
						if (matchReportWithoutDisconnectPopWindow == null) {
							matchReportWithoutDisconnectPopWindow = new MatchReportWithoutDisconnectPopWindow
									(this, VolleyUtils.getQueue(this), mUser_detailInfo.getUser_id());
							matchReportWithoutDisconnectPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						}
						matchReportWithoutDisconnectPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				} else {
					if (mUser_detailInfo != null) {
						if (matchReportPopWindow == null) {
							matchReportPopWindow = new MatchReportPopWindow(this,
									VolleyUtils.getQueue(this), mUser_detailInfo.getUser_id());
							matchReportPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						}
						matchReportPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				}
				break;
			default:
				break;
		}
	}

	/** ViewPager ChangeListener*/

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Guards against pages that have no dot, which is the case when there is only one image.
		// Moving from page 0 to page 2 with 3 dots unfocuses dot 0, focuses dot 2 and sets
		// mCurrentPage to 2.
		if (tipsArray.size() > position) {
			tipsArray.get(mCurrentPage).setImageResource(R.drawable.page_indicator_unfocused);
			tipsArray.get(position).setImageResource(R.drawable.page_indicator_focused);
			mCurrentPage = position;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Sets the pager's top edge to half the vertical scroll offset, so scrolling 200px puts
		// its top at 100px.
		mViewPager.setTop(y / 2);
	}

}
