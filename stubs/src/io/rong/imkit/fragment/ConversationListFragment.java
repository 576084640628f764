/*
 * Stand-in for RongCloud IMKit's ConversationListFragment (the SDK is not served here): a plain list
 * of the stand-in client's conversations (name, last text, time), reloaded whenever it resumes; the
 * conversation types shown are those named in the URI given to setUri. A tap opens the private chat.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.util.TimeUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * The list is read again only on resume, so unlike IMKit's list it does not change when a message
 * arrives while it is shown.
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ListView listView;
    private TextView emptyView;
    private final List<Conversation> shown = new ArrayList<>();

    public static ConversationListFragment getInstance() {
        return new ConversationListFragment();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = shown.get(position);
                // Group, discussion and system rows open a private chat too, where IMKit opens the
                // conversation's own type.
                RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), nameOf(c));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        shown.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        List<Conversation> all = RongIM.getInstance().getRongIMClient().getConversationList();
        if (all != null) {
            for (Conversation c : all) {
                // Only the parameter's presence counts, not its value, and a null URI shows every
                // type.
                if (uri != null && uri.getQueryParameter(c.getConversationType().getName()) == null) {
                    continue;
                }
                shown.add(c);
                Map<String, String> row = new HashMap<>();
                row.put("title", nameOf(c) + (c.getSentTime() == 0 ? "" : "  " + TimeUtils.formatData(c.getSentTime())));
                MessageContent last = c.getLatestMessage();
                row.put("text", last instanceof TextMessage ? ((TextMessage) last).getContent() : "");
                rows.add(row);
            }
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private static String nameOf(Conversation c) {
        UserInfo info = RongIM.getInstance().getUserInfoFromCache(c.getTargetId());
        if (info != null && info.getName() != null) {
            return info.getName();
        }
        return c.getTargetId();
    }
}
