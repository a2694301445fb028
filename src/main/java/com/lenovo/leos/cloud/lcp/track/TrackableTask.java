/*
 * Adds timing and tracking hooks to a Task. notifyStart records the start time and then calls
 * trackEventStart. notifyFinish stores the elapsed milliseconds in cost before calling
 * trackEventEnd. The event must be set with setEvent before the task starts, or every hook
 * receives null.
 */
package com.lenovo.leos.cloud.lcp.track;

import com.lenovo.leos.cloud.lcp.task.Task;
import com.lenovo.leos.cloud.lcp.track.inter.Trackable;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;

public abstract class TrackableTask extends Task
        implements Trackable {

    private TrackEvent event;

    private long startTimeStamp;
    protected long cost;


    @Override
    protected boolean execute() {
        // Returns false whether or not resolveTrackType succeeds; an exception there shows only as
        // setResult(1).
        try {
            resolveTrackType(event);
        } catch (Exception e) {
            setResult(1);
        }

        return false;
    }

    @Override
    public String getTrackEvent() {
        return event != null ? event.toString() : null;
    }

    @Override
    protected void notifyFinish() {
        cost = System.currentTimeMillis() - startTimeStamp;
        super.notifyFinish();
        trackEventEnd(event);
    }

    @Override
    protected void notifyStart() {
        super.notifyStart();
        startTimeStamp = System.currentTimeMillis();
        trackEventStart(event);
    }

    public void setEvent(TrackEvent event) {
        this.event = event;
    }

}
