/*
 * Holds one review as the reviews integration gives it, readable only through getters: the writer,
 * the date, the score, the title, the text and the vote counts.
 */
package privaza.android.baselib.model.integrations;

/**
 * One product review from the reviews integration.
 */
public class ReviewlistModel {
    private String display_name;
    private String created_at;
    /**
     * An Integer, unlike the vote counts, so it can be null; unboxing a null score to int throws a
     * NullPointerException.
     */
    private Integer score;
    private String title;
    private String content;
    private int votes_up;
    private int votes_down;

    public String getDisplay_name() {
        return display_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Integer getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getVotes_up() {
        return votes_up;
    }

    public int getVotes_down() {
        return votes_down;
    }
}
