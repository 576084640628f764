/*
 * Runs the photo-card matching screen. It keeps the candidate list mData, which PhotoCardAdapter
 * shares, and swaps fragments in one container: loading, swipe deck, card detail and share offer,
 * plus a remaining-likes banner in a top container. Cards come from those that onPause saved to
 * SharedPreferences, or else from a server request. accessCardSwipeFragmentJudge then waits a
 * second at a time until there are cards and loadCardMustContinue is clear, and only then commits
 * the deck. Fragments call back through the listener interfaces implemented here, and
 * remainingLike, refreshed from the server, decides whether a right choice in the detail view
 * likes the card or shows the share offer.
 */
package com.selvolin.cijian.live.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.User_detailInfos;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhotoMatchCardsResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.OnlyStringResultResponseResult;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.popwindow.MatchReportWithoutDisconnectPopWindow;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.adapter.PhotoCardAdapter;
import com.selvolin.cijian.live.match.control.MatchControl;
import com.selvolin.cijian.live.match.control.Match_NetEngineControl;
import com.selvolin.cijian.live.match.fragment.CardDetailFragment;
import com.selvolin.cijian.live.match.fragment.CardSwipeFragment;
import com.selvolin.cijian.live.match.fragment.LoadingCardFragment;
import com.selvolin.cijian.live.match.fragment.MatchShareFragement;
import com.selvolin.cijian.live.match.fragment.RemainingLikeFragment;
import com.selvolin.cijian.live.match.popwindow.SharePopWindow;
import com.selvolin.cijian.live.me.control.MeControl;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class PhotoCardMatchActivity extends BaseActivity implements View.OnClickListener, LoadingCardFragment.LoadingCardListener,
		CardSwipeFragment.CardSwipeListener, CardDetailFragment.CardDetailListener, RemainingLikeFragment.RemainingLikeListener,
		MatchShareFragement.MatchShareListener {

	// fragment things
	private FragmentManager mFragmentManager;
	/**
	 * Shared by every method. Each one begins a fresh transaction into this field before using it,
	 * so no transaction stays open across calls.
	 */
	private FragmentTransaction mFragmentTransaction;
	private LoadingCardFragment mLoadingCardFragment;
	private CardSwipeFragment mCardSwipeFragment;
	/**
	 * Non-null only while the detail overlay is added; closeCardDetialFragment sets it back to
	 * null. Back and the previous button check it to choose between closing the detail and closing
	 * the screen.
	 */
	private CardDetailFragment mCardDetailFragment;
	private RemainingLikeFragment mRemainingLikeFragment;
	/**
	 * Non-null only while the share offer is added; finishMatchShare resets it.
	 */
	private MatchShareFragement mMatchShareFragement;

	// 数据源、适配器
	private List<User_detailInfo> mData;
	/**
	 * The adapter holds the same list object as mData, so new cards reach it by being added to
	 * mData followed by notifyDataSetChanged.
	 */
	private PhotoCardAdapter cardAdapter;

	//PopWindow
	private SharePopWindow sharePopWindow;

	// 需用到的handler、更新布局
	private Handler mHandler;
	private RequestQueue mRequestQueue;
	/**
	 * Built on the first next-button click with the userId current at that time. returnUserId
	 * drops it, so the next click builds one for the new id.
	 */
	private MatchReportWithoutDisconnectPopWindow matchReportPopWindow;

	/**
	 * Used until initRemainingLikeCount gets an answer. It is passed to new CardSwipeFragment and
	 * RemainingLikeFragment instances; at 0, selectRightInCardDetail shows the share offer instead
	 * of liking.
	 */
	private int remainingLike = 6;
	private String userId = "000001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photocardmatch);

		// Created in onCreate on the main thread, so the delayed runnables posted on it run on the
		// UI thread.
		mHandler = new Handler();
		mData = new ArrayList<>();
		cardAdapter = new PhotoCardAdapter(this, mData, getRequestQueue());

		initViews();
		initEvents();

		// Runs after initViews and initEvents so that the first fragment goes into the laid-out
		// container.
		accessNextFragment();
	}

	/**
	 * True while fragment commits must wait: set in onSaveInstanceState and when
	 * MatchSuccessActivity is started, cleared in onResume, onRestoreInstanceState and onPause.
	 */
	private boolean loadCardMustContinue = false;

	@Override
	protected void onResume() {
		super.onResume();
		loadCardMustContinue = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A fragment commit after the state is saved throws IllegalStateException, so the deck
		// runnable keeps retrying until onResume clears the flag.
		loadCardMustContinue = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loadCardMustContinue = false;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
	}

	/**
	 * With saved cards, they go straight into mData, the loading fragment is shown unless commits
	 * are blocked, and the deck is scheduled. With none, only the loading fragment is shown.
	 */
	public void accessNextFragment() {
		User_detailInfos dataInfo = MatchControl.getUserDetailInfosSharedPreferences(PhotoCardMatchActivity.this);
		if (dataInfo == null) {
			if (!mustContinue()){
				preLoading();
			}
		} else {
			refreshDataWithoutRequestDetailInfo(dataInfo.getUser_detailInfos());
			if (!mustContinue()){
				preLoading();
			}
			accessCardSwipeFragmentJudge();
		}
	}

	/**
	 * Replaces whatever is in the main container, whether deck or nothing, with a new loading
	 * fragment sized by mScreenWidth.
	 */
	public void preLoading() {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mLoadingCardFragment = LoadingCardFragment.newInstance(mScreenWidth);
		mFragmentTransaction.replace(R.id.photocardmatch_fragment, mLoadingCardFragment);
		mFragmentTransaction.commit();
	}

	@Override
	public boolean hasData() {
		return mData.size() != 0;
	}

	// 从服务器加载新的卡片，并刷新剩余喜欢次数
	@Override
	public void refreshData() {
		
		// The like-count request runs alongside the card request, and their answers can arrive in
		// either order.
		initRemainingLikeCount();
		
		// Asks for the opposite gender: a gender of "男" requests "female", and any other value
		// requests "male".
		Match_NetEngineControl.requestDetailInfo(getRequestQueue(),
				MeControl.getInstance().getMe_detailInfo().getUser_id(), MeControl.getInstance().getMe_detailInfo().getGender().equals("男") ? "female" : "male",
				new SimpleRequestListener() {
					@Override
					public void onResponse(Object response) {
						super.onResponse(response);
						GetPhotoMatchCardsResponseResult data = (GetPhotoMatchCardsResponseResult) response;
						// An error other than "0" only shows errmsg; accessCardSwipeFragmentJudge
						// is not called, so no retry is scheduled from here.
						if (data.getError().equals("0")) {
							List<User_detailInfo> user_detailInfos = data.getResult();
							if (user_detailInfos != null) {
								for (int i = 0; i < user_detailInfos.size(); i++) {
									mData.add(user_detailInfos.get(i));
									cardAdapter.notifyDataSetChanged();
								}
							}
							accessCardSwipeFragmentJudge();
						} else {
							Toaster.showShortToast(data.getErrmsg(), mApplication);
						}
					}
				});
	}

	public void accessCardSwipeFragmentJudge() {
		if(mData.size() == 0){
			// An empty list asks the server again a second later, so the server returning no cards
			// keeps requesting, once a second, while the screen is open.
			mHandler.postDelayed(refreshDataRunnable, 1000);
		}else{
			// Builds the view for card 0 ahead of time without keeping the result; the deck itself
			// follows at least one second later.
			if(cardAdapter.getCount() != 0){
				cardAdapter.getView(0, null, null);	
			} 
			mHandler.postDelayed(accessCardSwipeFragmentJudgeRunnable, 1000);
		}
	}

	Runnable accessCardSwipeFragmentJudgeRunnable = new Runnable() {
		@Override
		public void run() {
			// A screen closed meanwhile shows no deck; a commit after its onStop would throw.
			if (isFinishing()) {
				return;
			}
			if (mustContinue() == false) {
				accessCardSwipeFragment();
			} else {
				// Polls every second while commits are blocked; onResume clears the flag and the
				// next run shows the deck.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	Runnable refreshDataRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				refreshData();
			}
		}
	};

	/**
	 * Fills mData from saved cards without asking for new ones, but still refreshes the like
	 * count.
	 */
	public void refreshDataWithoutRequestDetailInfo(List<User_detailInfo> user_detailInfos) {
		
		initRemainingLikeCount();
		
		if (user_detailInfos != null) {
			for (int i = 0; i < user_detailInfos.size(); i++) {
				mData.add(user_detailInfos.get(i));
				cardAdapter.notifyDataSetChanged();
			}
		}
	}

	public void accessCardSwipeFragment() {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// A new deck is made every time, carrying the current remainingLike, and it replaces the
		// loading fragment.
		mCardSwipeFragment = CardSwipeFragment.newInstance(mScreenWidth, remainingLike);
		mFragmentTransaction.replace(R.id.photocardmatch_fragment, mCardSwipeFragment).commit();
	}
	
	@Override
	public boolean mustContinue() {
		return loadCardMustContinue;
	}

	@Override
	public void finishCardSwipe() {
		// Once the deck runs out, the loading fragment takes its place again.
		preLoading();
	}

	@Override
	public void accessCardDetailFragment(User_detailInfo user_detailInfo) {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// The detail is added over the deck rather than replacing it, so the deck and its top card
		// stay underneath for selectRightInCardDetail and selectLeftInCardDetail.
		mCardDetailFragment = CardDetailFragment.newInstance(mScreenWidth, user_detailInfo);
		mFragmentTransaction.setCustomAnimations(R.anim.push_noanim, R.anim.push_noanim, R.anim.push_noanim, R.anim.push_noanim)
		.add(R.id.photocardmatch_fragment, mCardDetailFragment, mCardDetailFragment.getClass().getSimpleName())
		.commit();

		// The report button is visible only while a detail is open; closeCardDetialFragment hides
		// it again.
		findViewById(R.id.reg_btn_next).setVisibility(View.VISIBLE);
	}

	@Override
	public void accessRemainingLikeFragment(int remainingLikee) {
		// Removes any earlier banner first, so at most one is added. The new banner shows the
		// field remainingLike.
		if(mRemainingLikeFragment != null){
			finishRemainingLike();
		}
		
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mRemainingLikeFragment = RemainingLikeFragment.newInstance(remainingLike);
		mFragmentTransaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_up_in, R.anim.push_up_out)
		.add(R.id.photocardmatch_top_fragment, mRemainingLikeFragment, mRemainingLikeFragment.getClass().getSimpleName())
		.commit();
	}

	@Override
	public void accessMatchShareFragment() {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mMatchShareFragement = new MatchShareFragement();
		mFragmentTransaction.add(R.id.photocardmatch_fragment, mMatchShareFragement, mMatchShareFragement.getClass().getSimpleName())
		.commit();
	}

	@Override
	public void accessMatchSuccessActivity(Object dataObject) {
		// Blocks deck commits while the success screen is on top. The true extra makes that screen
		// just close on "more" and come back here, where onResume clears the flag.
		loadCardMustContinue = true;
		User_detailInfo user_detailInfo = (User_detailInfo) dataObject;
    	DemoContext.getInstance().insertOrReplaceUserInfos(user_detailInfo);
		startActivity(new Intent(this, MatchSuccessActivity.class).putExtra("friendInfo", user_detailInfo).putExtra("fromPhotoCardMatchActivity", true));
	}

	@Override
	public void resetRemainingLike(int remainingLike) {
		// Stores the count reported by a fragment; later decks and banners start from it.
		this.remainingLike = remainingLike;

		Log.v("TAG", "remainingLike:::" + remainingLike);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * Does nothing without cards. With likes left, it flings the top card right. At zero, it adds
	 * the share offer and tells the deck that the detail is closing.
	 */
	@Override
	public void selectRightInCardDetail() {
		if(mData.size()!=0){
			if(remainingLike!=0){
				mCardSwipeFragment.flingContainer.getTopCardListener().selectRight();
			}else{
				accessMatchShareFragment();
				
				mCardSwipeFragment.hasFinishCloseCardDetail();
			}
		}
	}

	@Override
	public void selectLeftInCardDetail() {
		if (mData.size() != 0) {
			mCardSwipeFragment.flingContainer.getTopCardListener().selectLeft();
		}
	}

	@Override
	public void closeCardDetialFragment() {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mCardDetailFragment != null){
			mFragmentTransaction.setCustomAnimations(R.anim.push_noanim, R.anim.push_noanim, R.anim.push_noanim, R.anim.push_noanim)
			.remove(mCardDetailFragment)
			.commit();
			mCardDetailFragment = null;
		}

		// Runs even when no detail was open, so the report button always ends up hidden.
		findViewById(R.id.reg_btn_next).setVisibility(View.GONE);
	}

	@Override
	public void returnUserId(String userId) {
		this.userId = userId;
		// Dropped so the next click on the report button builds a window for this id.
		matchReportPopWindow = null;
	}

	public CardDetailFragment getmCardDetailFragment() {
		return mCardDetailFragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes the top overlay first: detail, then share, and leaves the screen only
			// when neither is open. Back is consumed; other keys keep their usual handling.
			if(mCardDetailFragment!=null){
				mCardDetailFragment.finishSelf(0);
			}else if(mMatchShareFragement!=null){
				finishMatchShare();
			}else{
				finish();	
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	public void initRemainingLikeCount(){
		Match_NetEngineControl.getRemainingLikeCount(getRequestQueue(), new SimpleRequestListener(){
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
				
				OnlyStringResultResponseResult data = (OnlyStringResultResponseResult) response;
				if(data.getError().equals("0")){
					// result is parsed as a decimal integer. The new count is pushed into the
					// current deck, if there is one, so that its display follows.
					remainingLike = Integer.valueOf(data.getResult());
					if(mCardSwipeFragment!=null){
						mCardSwipeFragment.setRemainingLike(remainingLike);
					}
				}else{
					Toaster.showShortToast(data.getErrmsg(), mApplication);
				}
			}
			
		});
	}

	@Override
	public void finishRemainingLike() {
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mRemainingLikeFragment != null){
			// Uses the same up-push animations for the removal as the banner used when it was
			// added.
			mFragmentTransaction
			 .setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_up_in, R.anim.push_up_out)
			 .remove(mRemainingLikeFragment)
			 .commit();
			mRemainingLikeFragment = null;
		}
	}
	
	@Override
	public void finishMatchShare(){
		if(mFragmentManager == null){
			mFragmentManager = getSupportFragmentManager();
		}
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if(mMatchShareFragement != null){
			mFragmentTransaction.remove(mMatchShareFragement).commit();
			mMatchShareFragement = null;
		}
	}

	@Override
	public void accessSharePopWindow() {
		// The share offer is removed before the share window opens.
		finishMatchShare();

		if(sharePopWindow==null){
			// Built only once, with the id of whichever card is first in mData at that moment, so
			// mData must not be empty on the first call. Later calls reuse the same window. A true
			// callback refreshes the like count.
			sharePopWindow = new SharePopWindow(this,VolleyUtils.getQueue(this),mData.get(0).getUser_id());
			sharePopWindow.setOnData(new SharePopWindow.OnGetData() {
				@Override
				public void onDataCallBack(boolean value) {
					if(value){
						initRemainingLikeCount();
					}
				}
			});
			sharePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		}
		sharePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			if(mCardDetailFragment!=null){
				mCardDetailFragment.finishSelf(0);
			}else{
				finish();
			}
			break;
		case R.id.reg_btn_next:
			if(matchReportPopWindow == null){
				matchReportPopWindow = new MatchReportWithoutDisconnectPopWindow(this,getRequestQueue(),userId);
				matchReportPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
			}
			matchReportPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// forward the result to the Umeng share SDK
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		com.umeng.socialize.utils.Log.d("result", "onActivityResult");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag on pause; onSaveInstanceState sets it again if it runs afterwards.
		loadCardMustContinue = false;

		// Unswiped cards are kept so the next visit starts from them; an empty list clears the old
		// saved cards, so swiped cards do not come back.
		if(mData.size()!=0){
			MatchControl.saveToSharedPreferences(mData,PhotoCardMatchActivity.this);
		}else{
			MatchControl.clearUserDetailInfosSharePreferences();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending deck and reload posts would otherwise run on, or keep, the closed screen.
		mHandler.removeCallbacks(accessCardSwipeFragmentJudgeRunnable);
		mHandler.removeCallbacks(refreshDataRunnable);
	}

	public CardSwipeFragment getmCardSwipeFragment() {
		return mCardSwipeFragment;
	}

	public PhotoCardAdapter getCardAdapter() {
		return cardAdapter;
	}

	/**
	 * Returns the same list the adapter shows, so changes made by callers appear after
	 * notifyDataSetChanged.
	 */
	public List<User_detailInfo> getmData() {
		return mData;
	}
}
