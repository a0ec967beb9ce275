/*
 * Collects named groups of timed spans and renders them as text. A static registry hands out one
 * ProfilerLog per name. Each instance maps span ids to ProfileObj in first-insertion order.
 * doStartLog stamps a start and doEndLog later stamps the end on the same id. The dump methods
 * then list every span with its elapsed milliseconds. When debug is false, start, end and both
 * dumps do nothing, but clear and getLogList still act on the map.
 */
package vng.wte.common.profiler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProfilerLog {
    /**
     * Shared by every caller and keyed by name. The shown code never removes an entry, so each
     * named profiler lives as long as the class.
     */
    private static Map<String, ProfilerLog> INSTANCES = Collections.synchronizedMap(new HashMap<String, ProfilerLog>());
    /**
     * Only serialises creation; reads of the registry rely on the synchronized map alone.
     */
    private static final Lock createLock_ = new ReentrantLock();
    protected LinkedHashMap<String, ProfileObj> _array = null;
    protected boolean _debug = true;

    public static ProfilerLog getInstance(String name) {
        return getInstance(name, true);
    }

    /**
     * The debug flag applies only when the name is first created. Later calls return the existing
     * instance whatever flag they pass.
     */
    public static ProfilerLog getInstance(String name, boolean debug) {
        // check hash table if already have bean
        if (!INSTANCES.containsKey(name)) {

            // lock
            createLock_.lock();

            // if no other threads has waiting for create and
            // created bean during locking
            try {
                // Checked again under the lock so that two threads that both saw the name missing
                // create only one instance.
                if (!INSTANCES.containsKey(name)) {
                    // create bean and cache it
                    INSTANCES.put(name, new ProfilerLog(debug));

                }
            } finally {
                createLock_.unlock();
            }
        }

        // Read after the lock is released; the entry was put either by this call or by an earlier
        // one.
        return INSTANCES.get(name);

    }

    public ProfilerLog() {
        this(true);
    }

    public ProfilerLog(boolean debug) {
        _debug = debug;
        // A LinkedHashMap keeps dump order as first started. Restarting an existing id replaces
        // its ProfileObj but keeps its original position.
        _array = new LinkedHashMap<String, ProfileObj>();
    }

    /*
     * Start a log profile
     */
    public void doStartLog(String id) {
        doStartLog(id, false, 0);
    }

    public void doStartLog(String id, boolean log_scribe, int log_scribe_id) {
        if (!_debug)
            return;

        // An empty id is ignored. A null id passes this check, since "".equals(null) is false.
        if ("".equals(id))
            return;

        // nanoTime is only meaningful as a difference, which ProfileObj takes against the end
        // stamp.
        long start = System.nanoTime();
        _array.put(id, new ProfileObj(id, start, log_scribe, log_scribe_id));
    }

    /**
     * End a log profile, set end time
     * 
     * @param id
     */
    public void doEndLog(String id) {
        if (!_debug)
            return;

        if ("".equals(id))
            return;

        // Ending an id that was never started is a silent no-op. Ending the same id twice moves
        // the end to the later call.
        if (_array.containsKey(id)) {
            ProfileObj obj = _array.get(id);
            long end = System.nanoTime();

            obj.setEndTime(end);
        }
    }

    /**
     * Clear profiler data
     */
    public void clear() {
        // Runs even with debug off and drops every span, started or finished.
        _array.clear();
    }

    public Map<String, ProfileObj> getLogList() {
        return _array;
    }

    /**
     * Write ProfileObj into a string for console
     * 
     * @return String
     */
    public String dumpLogConsole() {
        if (!_debug)
            return "";

        String _return = "";
        ProfileObj obj;
        int count = 1;

        if (_array != null && _array.size() > 0) {
            Iterator<String> iterator = _array.keySet().iterator();
            // Five fixed decimals, e.g. 2.5 prints as 2.50000. A span never ended prints 0.00000.
            NumberFormat formatter = new DecimalFormat("#0.00000");

            _return = "---------------------------------------------------------------------------\nModule Log Profiler\nNo.\tID\tTime elapsed in msecs\n";

            while (iterator.hasNext()) {
                String key = iterator.next();

                obj = _array.get(key);
                // Post-increment numbers the rows from 1.
                _return += count++ + "\t" + obj.getID();

                if (obj.getIsLogScribe())
                    _return += "(log to scribe - " + obj.getLogScribeId() + " )";

                _return += "\t" + formatter.format(obj.getTime()) + "\n";
            }

        }

        // Empty when no spans have been recorded.
        return _return;
    }

    /**
     * Write debug string into a string for html
     * 
     * @return String
     */
    public String dumpLogHtml() {
        if (!_debug)
            return "";

        String _return = "";
        ProfileObj obj;
        int count = 1;

        if (_array != null && _array.size() > 0) {
            Iterator<String> iterator = _array.keySet().iterator();
            NumberFormat formatter = new DecimalFormat("#0.00000");
            _return = "<table style=\"border-collapse: collapse;\" border=1 cellpadding=5 cellspacing=5>";
            _return += "<tbody><tr><th colspan=\"3\" bgcolor=\"#dddddd\">Module Log Profiler</th></tr><tr><th width=\"50\">No.</th><th>ID</th><th>Time elapsed in msecs</th></tr>";

            while (iterator.hasNext()) {
                String key = iterator.next();
                obj = _array.get(key);

                _return += "<tr><td align=\"center\">" + count++ + "</td><td align=\"left\">" + obj.getID();

                if (obj.getIsLogScribe())
                    _return += "(log to scribe - " + obj.getLogScribeId() + " )";

                // Uses the same millisecond formatting as the console dump, one table row per
                // span.
                _return += "</td><td align=\"left\">" + formatter.format(obj.getTime()) + "</td></tr>";

            }

        }

        // Empty when debug is off or nothing is recorded, so no table markup is emitted.
        return _return;
    }

}
