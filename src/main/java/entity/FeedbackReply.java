package entity;

/**
 * The latest reply to the user's feedback ticket. content, questionId and id stay null until set.
 */
public class FeedbackReply {
    private String content;
    private String questionId;
    private String id;

    public void setContent(String content) {
        this.content = content;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getId() {
        return id;
    }
}
