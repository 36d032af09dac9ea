package privaza.android.baselib.model.livestream;

import java.util.List;

/**
 * The live streams list as the live streaming backend returns it.
 */
public class LiveStreamResponse {
    private List<LiveStreamInfo> liveStreamList;

    public List<LiveStreamInfo> getLiveStreamList() {
        return liveStreamList;
    }
}
