/*
 * Maps one row of the xUtils "search_history" table. The database generates id, which has a getter
 * but no setter.
 */
package com.callevik.a07073.thunderbirdsbrowser.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A search keyword the user entered.
 */
@Table(name = "search_history")
public class SearchHistoryBean {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "searchHistory")
    private String searchHistory;

    public int getId() {
        return id;
    }

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }
}
