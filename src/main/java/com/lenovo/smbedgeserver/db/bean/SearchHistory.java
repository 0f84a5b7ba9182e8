package com.lenovo.smbedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for table search_history: one search text of a user, with the time it was made.
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistory {

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "time")
    private long time;

    public SearchHistory() {
    }

    public SearchHistory(long uid, String content, long time) {
        this.uid = uid;
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }
}
