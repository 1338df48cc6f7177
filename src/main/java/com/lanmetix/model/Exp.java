/*
 * Holds a user's expiry data as three strings, all empty by default, with two sentinel
 * day-difference codes replaced by text.
 */
package com.lanmetix.model;

public class Exp {
    private String mUserId;
    private String mDateExp;
    private String mDateDiff;

    public Exp() {
        mUserId = "";
        mDateExp = "";
        mDateDiff = "";
    }

    public Exp(String userId, String dateExp, String dateDiff) {
        mUserId = userId;
        mDateExp = dateExp;
        mDateDiff = dateDiff;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDateExp() {
        return mDateExp;
    }

    public String getDateDiff() {
        // Matches "-1" and "-999" to fixed messages; anything else, including empty or null, comes
        // back unchanged.
        if("-1".equalsIgnoreCase(mDateDiff)){
            return "หมดอายุ";
        } else if("-999".equalsIgnoreCase(mDateDiff)){
            return "ไม่มีรายเดือน";
        }
        return mDateDiff;
    }
}
