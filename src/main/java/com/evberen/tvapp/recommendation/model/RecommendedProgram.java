package com.evberen.tvapp.recommendation.model;

import java.io.Serializable;

/**
 * One recommendation card: what it shows, and the content it opens (type, code, id) with the
 * share already watched (0 to 100).
 */
public class RecommendedProgram implements Serializable {

    private long id;
    private String title;
    private String description;
    private String contentType;
    private String contentCode;
    private int contentId;
    private String cardImageUrl;
    private String cardImageUrl_16_9;
    private String cardImageUrl_4_3;
    private long duration;
    private double progress;

    public RecommendedProgram(long id, String title, String description, String contentType, String contentCode, int contentId,
                              String cardImageUrl, String cardImageUrl_16_9, String cardImageUrl_4_3, long duration, double progress) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.contentType = contentType;
        this.contentCode = contentCode;
        this.contentId = contentId;
        this.cardImageUrl = cardImageUrl;
        this.cardImageUrl_16_9 = cardImageUrl_16_9;
        this.cardImageUrl_4_3 = cardImageUrl_4_3;
        this.duration = duration;
        this.progress = progress;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentCode() {
        return contentCode;
    }

    public int getContentId() {
        return contentId;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public String getCardImageUrl_16_9() {
        return cardImageUrl_16_9;
    }

    public String getCardImageUrl_4_3() {
        return cardImageUrl_4_3;
    }

    /** Running time in ms, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    public double getProgress() {
        return progress;
    }
}
