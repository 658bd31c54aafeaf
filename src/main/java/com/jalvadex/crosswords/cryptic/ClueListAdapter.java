/*
 * Feeds a ListView from a list of ListItem, drawing up to two positions chosen through setTitleRow
 * as section headings and every other position as a clue with a direction icon. getView reuses
 * recycled rows through a ClueViewHolder kept in the view's tag. It then resets text colour,
 * strike-through and which layout is visible, because a recycled view keeps the state of the row
 * it last showed.
 */
package com.jalvadex.crosswords.cryptic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ClueListAdapter extends BaseAdapter {

    /**
     * Static, so constructing another adapter replaces the list that every existing instance
     * reads.
     */
    private static ArrayList<ListItem> items;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Both slots start at 0, so position 0 is drawn as a heading until setTitleRow assigns them;
     * index i must be 0 or 1.
     */
    private int[] titleRows = new int[2];

    private Integer[] icons= {R.drawable.across, R.drawable.down, R.drawable.empty};

    static class ClueViewHolder {
        TextView clueText;
        TextView titleText;
        ImageView clueIcon;
    }


    ClueListAdapter(Context context, ArrayList<ListItem> clueList) {
        items = clueList;
        inflater = LayoutInflater.from(context);
    }

    void setSelectedPosition(int p) {
        selectedPosition = p;
    }

    void setTitleRow(int i, int r) {
        titleRows[i] = r;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClueViewHolder holder;
        // LayoutInflater inflates the external xml layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_details_view,
                    null);
            holder = new ClueViewHolder();
            holder.titleText = convertView.findViewById(R.id.titletext);
            holder.clueText = convertView.findViewById(R.id.cluetext);
            holder.clueIcon = convertView.findViewById(R.id.clueicon);
            convertView.setTag(holder);
        } else {
            holder = (ClueViewHolder) convertView.getTag();
        }
        // Heading rows fill only titleText; clueText and the icon keep whatever a recycled view
        // last held, but that layout is hidden below.
        if (position == titleRows[0] || position == titleRows[1]) { // Across / Down
            holder.titleText.setText(items.get(position).getTitle());
        } else {
            holder.clueText.setText(items.get(position).getTitle());
            // Directions 1 to 3 pick the across, down or empty icon; any other direction throws.
            holder.clueIcon.setImageResource(icons[(items.get(position).getDirection()) - 1]);
        }
        holder.clueText.setTextColor(position == selectedPosition ? 0xffffa0a0 : Color.WHITE);
        if (items.get(position).isFilled()) {
            holder.clueText.setPaintFlags(holder.clueText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            holder.clueText.setPaintFlags(holder.clueText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // Visibility is set both ways on every call because a recycled view may come from the
        // other kind of row.
        LinearLayout normalLayout = convertView.findViewById(R.id.normal);
        LinearLayout titleLayout = convertView.findViewById(R.id.title);
        if (position == titleRows[0] || position == titleRows[1]) { // Across / Down
            normalLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);

        } else {
            titleLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
