/*
 * Data holder for one entry of the live stream list, read through its getters. Only viewType and
 * status can change after it is built, so a list can turn entries into headers or update a
 * stream's state in place.
 */
package privaza.android.baselib.model.livestream;

import java.util.List;

/**
 * One live stream of the shop, or, with viewType 0, a section header of the stream list.
 */
public class LiveStreamInfo {
    private String id;
    private int viewType;
    private String status;
    private String name;
    /** Epoch seconds. */
    private long startTime;
    /**
     * Boxed, unlike startTime, so it can be null when no modification time is set; callers must
     * check it before unboxing.
     */
    private Long lastModified;
    private List<Influencer> influencers;

    public String getId() {
        return id;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public List<Influencer> getInfluencers() {
        return influencers;
    }

    public static class Influencer {
        private String name;
        private String designation;

        public String getName() {
            return name;
        }

        public String getDesignation() {
            return designation;
        }
    }
}
