/*
 * Channel entry built on CategoryModel, adding its own id, descriptive strings, a nested list of
 * the same type for sub-items, and an integer switch read as a boolean.
 */
package com.lanmetix.model;

import java.util.List;

public class ChanelModel extends CategoryModel {

    private String id;
    private String categoryName;
    private String exp;
    private String titleEN;
    private String desc;
    private String agent;
    private String prepaid;
    private List<ChanelModel> subMovie;
    private int overrideSW;

    /**
     * Assigns only ch and id here; every other field keeps its Java default (null or 0) unless set
     * elsewhere.
     */
    public ChanelModel(String ch, String id, String logo, PageType pageType){
        super(ch, id, logo, pageType);
        this.ch = ch;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getExp() {
        return exp;
    }

    // ch is inherited from CategoryModel
    public String getCategory() {
        return ch;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public String getDesc() {
        return desc;
    }

    public String getAgent() {
        return agent;
    }

    public boolean isOverrideSW() {
        // Only the exact value 1 counts as on; 0, 2 or -1 all give false.
        return overrideSW == 1;
    }

    public String getPrepaid() {
        return prepaid;
    }

    public List<ChanelModel> getSubMovie() {
        return subMovie;
    }

}
