package com.qingniu.scale.wsp.model.send;

/**
 * Stand-in for the maker's scale library: a user slot on a scale.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
