/*
 * Shows the signed-in user's friends, taken from DemoContext's friend list, in a
 * PingyinAdapter-backed list with a contact count above it. onCreate filters the user out through
 * removeMe and keeps the resulting list in mFriendList, which stays the same object DemoContext
 * holds. onCreateView inflates mView before the base class runs initViews, which builds the count
 * label and the adapter. Tapping a row opens UserDetailInfoActivity for a result. When that
 * activity returns, notifyDataSetChanged filters again, updates the count, re-sorts by TIME and
 * refreshes the rows.
 */
package com.selvolin.cijian.live.im.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseFragment;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.UserDetailInfoActivity;
import com.selvolin.cijian.live.im.adapter.PingyinAdapter;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.utils.LoadBitmapsUtil;
import com.selvolin.cijian.live.login.utils.CalculateByDate;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.view.HandyTextView;

import java.util.ArrayList;

/**
 * 联系人
 */
public class Contacts extends BaseFragment {

    /**
     * Keys under which newInstance stores its two strings in the arguments Bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ListView lv_content;
    private PingyinAdapter<User_detailInfo> adapter;
    private HandyTextView userNumber;
    /**
     * Set only by removeMe, and the same list instance the adapter displays and DemoContext owns.
     */
    private ArrayList<User_detailInfo> mFriendList;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Contacts.
     */
    public static Contacts newInstance(String param1, String param2) {
        // The strings go into the arguments Bundle rather than fields, because the framework keeps
        // fragment arguments when it recreates the fragment.
        Contacts fragment = new Contacts();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public Contacts() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This has to run before onCreateView, because initViews reads mFriendList.size() and
        // would fail on a null list.
        removeMe(DemoContext.getInstance().getFriendList());
    }

    /**
     * Drops the signed-in user from the shared friend list in place, so DemoContext's list changes
     * as well. After a removal the index steps back, so an entry that slides into slot i is checked
     * too.
     */
    private void removeMe(ArrayList<User_detailInfo> friendList) {
        // Worked case: for [A, me, B], the match at i=1 removes "me", i drops to 0 and the loop's
        // i++ makes it 1 again, so B is checked next. Every entry's getUser_id() is called, so a
        // null id in the list would throw.
        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).getUser_id().equals(MeControl.getInstance().getMe_detailInfo().getUser_id())) {
                friendList.remove(friendList.get(i--));
            }
        }
        this.mFriendList = friendList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView must be inflated before calling super, which runs initViews and its
        // findViewById lookups against it.
        mView = inflater.inflate(R.layout.fragment_contacts, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        userNumber = (HandyTextView) findViewById(R.id.tv_number);
        lv_content = (ListView) findViewById(R.id.lv_content);
        // With three remaining friends the label reads "3位联系人".
        userNumber.setText(mFriendList.size() + "位联系人");
        // The adapter receives the filtered list, the row layout and the TIME sort mode. The
        // anonymous subclass supplies each item's name and a per-item view holder.
        adapter = new PingyinAdapter<User_detailInfo>(lv_content, mFriendList, R.layout.im_contacts_item, PingyinAdapter.TIME) {

            @Override
            public String getItemName(User_detailInfo user) {
                // The adapter receives each user's display name through this method.
                return user.getName();
            }

            @Override
            public PingyinAdapter<User_detailInfo>.ViewHolder getViewHolder(
                    User_detailInfo t) {
                // A new holder is built for every user and wraps that user, so getItem() inside
                // the holder returns it.
                return new DataViewHolder(t);
            }

            class DataViewHolder extends
                    PingyinAdapter<User_detailInfo>.ViewHolder implements View.OnClickListener {

                public ImageView userPhoto;
                public HandyTextView userName;
                public HandyTextView userLocation;
                public ImageView userSex;
                public HandyTextView userSign;
                public HandyTextView userAdd;
                public HandyTextView userAge;
                public LinearLayout userSexBg;

                public DataViewHolder(User_detailInfo t) {
                    super(t);
                }

                @Override
                public PingyinAdapter<User_detailInfo>.ViewHolder getHolder(
                        View convertView) {
                    // Row views are looked up once here and cached in the holder's fields; show()
                    // later fills them without further lookups.
                    userPhoto = (ImageView) convertView
                            .findViewById(R.id.user_photo);
                    userName = (HandyTextView) convertView
                            .findViewById(R.id.user_name);
                    userLocation = (HandyTextView) convertView
                            .findViewById(R.id.user_location);
                    userSex = (ImageView) convertView
                            .findViewById(R.id.user_sex);
                    userSign = (HandyTextView) convertView
                            .findViewById(R.id.user_sign);
                    userAdd = (HandyTextView) convertView
                            .findViewById(R.id.user_add);
                    userAge = (HandyTextView) convertView
                            .findViewById(R.id.user_age);
                    userSexBg = (LinearLayout) convertView
                            .findViewById(R.id.bg_user_sex_lin);
                    // The whole row, not just the photo, sends taps to this holder's onClick.
                    convertView.setOnClickListener(this);
                    return this;
                }

                @Override
                public void show() {
                    String url = getItem().getHeadimage_thumb();
                    userName.setText(getItem().getName());
                    userLocation.setText(getItem().getLocation());
                    userSign.setText(getItem().getSignature());
                    // The age text comes from the birthday timestamp through CalculateByDate
                    // rather than being stored on the user.
                    userAge.setText(CalculateByDate.getAgeWithTimeStamp(getItem().getBirthday()));
                    // The loader is given the ListView along with the context and sets the
                    // thumbnail into userPhoto.
                    LoadBitmapsUtil.getInstance(getContext(), lv_content).loadBitmaps(userPhoto, getItem().getHeadimage_thumb());
                    // Calling equals on the literal keeps a null gender from throwing. Any value
                    // other than "男", null included, gets the female icon and background.
                    if ("男".equals(getItem().getGender())) {
                        userSex.setImageResource(R.drawable.im_user_man);
                        userSexBg.setBackgroundResource(R.drawable.me_male_background);
                    } else {
                        userSex.setImageResource(R.drawable.im_user_women);
                        userSexBg.setBackgroundResource(R.drawable.me_female_background);
                    }
                    // Tags the photo view with the URL it is meant to show; the loader does not
                    // read this tag, it tracks the URL each view is waiting for itself.
                    userPhoto.setTag(url);
                }

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the tapped user's id, and hasFootBar is always
                    // true from this list.
                    bundle.putString("userId", getItem().getUser_id());
                    bundle.putBoolean("hasFootBar", true);
                    Intent intent = new Intent(getContext(), UserDetailInfoActivity.class);
                    intent.putExtras(bundle);
                    // The activity is started through the fragment, so its result comes back to
                    // this fragment's onActivityResult.
                    Contacts.this.startActivityForResult(intent, Contacts.this.requestCode);
                }
            }
        };
        lv_content.setAdapter(adapter);
    }

    /**
     * Always 0, and onActivityResult does not check it.
     */
    private int requestCode = 0;

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private OnFragmentInteractionListener mListener;


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach drops the reference to the host activity.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from the detail screen, a cancel included, triggers a refresh whatever the
        // request or result code.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // The current DemoContext list is read again, so mFriendList follows any list that object
        // now returns.
        removeMe(DemoContext.getInstance().getFriendList());
        // userNumber stays null until initViews has run, and then the count update is skipped.
        if(userNumber != null){
            userNumber.setText(mFriendList.size() + "位联系人");
        }
        // The list is re-sorted before notifyDataSetChanged, so the rows redraw in the new TIME
        // order.
        adapter.sortFriends(mFriendList, PingyinAdapter.TIME);
        adapter.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
