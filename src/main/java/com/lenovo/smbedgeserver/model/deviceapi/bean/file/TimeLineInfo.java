/*
 * Holds one timeline group as a plain value: a time label, a path and an item count, all set by
 * the constructor and changeable through setters. Nothing here checks that the count matches the
 * path.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

public class TimeLineInfo {
    private String time; //时间
    private String path; //路径
    private int count; //数量

    /**
     * Stores each argument as given, with no null check and no range check on count.
     */
    public TimeLineInfo(String time, String path, int count) {
        this.time = time;
        this.path = path;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "TimeLineInfo{" +
                "time='" + time + '\'' +
                ", path='" + path + '\'' +
                ", count=" + count +
                '}';
    }
}
