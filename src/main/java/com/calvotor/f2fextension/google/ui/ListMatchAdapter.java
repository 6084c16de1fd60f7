/*
 * Feeds a RecyclerView with a list of MatchDetail rows keyed by room ID. Callers push changes
 * through onItemAdded, onItemChanged and onItemRemoved, each of which edits the list and sends the
 * matching notify call so only the touched row is redrawn. Lookups scan the list and compare room
 * IDs.
 */
package com.calvotor.f2fextension.google.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.f2fextension.R;

import java.util.ArrayList;

public class ListMatchAdapter extends RecyclerView.Adapter
{
    private ArrayList<MatchDetail>  mListMatches = new ArrayList<>();

    private Context                 mContext;

    public ListMatchAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * Linear scan by room ID; returns the first match's index, or -1, which callers treat as not
     * in the list.
     */
    private int getIdxItem(MatchDetail match)
    {
        for (int i = 0, count = mListMatches.size(); i < count; i++)
        {
            if (mListMatches.get(i).getRoomID().equals(match.getRoomID()))
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return (mListMatches == null ? 0 : mListMatches.size());
    }

    public MatchDetail getMatchByID(String ID)
    {
        for (int i = 0, count = mListMatches.size(); i < count; i++)
        {
            if (mListMatches.get(i).getRoomID().equals(ID))
            {
                return mListMatches.get(i);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // A position beyond the list leaves the holder as it was.
        if (mListMatches.size() > position)
        {
            MatchDetail match = mListMatches.get(position);
            // The cast holds because onCreateViewHolder only creates MatchDetailViewHolder.
            MatchDetailViewHolder matchItems = (MatchDetailViewHolder) holder;
            matchItems.parseValueFromMatch(match);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_multiplayer_items, parent, false);

        return new MatchDetailViewHolder(view);
    }

    public void onItemAdded(MatchDetail match)
    {
        // Appends without checking for an existing room ID, so a duplicate gets its own row while
        // lookups only ever find the first.
        mListMatches.add(match);
        notifyItemInserted(mListMatches.size()-1);
    }

    public void onItemChanged(MatchDetail match)
    {
        int idx = getIdxItem(match);
        if (idx >= 0)
        {
            // Updates the stored instance in place, copying only status and player count, so the
            // object held in the list stays the same one.
            mListMatches.get(idx).set(match);
            notifyItemChanged(idx);
        }
    }

    public void onItemRemoved(MatchDetail match)
    {
        int idx = getIdxItem(match);
        if (idx >= 0)
        {
            mListMatches.remove(idx);
            notifyItemRemoved(idx);
        }
    }
}
