/*
 * Holds one class question and its reply as strings: the IDs of the question, its timetable entry
 * and the student, the question text and when it was asked, and the answer and when it was given.
 */
package cn.soltetro.smartclassroom.model;

public class Question {
    private String questionID;
    private String timetableID;
    private String studentID;
    private String question;
    /**
     * Times are kept as the strings they are set with; nothing here parses or compares them.
     */
    private String questionTime;
    private String answer;
    private String answerTime;

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public void setTimetableID(String timetableID) {
        this.timetableID = timetableID;
    }

    public void setStudentID(String studentID) {
        this.studentID = studentID;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionTime() {
        return questionTime;
    }

    public void setQuestionTime(String questionTime) {
        this.questionTime = questionTime;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }
}
