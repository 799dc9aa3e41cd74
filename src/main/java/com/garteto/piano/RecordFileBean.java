/*
 * Holds a recording file's display name, date text and path. All three are set in the constructor
 * and only read afterwards.
 */
package com.garteto.piano;

public class RecordFileBean {

    private String fileName;
    private String fileDate;
    private String filePath;

    public RecordFileBean(String fileName, String fileDate, String filePath) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFilePath() {
        return filePath;
    }
}
