/*
 * Wraps one Exp value, set at construction and returned unchanged by getExp.
 */
package com.lanmetix.bus;

import com.lanmetix.model.Exp;

public class UpdateHomeEvent {
    private Exp mExp;

    public UpdateHomeEvent(Exp exp) {
        mExp = exp;
    }

    public Exp getExp() {
        return mExp;
    }
}
