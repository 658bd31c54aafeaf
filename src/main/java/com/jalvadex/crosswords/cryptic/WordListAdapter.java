/*
 * Feeds a ListView from a list of WordEntry, showing each entry's number and word in a row
 * inflated from word_details_view. getView reuses a recycled row through a WordViewHolder kept in
 * its tag, so findViewById runs only when a new row is inflated.
 */
package com.jalvadex.crosswords.cryptic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WordListAdapter extends BaseAdapter {

    static class WordViewHolder {
        TextView numberView;
        TextView wordView;
    }

    /**
     * Static, so constructing another adapter replaces the list that every existing instance
     * reads.
     */
    private static ArrayList<WordEntry> words;
    private LayoutInflater inflater;

    WordListAdapter(Context context, ArrayList<WordEntry> wordList) {
        words = wordList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordViewHolder holder;
        // LayoutInflater inflates the external xml layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.word_details_view,
                    null);
            holder = new WordViewHolder();
            holder.numberView = convertView.findViewById(R.id.num);
            holder.wordView = convertView.findViewById(R.id.word);

            convertView.setTag(holder);
        } else {
            holder = (WordViewHolder) convertView.getTag();
        }
        // Both text views are set on every call so a recycled row never keeps the previous entry's
        // values.
        holder.numberView.setText(words.get(position).getNumber());
        holder.wordView.setText(words.get(position).getWord());
        return convertView;
    }
}
