/*
 * Carries one reload flag, fixed at construction and read back by isReload.
 */
package com.lanmetix.bus;

public class ReloadCategoryEvent {
    private boolean mIsReload;

    public ReloadCategoryEvent(boolean isReload) {
        mIsReload = isReload;
    }

    public boolean isReload() {
        return mIsReload;
    }
}
