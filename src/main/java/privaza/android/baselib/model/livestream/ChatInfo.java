package privaza.android.baselib.model.livestream;

/**
 * One chat message of a live stream, with the message it replies to, if any.
 */
public class ChatInfo {
    private String userId;
    private String text;
    private ReplyInfo replyInfo;

    public ChatInfo(String userId, String text) {
        this.userId = userId;
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public static class ReplyInfo {
        private String userId;
        private String text;

        public String getUserId() {
            return userId;
        }

        public String getText() {
            return text;
        }
    }
}
