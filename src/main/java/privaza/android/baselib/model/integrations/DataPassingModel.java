package privaza.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * The reviews of a product as the reviews integration returns them: the list, the average score and the count.
 */
public class DataPassingModel {
    private ArrayList<ReviewlistModel> reviewlistModels = new ArrayList<>();
    private float avgreview;
    private int totalreview;

    public ArrayList<ReviewlistModel> getReviewlistModels() {
        return reviewlistModels;
    }

    public float getAvgreview() {
        return avgreview;
    }

    public int getTotalreview() {
        return totalreview;
    }
}
