/*
 * Plain data holder for one entry in a course outline: a title plus four string IDs for its video,
 * PDF, slide deck and link resources. Each string field starts null and the flag starts false, and
 * every value is changed only through its setter, with no checks.
 */
package cn.soltetro.smartclassroom.model;

public class Course {
    private boolean isChapter;              // is chapter or section
    private String title;
    private String videoID;
    private String pdfID;
    private String pptID;
    private String linkID;

    public boolean isChapter() {
        return isChapter;
    }

    public void setChapter(boolean chapter) {
        isChapter = chapter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPptID() {
        return pptID;
    }

    public void setPptID(String pptID) {
        this.pptID = pptID;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getPdfID() {
        return pdfID;
    }

    public void setPdfID(String pdfID) {
        this.pdfID = pdfID;
    }

    public String getLinkID() {
        return linkID;
    }

    public void setLinkID(String linkID) {
        this.linkID = linkID;
    }
}
