/*
 * Holds the fields read back from a finished recording's file name, plus its path.
 */
package com.cytetor.record;

public class RecordCacheFile {
    public String teacherId;
    public String studentId;
    public String lessionId;
    public long lessionStartTime;
    public long fileCreateTime;
    public long time;
    public String filePath;
    public long classOverTime;
}
