/*
 * Feeds a list of ChatMessage objects to an Android list view and sorts them once when the adapter
 * is built. Each row is inflated from a left or a right layout, depending on whether the message
 * is incoming. The row is then filled with the body, with its web addresses made clickable, and a
 * formatted timestamp. The adapter keeps the caller's list itself, so later changes to that list
 * show through getCount and getView.
 */
package au.gov.eldaren.nrsapp.common.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;

public class MessageAdapter extends BaseAdapter {

    private static final String TAG = "MessageAdapter";

    Context mContext;
    ArrayList<ChatMessage> mMessages;

    public MessageAdapter(Activity context, ArrayList<ChatMessage> items) {
        mContext = context;
        mMessages = items;

        // Sorts the caller's own list in place by ChatMessage's natural ordering; nothing re-sorts
        // it after construction.
        Collections.sort(mMessages);

    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View reuseableView, ViewGroup parent) {

        // The chat message for this row
        ChatMessage msg = mMessages.get(position);

        View vi;

        // Get the layout based on incoming/outgoing
        if (msg.incoming)
            vi = View.inflate(mContext, R.layout.item_chat_left, null);
        else
            vi = View.inflate(mContext, R.layout.item_chat_right, null);

        // Set title and description to text views
        if (msg.body != null) {
            // When body is null this block is skipped and the row keeps the layout's default text
            // for both the title and the timestamp.
            RowViewHolder holder = new RowViewHolder();

            holder.mTitle = (TextView) vi.findViewById(R.id.text1);
            holder.mTimestamp = (TextView) vi.findViewById(R.id.text2);

            SpannableString s = new SpannableString(msg.body);
            Linkify.addLinks(s, Linkify.WEB_URLS);

            holder.mTitle.setText(s);

            // The pattern gives the hour without a leading zero, minutes, an AM/PM marker, a short
            // month name, a two-digit day and the year.
            holder.mTimestamp.setText(DateFormat.format("h:mmaa, MMM dd, yyyy", msg.timeStamp));

            // Without LinkMovementMethod the spans added by Linkify would show but would not react
            // to taps.
            holder.mTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return vi;

    }

    /**
     * Holds the controls for a chat row
     */
    protected static class RowViewHolder {
        public TextView mTitle;
        public TextView mTimestamp;
    }


}
