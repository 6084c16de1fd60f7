package com.calvotor.f2fextension.google.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

/**
 * One row of the match list (layout_multiplayer_items): the room's name, owner and number of
 * other players, and a Join button that asks native to join that room. A disabled room is greyed
 * out and cannot be joined.
 */
public class MatchDetailViewHolder extends RecyclerView.ViewHolder
{
    private TextView        mName;
    private TextView        mOwner;
    private TextView        mPlayers;
    private Button          mJoin;

    private String          mRoomID = "";

    public MatchDetailViewHolder(View itemView)
    {
        super(itemView);

        mName    = itemView.findViewById(R.id.match_name);
        mOwner   = itemView.findViewById(R.id.match_owner);
        mPlayers = itemView.findViewById(R.id.match_players);
        mJoin    = itemView.findViewById(R.id.btn_join_match);

        mJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F2FAndroidJNI.onJoinMatch(mRoomID);
            }
        });
    }

    public void parseValueFromMatch(MatchDetail match)
    {
        mRoomID = match.getRoomID();

        mName.setText(match.getRoomName());
        mOwner.setText(match.getOwner());
        mPlayers.setText(String.valueOf(match.getNumberPlayers()));

        mJoin.setEnabled(!match.isDisable());
        itemView.setAlpha(match.isDisable() ? 0.5f : 1.0f);
    }
}
