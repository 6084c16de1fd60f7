/*
 * Holds one multiplayer room's listing data: room id, name and owner fixed at construction, plus
 * status, player count and a disabled flag that may change. The setters for status and player
 * count report whether the value actually changed, so callers can skip a redraw when it did not.
 */
package com.calvotor.f2fextension.google.ui;

public class MatchDetail
{
    private String          mID;
    private String          mName;
    private String          mOwner;
    private String          mOwnerID;

    private int             mNumberOtherPlayer;

    private int             mStatus;

    /**
     * Starts false, since the constructor leaves it at the Java default.
     */
    private boolean         mIsDisable;

    public MatchDetail(String ID, String name, String owner, String ownerID)
    {
        mID                = ID;
        mName              = name;
        mOwner             = owner;
        mOwnerID           = ownerID;

        mStatus            = 0;
        mNumberOtherPlayer = 0;
    }

    public int getNumberPlayers()
    {
        return mNumberOtherPlayer;
    }

    public String getOwner()
    {
        return mOwner;
    }

    public String getOwnerID()
    {
        return mOwnerID;
    }

    public String getRoomID()
    {
        return mID;
    }

    public String getRoomName()
    {
        return mName;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public boolean isDisable()
    {
        return mIsDisable;
    }

    /**
     * Copies only status and player count; this object's id, names and disabled flag are kept.
     */
    public void set(MatchDetail match)
    {
        mStatus = match.mStatus;
        mNumberOtherPlayer = match.mNumberOtherPlayer;
    }

    public void setDisable(boolean isDisable)
    {
        mIsDisable = isDisable;
    }

    public boolean setNumberPlayers(int num)
    {
        if (mNumberOtherPlayer == num)
        {
            return false;
        }
        mNumberOtherPlayer = num;

        return true;
    }

    public boolean setStatus(int status)
    {
        if (mStatus == status)
        {
            return false;
        }
        mStatus = status;

        return true;
    }
}
