package com.lenovo.lps.reaper.sdk.db;

/**
 * The visit session kept in table session: its id, the first, previous and current visit times
 * and the visit count.
 */
public class Session {
    private Long id;
    private Integer sessionId;
    private Long firstView;
    private Long previousView;
    private Long currentView;
    private Integer visits;

    public Session() {
    }

    public Session(Long id) {
        this.id = id;
    }

    public Session(Long id, Integer sessionId, Long firstView, Long previousView, Long currentView, Integer visits) {
        this.id = id;
        this.sessionId = sessionId;
        this.firstView = firstView;
        this.previousView = previousView;
        this.currentView = currentView;
        this.visits = visits;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Long getFirstView() {
        return firstView;
    }

    public void setFirstView(Long firstView) {
        this.firstView = firstView;
    }

    public Long getPreviousView() {
        return previousView;
    }

    public void setPreviousView(Long previousView) {
        this.previousView = previousView;
    }

    public Long getCurrentView() {
        return currentView;
    }

    public void setCurrentView(Long currentView) {
        this.currentView = currentView;
    }

    public Integer getVisits() {
        return visits;
    }

    public void setVisits(Integer visits) {
        this.visits = visits;
    }
}
