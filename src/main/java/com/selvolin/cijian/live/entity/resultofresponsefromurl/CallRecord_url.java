/*
 * One call record: who called whom, the kind of call, durations in seconds, start time in unix seconds.
 */
package com.selvolin.cijian.live.entity.resultofresponsefromurl;

/**
 * Keeps every value as the string the server sends; nothing here is parsed or checked.
 */
public class CallRecord_url {

    private String id;
    private String uid_from;
    private String uid_to;
    private String call_type;
    /**
     * Seconds as text, so parse it before doing arithmetic; for example, "90" is 1 min 30 s.
     */
    private String video_duration;
    private String audio_duration;
    /**
     * Unix seconds: multiply by 1000 before using it with Java's millisecond-based Date, e.g.
     * "1000" becomes 1000000 ms.
     */
    private String start_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid_from() {
        return uid_from;
    }

    public void setUid_from(String uid_from) {
        this.uid_from = uid_from;
    }

    public String getUid_to() {
        return uid_to;
    }

    public void setUid_to(String uid_to) {
        this.uid_to = uid_to;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(String audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
