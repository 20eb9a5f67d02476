/*
 * A mutable data holder that pairs a Long point value with an audio file string and a timestamp.
 * The Date is stored and returned as the same reference.
 */
package gw.raskleyka.pojo;

import java.util.Date;

public class AudioFragment {
    public AudioFragment() {
    }

    private Long point;
    private String audiofile;
    private Date time;

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public String getAudiofile() {
        return audiofile;
    }

    public void setAudiofile(String audiofile) {
        this.audiofile = audiofile;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
