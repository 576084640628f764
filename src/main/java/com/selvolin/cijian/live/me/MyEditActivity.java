/*
 * Shows the signed-in user's profile for editing: head image, a strip of up to four background
 * images, name, birthday, location, signature and tags. The profile object comes from the
 * MeControl singleton and fills the views. Each text row opens a popup. The popup's callback
 * changes the view at once, sends the field to the server, and only on error "0" writes the value
 * into the shared profile and stores it through MeControl. Image edits go through the system
 * camera or the gallery, then a square crop, then an upload chosen by imgHandleTag. cameraUri and
 * imgHandleTag are saved in the instance state.
 */
package com.selvolin.cijian.live.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.UpdateHeadImageResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.UploadBackImageResponseResult;
import com.selvolin.cijian.live.login.popwindow.DatePickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.LocationPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.NamePickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.SignPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.TagPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.UpdateBackerPhotoPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.UpdateHeaderPhotoPickerPopWindow;
import com.selvolin.cijian.live.login.popwindow.UploadBackerPhotoPickerPopWindow;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.login.utils.CameraUtil;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.login.view.VariableLayout;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.me.utils.SDCardUtils;
import com.selvolin.cijian.live.me.view.RoundedImageView;
import com.selvolin.cijian.live.utils.BitmapUtils;
import com.selvolin.cijian.live.utils.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyEditActivity extends BaseActivity implements View.OnClickListener {

	private RoundedImageView headImageView;
	private RelativeLayout headImageViewRelativeLayout;

	private LinearLayout backImageView;
	private TextView nameTextView;
	private RelativeLayout nameRelativeLayout;
	private TextView birthdayTextView;
	private RelativeLayout birthdayRelativeLayout;
	private TextView locationTextView;
	private RelativeLayout locationRelativeLayout;
	private TextView signatureTextView;
	private RelativeLayout signatureRelativeLayout;
	private RelativeLayout tagLayout;
	/**
	 * Kept so that a rebuilt tag layout gets the same margins and vertical centering as the first
	 * one.
	 */
	private RelativeLayout.LayoutParams tagslayoutParams;
	/**
	 * Holds the generated tag layout, and is also the click target that opens the tag popup.
	 */
	private RelativeLayout tagsRelativeLayout;

	/**
	 * Each popup is created on its first click and then reused for later clicks.
	 */
	private LocationPickerPopWindow locationPickerPopWindow;
	private NamePickerPopWindow namePickerPopWindow;
	private DatePickerPopWindow datePickerPopWindow;
	private SignPickerPopWindow signPickerPopWindow;
	private TagPickerPopWindow tagPickerPopWindow;
	private UpdateBackerPhotoPickerPopWindow updateBackerPhotoPickerPopWindow;
	private UploadBackerPhotoPickerPopWindow uploadBackerPhotoPickerPopWindow;
	private UpdateHeaderPhotoPickerPopWindow updateHeaderPhotoPickerPopWindow;
	/**
	 * Created lazily by getRequestQueue, shared by every request and by the background-image
	 * popup, and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Shared profile object from MeControl; successful server updates change it in place and then
	 * hand it back to MeControl to store.
	 */
	private Me_detailInfo mMe_detailInfo;
	/**
	 * Last cropped image; the background upload callback also scales it down to save a local
	 * thumbnail.
	 */
	private Bitmap bitmap;
	/**
	 * Set when the system camera is launched and read in onActivityResult as the image to crop.
	 */
	private Uri cameraUri;
	private int imgHandleTag; // 0:headerPhoto,1:backPhoto
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myedit);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Must be loaded before initViews, because every view there reads from it.
		mMe_detailInfo = MeControl.getInstance().getMe_detailInfo();
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			imgHandleTag = savedInstanceState.getInt("imgHandleTag");
		}
		initViews();
		initEvents();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera result may reach a new instance of this screen.
		outState.putParcelable("cameraUri", cameraUri);
		outState.putInt("imgHandleTag", imgHandleTag);
	}

	@Override
	protected void initViews() {
		headImageView = (RoundedImageView) this.findViewById(R.id.me_headImage_imageView);
		nameTextView = (TextView) this.findViewById(R.id.me_name_textView);
		birthdayTextView = (TextView) this.findViewById(R.id.me_birthday_textView);
		locationTextView = (TextView) this.findViewById(R.id.me_location_textView);
		signatureTextView = (TextView) this.findViewById(R.id.me_signature_textView);

		// A new Volley ImageLoader backed by BitmapCache is built here and fetches the head image
		// URL on the shared queue.
		headImageView.setImageUrl(mMe_detailInfo.getHeadimage(), new ImageLoader(getRequestQueue(), new BitmapCache()));

		initBackImages();

		nameTextView.setText(mMe_detailInfo.getName());
		// The birthday is stored as a timestamp string and shown as the date, two spaces, then the
		// constellation for that timestamp.
		String timeStamp = mMe_detailInfo.getBirthday();
		String endStr = CalculateByDate.timeStamp2DateStr(timeStamp) + "  "
				+ CalculateByDate.getConstellationWithTimeStamp(timeStamp);
		birthdayTextView.setText(endStr);

		locationTextView.setText(mMe_detailInfo.getLocation());

		signatureTextView.setText(mMe_detailInfo.getSignature());

		initTags();
	}

	/**
	 * Must run before any refreshBackImage call, because it sets backImageView, which
	 * refreshBackImage clears and fills.
	 */
	public void initBackImages() {
		backImageView = (LinearLayout) this.findViewById(R.id.me_backImage_linearLayout);

		refreshBackImage();

	}

	public void initTags() {

		tagsRelativeLayout = (RelativeLayout) this.findViewById(R.id.me_tag_layout);

		tagslayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Side margins are 120dp on the left and 40dp on the right, so the layout's width below is
		// the screen width less their 160dp sum.
		tagslayoutParams.setMargins(VariableLayout.dip2px(this, 120), VariableLayout.dip2px(getBaseContext(), 12),
				VariableLayout.dip2px(getBaseContext(), 40), VariableLayout.dip2px(getBaseContext(), 12));
		tagslayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		tagLayout = VariableLayout.createLayout(this, mMe_detailInfo.getLabel(), mScreenWidth
				- VariableLayout.dip2px(this, 160));
		tagsRelativeLayout.addView(tagLayout, tagslayoutParams);
	}

	@Override
	protected void initEvents() {

		this.findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		this.findViewById(R.id.me_headImage_layout).setOnClickListener(this);

		this.findViewById(R.id.me_name_layout).setOnClickListener(this);
		this.findViewById(R.id.me_birthday_layout).setOnClickListener(this);
		this.findViewById(R.id.me_location_layout).setOnClickListener(this);
		this.findViewById(R.id.me_signature_layout).setOnClickListener(this);
		this.findViewById(R.id.me_tag_layout).setOnClickListener(this);

	}

	/**
	 * Built from the application context, not the activity, and only on first use.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this.getApplicationContext());
		}
		return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The switch handles the fixed rows. Background tiles have no case of their own and are
		// handled after it through their R.id.backimage tag.
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			this.finish();
			break;

		case R.id.me_location_layout:

			if (locationPickerPopWindow == null) {
				locationPickerPopWindow = new LocationPickerPopWindow(this);
				// 设置popWindow的动画特效
				locationPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			// The window is shown first and its callback is set on every click. The callback runs
			// only after the user picks a value.
			locationPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			locationPickerPopWindow.setOnData(new LocationPickerPopWindow.OnGetData() {
				@Override
				public void onDataCallBack(final String value) {
					// The label changes before the server answers. mMe_detailInfo and the copy in
					// MeControl change only if the server returns error "0".
					locationTextView.setText(value);

					// 向服务器更新数据
					Me_NetEngineControl.updateDetailInfo(getRequestQueue(), "location", value,
							new SimpleRequestListener() {
								@Override
								public void onResponse(Object response) {
									BaseResponseResult responseResult = (BaseResponseResult) response;
									// Error "0" means success; any other value shows the server's
									// errmsg as a toast and leaves the profile as it was.
									if (responseResult.getError().equals("0")) {
										// 服务器修改信息成功
										mMe_detailInfo.setLocation(value);
										MeControl.getInstance()
												.setMe_detailInfo(mMe_detailInfo, getBaseContext());
									} else {
										Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
									}
								}
							});

				}
			});
			break;

		case R.id.me_headImage_layout:
			if (updateHeaderPhotoPickerPopWindow == null) {
				updateHeaderPhotoPickerPopWindow = new UpdateHeaderPhotoPickerPopWindow(this);
				// 设置popWindow的动画特效
				updateHeaderPhotoPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			updateHeaderPhotoPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			// Marks the next crop result as a head image, so handleCrop sends it to
			// updateUserImage.
			imgHandleTag = 0;
			updateHeaderPhotoPickerPopWindow.setOnData(new UpdateHeaderPhotoPickerPopWindow.OnGetData() {
				@Override
				public void onDataCallBack(String type) {
					// "photo" starts the camera and keeps its target Uri, and "picture" opens the
					// gallery picker through Crop. "bigimage" opens BigImageActivity with 200
					// under "bigimage", the same key the background tiles fill with their index.
					if (type.equals("photo")) {
						cameraUri = CameraUtil.gotoSysCamera(MyEditActivity.this);
					} else if (type.equals("picture")) {
						Crop.pickImage(MyEditActivity.this);
					} else if (type.equals("bigimage")) {
						Bundle bundle = new Bundle();
						bundle.putInt("bigimage", 200);
						startActivity(BigImageActivity.class, bundle);
					}
				}
			});
			break;

		case R.id.me_name_layout:
			if (namePickerPopWindow == null) {
				namePickerPopWindow = new NamePickerPopWindow(this);
				// 设置popWindow的动画特效
				namePickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			// Fills the popup with the stored name each time it opens, not with whatever the label
			// shows.
			namePickerPopWindow.setName(mMe_detailInfo.getName());
			namePickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			namePickerPopWindow.setOnData(new NamePickerPopWindow.OnGetData() {

				@Override
				public void onDataCallBack(final String value) {
					nameTextView.setText(value);

					Me_NetEngineControl.updateDetailInfo(getRequestQueue(), "name", value, new SimpleRequestListener() {

						@Override
						public void onResponse(Object response) {
							BaseResponseResult responseResult = (BaseResponseResult) response;
							if (responseResult.getError().equals("0")) {
								// 服务器修改信息成功
								mMe_detailInfo.setName(value);
								MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
							} else {
								Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
							}
						}

					});
				}
			});

			break;

		case R.id.me_birthday_layout:

			if (datePickerPopWindow == null) {
				datePickerPopWindow = new DatePickerPopWindow(this);
				// 设置popWindow的动画特效
				datePickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			datePickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			datePickerPopWindow.setOnData(new DatePickerPopWindow.OnGetData() {
				@Override
				public void onDataCallBack(final String value) { // value 是 时间戳
					// Formats the date the same way as initViews, so the label matches the one
					// shown on open.
					String endStr = CalculateByDate.timeStamp2DateStr(value) + "  "
							+ CalculateByDate.getConstellationWithTimeStamp(value);
					birthdayTextView.setText(endStr);

					Me_NetEngineControl.updateDetailInfo(getRequestQueue(), "birthday", value,
							new SimpleRequestListener() {

								@Override
								public void onResponse(Object response) {
									BaseResponseResult responseResult = (BaseResponseResult) response;
									if (responseResult.getError().equals("0")) {
										// 服务器修改信息成功
										mMe_detailInfo.setBirthday(value);
										MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
									} else {
										Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
									}
								}

							});

				}
			});
			break;

		case R.id.me_signature_layout:
			if (signPickerPopWindow == null) {
				signPickerPopWindow = new SignPickerPopWindow(this);
				// 设置popWindow的动画特效
				signPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			signPickerPopWindow.setSign(mMe_detailInfo.getSignature());
			signPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			signPickerPopWindow.setOnData(new SignPickerPopWindow.OnGetData() {
				@Override
				public void onDataCallBack(final String value) {
					signatureTextView.setText(value);

					Me_NetEngineControl.updateDetailInfo(getRequestQueue(), "signature", value,
							new SimpleRequestListener() {

								@Override
								public void onResponse(Object response) {
									BaseResponseResult responseResult = (BaseResponseResult) response;
									if (responseResult.getError().equals("0")) {
										// 服务器修改信息成功
										mMe_detailInfo.setSignature(value);
										MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
									} else {
										Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
									}
								}

							});
				}
			});

			break;

		case R.id.me_tag_layout:

			if (tagPickerPopWindow == null) {
				// The current labels are passed only when the popup is first built; later clicks
				// reuse that instance.
				tagPickerPopWindow = new TagPickerPopWindow(this, mMe_detailInfo.getLabel());
				// 设置popWindow的动画特效
				tagPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

			}
			tagPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			tagPickerPopWindow.setOnData(new TagPickerPopWindow.OnGetData() {
				@Override
				public void onDataCallBack(final String value) {
					// The old tag layout is swapped for one built from the new value, with the
					// same params and the same screen width less 160dp.
					tagsRelativeLayout.removeView(tagLayout);
					tagLayout = VariableLayout.createLayout(getBaseContext(), value, mScreenWidth
							- VariableLayout.dip2px(getBaseContext(), 160));
					tagsRelativeLayout.addView(tagLayout, tagslayoutParams);

					Me_NetEngineControl.updateDetailInfo(getRequestQueue(), "label", value, new SimpleRequestListener() {

						@Override
						public void onResponse(Object response) {
							BaseResponseResult responseResult = (BaseResponseResult) response;
							if (responseResult.getError().equals("0")) {
								// 服务器修改信息成功
								mMe_detailInfo.setLabel(value);
								MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
							} else {
								Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
							}
						}
					});

				}
			});

			break;

		default:
			break;
		}

		// Tiles built by refreshBackImage carry their position (0 to 3) under R.id.backimage, and
		// the add tile carries 4.
		if (v.getTag(R.id.backimage) != null) {
			int index = (Integer) v.getTag(R.id.backimage);
			if (index == 4) {
				if (uploadBackerPhotoPickerPopWindow == null) {
					uploadBackerPhotoPickerPopWindow = new UploadBackerPhotoPickerPopWindow(this);
					uploadBackerPhotoPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

				}
				uploadBackerPhotoPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				// Marks the next crop result as a background image, so handleCrop sends it to
				// uploadCoverImage.
				imgHandleTag = 1;
				uploadBackerPhotoPickerPopWindow.setOnData(new UploadBackerPhotoPickerPopWindow.OnGetData() {
					@Override
					public void onDataCallBack(String type) {
						if (type.equals("photo")) {
							cameraUri = CameraUtil.gotoSysCamera(MyEditActivity.this);
						} else if (type.equals("picture")) {
							Crop.pickImage(MyEditActivity.this);
						}
					}
				});
			} else {
				if (updateBackerPhotoPickerPopWindow == null) {
					updateBackerPhotoPickerPopWindow = new UpdateBackerPhotoPickerPopWindow(this, getRequestQueue());
					// 设置popWindow的动画特效
					updateBackerPhotoPickerPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

				}
				// The popup is told which stored image it acts on. Its callback either opens that
				// image large or, after "remove", rebuilds the strip from the profile.
				updateBackerPhotoPickerPopWindow.setIndex(index);
				updateBackerPhotoPickerPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				updateBackerPhotoPickerPopWindow.setOnData(new UpdateBackerPhotoPickerPopWindow.OnGetData() {
					@Override
					public void onDataCallBack(String type, int index) {
						if (type.equals("bigimage")) {
							Bundle bundle = new Bundle();
							bundle.putInt("bigimage", index);
							startActivity(BigImageActivity.class, bundle);
						} else if (type.equals("remove")) {
							refreshBackImage();
						}
					}
				});
			}

		}

	}

	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void closeKeyboard(View view) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
			// The camera result has no data Uri here, so the Uri saved in cameraUri when the
			// camera was launched is cropped instead. A crop result is handled whatever its result
			// code, so that a crop error is reported.
			if (requestCode == CameraUtil.CAMERA_PIC) {
				beginCrop(cameraUri);
			} else if (requestCode == Crop.REQUEST_PICK) {
				// A gallery pick returns the chosen image's Uri as the result's data, unlike the
				// camera.
				beginCrop(result.getData());
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, result);
			}
		}

	}

	private void beginCrop(Uri source) {
		// Every crop goes to the same "cropped" file in the cache directory, so each one replaces
		// the last. The output is square and at most 600 by 600.
		Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().withMaxSize(600, 600).start(this);
	}

	private void handleCrop(int resultCode, Intent result) {

		if (resultCode == RESULT_OK) {

			// The crop output Uri is read from the result and decoded into a Bitmap through
			// MediaStore.
			final Uri uri = Crop.getOutput(result);

			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				// imgHandleTag picks the target. It was set to 0 or 1 when the popup for the head
				// image or the add tile was opened.
				if (imgHandleTag == 0) {// 头像
					// The new head image shows at once; the profile URLs change only after a
					// successful upload.
					headImageView.setImageBitmap(bitmap);

					// bitmap 向网络发送 更换头像
					Me_NetEngineControl.updateUserImage(getRequestQueue(), bitmap, new SimpleRequestListener() {

						@Override
						public void onResponse(Object response) {
							super.onResponse(response);
							UpdateHeadImageResponseResult responseResult = (UpdateHeadImageResponseResult) response;
							if (responseResult.getError().equals("0")) {
								// The server returns a URL for the full image and one for its
								// thumbnail, and both are stored in the profile.
								mMe_detailInfo.setHeadimage(responseResult.getResult().getHeadimage());
								mMe_detailInfo.setHeadimage_thumb(responseResult.getResult().getHeadimage_thumb());
								MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
							} else {
								Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
							}
						}
					});
				} else if (imgHandleTag == 1) {// 背景

					// bitmap 向网络发送 上传背景图
					Me_NetEngineControl.uploadCoverImage(getRequestQueue(), bitmap, new SimpleRequestListener() {

						@Override
						public void onResponse(Object response) {
							super.onResponse(response);
							UploadBackImageResponseResult responseResult = (UploadBackImageResponseResult) response;
							if (responseResult.getError().equals("0")) {
								// Each background entry is a two-item list, full image then
								// thumbnail, and refreshBackImage reads item 1.
								ArrayList<String> newBackImage = new ArrayList<>();
								newBackImage.add(responseResult.getResult().getImage());
								newBackImage.add(responseResult.getResult().getImage_thumb());
								// 将图片保存到本地
								SDCardUtils.saveImage(responseResult.getResult().getImage_thumb(),
										BitmapUtils.zoomBitmap(bitmap, false, 90, 90));

								// The new entry is added to the end of the profile's list, then
								// the list is set back and the strip is rebuilt.
								List<List<String>> backimages = mMe_detailInfo.getBackimage();
								backimages.add(newBackImage);
								mMe_detailInfo.setBackimage(backimages);
								MeControl.getInstance().setMe_detailInfo(mMe_detailInfo, getBaseContext());
								refreshBackImage();
							} else {
								Toaster.showShortToast(responseResult.getErrmsg(), getBaseContext());
							}
						}
					});
				}
			} catch (IOException e) {
				// A decode failure is only printed, so no image is shown and nothing is uploaded.
				e.printStackTrace();
			}

		} else if (resultCode == Crop.RESULT_ERROR) {
			// A crop error shows its message. Any other result code, such as a cancel, does
			// nothing.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the strip from the profile: one 68dp tile per stored image, in order, for at most
	 * four. If fewer than four are stored, an add tile goes right after them. For example, with
	 * two images tiles 0 and 1 are added, then the add tile at position 2, and the loop returns.
	 * With four or more images, four image tiles are shown and no add tile.
	 */
	public void refreshBackImage() {
		backImageView.removeAllViews();

		int imageNumber = mMe_detailInfo.getBackimage().size();

		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(ConvertUtil.dip2px(68),
				ConvertUtil.dip2px(68));
		// Leaves a 3dp gap to the right of each tile.
		imageLayout.setMargins(0, 0, VariableLayout.dip2px(this, 3), 0);

		for (int i = 0; i < 4; i++) {

			if (i < imageNumber) {
				ImageView imageView = new ImageView(this);
				imageView.setTag(R.id.backimage, i);
				// Item 1 of each entry is the thumbnail URL, which is also set as the view's plain
				// tag and given to the image loader.
				String url = mMe_detailInfo.getBackimage().get(i).get(1);
				imageView.setTag(url);
				ImageDownloadUtils.showImageForAny(imageView, url, new CornerRadius(ConvertUtil.dip2px(2)));
				imageView.setOnClickListener(this);
				backImageView.addView(imageView, imageLayout);

			} else if (i == imageNumber) {
				// 添加按钮,tag 4 表示上传新图片
				ImageView imageView = new ImageView(this);
				imageView.setTag(R.id.backimage, 4);
				imageView.setImageResource(R.drawable.me_addpicture);
				imageView.setOnClickListener(this);

				backImageView.addView(imageView, imageLayout);

				// Only one add tile is ever added, so the loop stops here.
				return;
			}

		}
	}

}
