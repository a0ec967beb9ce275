/*
 * Records one timed span under an id: the start is fixed at construction, while the end and
 * elapsed time stay zero until setEndTime is called.
 */
package vng.wte.common.profiler;

public class ProfileObj {
    private String _id = "";
    private double _time = 0.0;
    private long _start = 0;
    private long _end = 0;
    private boolean _log_scribe = false;
    private int _log_scribe_id = -1;

    public ProfileObj(String id, long start) {
        // The short form passes a scribe id of 0, so the field's default of -1 never survives any
        // constructor.
        this(id, start, false, 0);
    }

    public ProfileObj(String id, long start, boolean log_scribe, int log_scribe_id) {
        _id = id;
        _start = start;
        _log_scribe = log_scribe;
        _log_scribe_id = log_scribe_id;
    }

    public void setEndTime(long end) {
        _end = end;
        // The nanosecond difference is divided by 1,000,000 to give milliseconds, e.g. start
        // 1,000,000 and end 3,500,000 give 2.5.
        _time = (double) (_end - _start) / (1000 * 1000);
    }

    public int getLogScribeId() {
        return _log_scribe_id;
    }

    public boolean getIsLogScribe() {
        return _log_scribe;
    }

    public double getTime() {
        return _time;
    }

    public String getID() {
        return _id;
    }

    public long getStartTime() {
        return _start;
    }

    public long getEndTime() {
        return _end;
    }
}
