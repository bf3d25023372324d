/*
 * Mutable data holder for one homework question: its bank ID, question text, type, time limit and
 * answer resource. Each is stored as a String and is read or written only through the matching
 * accessor, with no validation or conversion.
 */
package cn.soltetro.smartclassroom.model;

public class Homework {
    private String homeworkBankID;
    private String homeworkQuestion;
    private String homeworkType;
    /**
     * The time limit is kept as text, so any numeric use has to parse it first; until it is set it
     * stays null.
     */
    private String homeworkTimeLimit;
    private String answerResource;

    public String getHomeworkBankID() {
        return homeworkBankID;
    }

    public void setHomeworkBankID(String homeworkBankID) {
        this.homeworkBankID = homeworkBankID;
    }

    public String getHomeworkQuestion() {
        return homeworkQuestion;
    }

    public void setHomeworkQuestion(String homeworkQuestion) {
        this.homeworkQuestion = homeworkQuestion;
    }

    public String getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }

    public String getHomeworkTimeLimit() {
        return homeworkTimeLimit;
    }

    public void setHomeworkTimeLimit(String homeworkTimeLimit) {
        this.homeworkTimeLimit = homeworkTimeLimit;
    }

    public String getAnswerResource() {
        return answerResource;
    }

    public void setAnswerResource(String answerResource) {
        this.answerResource = answerResource;
    }
}
