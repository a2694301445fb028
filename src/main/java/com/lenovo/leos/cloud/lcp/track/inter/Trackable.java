/*
 * Callbacks a tracked task implements: start, end, event resolution and a text form of the event.
 */
package com.lenovo.leos.cloud.lcp.track.inter;

import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;

public interface Trackable {

    void trackEventStart(TrackEvent event);

    void trackEventEnd(TrackEvent event);

    String getTrackEvent();

    void resolveTrackType(TrackEvent event) ;
}
