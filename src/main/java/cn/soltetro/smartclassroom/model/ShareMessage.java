/*
 * Mutable data holder for one post on the share square. It ties the post ID to the author's ID,
 * name and avatar ID, the message text, an optional picture ID, the like count and the publish
 * time. All eight fields are Strings with plain getters and setters, and each starts out null.
 */
package cn.soltetro.smartclassroom.model;

public class ShareMessage {
    private String squareID;
    private String studentID;
    private String studentName;
    private String studentAvatarID;
    private String message;
    private String pictureID;
    /**
     * The like count is held as text, so adding a like or sorting by likes means parsing this
     * value first.
     */
    private String thumbsUpNum;
    private String publishTime;

    public String getSquareID() {
        return squareID;
    }

    public void setSquareID(String squareID) {
        this.squareID = squareID;
    }

    public String getStudentID() {
        return studentID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentAvatarID() {
        return studentAvatarID;
    }

    public void setStudentAvatarID(String studentAvatarID) {
        this.studentAvatarID = studentAvatarID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getThumbsUpNum() {
        return thumbsUpNum;
    }

    public void setThumbsUpNum(String thumbsUpNum) {
        this.thumbsUpNum = thumbsUpNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
