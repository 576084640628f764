/*
 * Shows a full-screen popup listing tag names that TagControl.parserPlist loads from the app
 * assets, and lets the user toggle up to three of them. The selected tags live in tagStringArray,
 * which the list adapter also receives. onItemClick adds or removes entries, and confirm joins
 * them with "_" into one string for the OnGetData listener. The constructor that takes a label
 * pre-fills the selection by splitting that same "_" format. Both constructors build the list from
 * mRootView right after super(), so the layout must already be inflated when the superclass
 * constructor returns.
 */
package com.selvolin.cijian.live.login.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.login.adapter.TagPickerAdapter;
import com.selvolin.cijian.live.login.control.TagControl;
import com.selvolin.cijian.live.login.utils.Toaster;

import java.util.ArrayList;

public class TagPickerPopWindow extends BasePopupWindow implements View.OnClickListener,ListView.OnItemClickListener {

    /**
     * This field has no initializer, and Java runs field initializers only after super() returns,
     * so a view assigned while the superclass constructor runs is kept for initListView.
     */
    private View mRootView;

    private TagPickerAdapter tagPickerAdapter;

    private ArrayList<String> tagNameArray = new ArrayList<String>();
    /**
     * Selected tag names in selection order; onItemClick caps it at three, and the adapter is
     * given this same list instance.
     */
    private ArrayList<String> tagStringArray = new ArrayList<String>();

    OnGetData mOnGetData;

    public TagPickerPopWindow(Context context) {
        super(context);
        // initData must run before initListView so the adapter receives the parsed names rather
        // than the empty list from the field initializer.
        initData();
        initListView();
    }

    public TagPickerPopWindow(Context context,String label){
        super(context);
        initData();
        initListView(label);
    }
    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popwindow_tagpicker, null);
        setContentView(mRootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);

        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();

        // 响应back键
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.popwindow_seletion_cancel_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_seletion_confirm_button).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    public void initListView(){
        ListView listView = (ListView)mRootView.findViewById(R.id.listview_tagpicker);
        tagPickerAdapter = new TagPickerAdapter(mRootView.getContext(),tagNameArray,tagStringArray);
        listView.setAdapter(tagPickerAdapter);
        listView.setOnItemClickListener(this);
    }

    public void initListView(String label){
        // split drops trailing empty strings but keeps leading and inner ones, so "a__b_" yields
        // [a, "", b] and the check keeps a and b; the three-tag cap applies only to taps in
        // onItemClick, so a label with more parts preselects all of them.
        String [] tags = label.split("_");
        for (int i = 0;i<tags.length;i++){
            if (!tags[i].equals("")){
                tagStringArray.add(tags[i]);
            }
        }
        ListView listView = (ListView)mRootView.findViewById(R.id.listview_tagpicker);
        tagPickerAdapter = new TagPickerAdapter(mRootView.getContext(),tagNameArray,tagStringArray);
        listView.setAdapter(tagPickerAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.popwindow_seletion_cancel_button:
                dismiss();
                break;
            case R.id.popwindow_seletion_confirm_button:
                // Joins with "_" and no trailing separator, so [a, b, c] becomes "a_b_c" and an
                // empty selection gives ""; initListView(String) splits this same format.
                String label = "";

                for (int i = 0; i < tagStringArray.size(); i++) {
                    if (i == 0) {
                        label = label + tagStringArray.get(i);
                    } else {
                        label = label + "_" + tagStringArray.get(i);
                    }
                }

                mOnGetData.onDataCallBack(label);
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnGetData{
        public void onDataCallBack(String data);
    }
    public void setOnData(OnGetData onGetData){
        this.mOnGetData = onGetData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the full name list; existIndex then looks that name up among the
        // selected ones and returns -1 when it is not there.
        int index = existIndex(tagNameArray.get(position));
        if (index == -1){
            //不存在
            if (tagStringArray.size()==3){
                Toaster.showShortToast("最多选择三个标签",mContext);
            }else {
                // Only the tapped row's icon changes here; the selection itself is tracked in
                // tagStringArray.
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView_tagpicker);
                imageView.setImageResource(R.drawable.login_tagpicker_select);
                tagStringArray.add(tagNameArray.get(position));
            }
        }else {
            //存在
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView_tagpicker);
            imageView.setImageResource(R.drawable.login_tagpicker_unselect);
            // remove(int) deletes by position, which is why the index from existIndex is passed
            // rather than the name.
            tagStringArray.remove(index);
        }
    }

    public void initData(){
        // Replaces the list object instead of filling it, so an adapter created before this call
        // would keep the old empty list.
        tagNameArray = TagControl.parserPlist(this.mContext.getAssets());
    }

    public int existIndex(String tag){
        // Linear search with equals that returns the first match's position, or -1; if the
        // constructor label repeated a tag, each tap finds and removes only the first copy.
        int index = -1;
        for (int i = 0;i<tagStringArray.size();i++){
            if (tagStringArray.get(i).equals(tag)){
                index = i;
                break;
            }
        }
        return index;
    }
}
