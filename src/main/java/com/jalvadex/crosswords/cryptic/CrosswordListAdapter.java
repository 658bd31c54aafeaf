/*
 * Supplies a ListView with one row per Clue, showing its title, details, completion, correctness,
 * grid size and a fixed launcher icon. getView inflates the row layout only when no recycled row
 * is passed in. It caches the row's child views in a ViewHolder stored as the view's tag, so later
 * calls just rebind text. Item ids are the list positions themselves.
 */
package com.jalvadex.crosswords.cryptic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CrosswordListAdapter extends BaseAdapter {
    private static ArrayList<Clue> items;
    private LayoutInflater inflater;

    CrosswordListAdapter(Context context, ArrayList<Clue> crosswords) {
        items = crosswords;
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows must carry the ViewHolder set here as their tag; reusing them avoids
        // repeated inflation and findViewById lookups while scrolling.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.list_details_view, null);
            holder = new ViewHolder();
            holder.title = (TextView) contentView.findViewById(R.id.title);
            holder.details = (TextView) contentView.findViewById(R.id.details);
            holder.complete = (TextView) contentView.findViewById(R.id.complete);
            holder.correct = (TextView) contentView.findViewById(R.id.correct);
            holder.size = (TextView) contentView.findViewById(R.id.size);
            holder.image = (ImageView) contentView.findViewById(R.id.image);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        holder.details.setText(items.get(position).getDetails());
        holder.complete.setText(items.get(position).getComplete());
        holder.correct.setText(items.get(position).getCorrect());
        String gridSize = items.get(position).getSize();
        // The size label is written only when a size is present, e.g. "15" becomes "(15 x 15)";
        // otherwise the label keeps whatever text it already had.
        if(gridSize != null) {
            holder.size.setText("(" + gridSize + " x " + gridSize + ")");
        }
        holder.image.setImageResource(R.mipmap.ic_launcher);

        return contentView;
    }

    static class ViewHolder {
        TextView title;
        TextView details;
        TextView complete;
        TextView correct;
        TextView size;
        ImageView image;
    }
}
