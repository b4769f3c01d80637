/*
 * Keeps per-id session objects of type e in a live map, retires them to a pending queue or a
 * single last-session slot, and later sends their string forms in one batch. getSession and
 * handleResult create and fill live sessions, update adds text to a live or pending session, and
 * finish and archive retire them. archive starts a one-shot timer that calls flush eight seconds
 * later. All shared static state is read and written under the class lock, and flushPending keeps
 * archive from scheduling a second flush while one is waiting.
 */
package cn.com.chinatelecom.account.api.d;

import android.content.Context;

import cn.com.chinatelecom.account.api.CtAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UploadManager {

    private static final String TAG = "f";
    /**
     * Live sessions keyed by id. Entries leave the map only through finish or archive.
     */
    private static Map<String, e> sessions = new HashMap<>();
    /**
     * Retired sessions waiting for the next flush. An id can appear twice if it is archived,
     * recreated by getSession and archived again.
     */
    private static List<e> pendingList = new ArrayList<>();
    /**
     * Holds only the most recent finished session. A second finish before a flush replaces the
     * first.
     */
    private static e lastSession = null;
    /**
     * Set to 1 by archive when it schedules a timer, and set back to 0 by flush.
     */
    private static int flushPending = 0;

    public static synchronized e getSession(String sessionId) {
        try {
            e session = null;
            // A missing id, or one mapped to null, falls through to creating and registering a new
            // session. Repeated calls with the same id therefore share one object.
            if (sessions.containsKey(sessionId)) {
                session = sessions.get(sessionId);
            }
            if (session == null) {
                session = new e(sessionId);
                sessions.put(sessionId, session);
            }
            return session;
        } catch (Throwable e) {
            e.printStackTrace();
            return new e(sessionId);
        }
    }

    public static void save(Context context, String session) {
        cn.com.chinatelecom.account.a.c.a(context, session);
    }

    public static synchronized void update(String sessionId, JSONObject jobj, String data) {
        try {
            // A live session receives only data. A pending session first receives the JSON without
            // its "data" key and then data; jobj.remove changes the caller's object. If jobj is
            // null, pending sessions receive nothing.
            if (sessions.containsKey(sessionId)) {
                sessions.get(sessionId).g(data);
            } else if (pendingList.size() > 0) {
                // Every pending entry with a matching id is updated, not only the first one.
                for (e session : pendingList) {
                    if (session.a() != null && session.a().equals(sessionId)) {
                        if (jobj != null) {
                            jobj.remove("data");
                            session.g(jobj.toString());
                            session.g(data);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void flush(Context context) {
        try {
            if (context != null) {
                List<String> msgArray = new ArrayList<String>();
                // The strings are built under the lock but sent after the lock is released, so
                // sending does not block other callers of this class.
                synchronized (UploadManager.class) {
                    if (lastSession != null) {
                        msgArray.add(lastSession.toString());
                        lastSession = null;
                    }

                    for (e session : pendingList) {
                        msgArray.add(session.toString());
                    }

                    // Clearing the flag here lets the next archive schedule a new timer.
                    flushPending = 0;
                    pendingList.clear();
                }

                if (!msgArray.isEmpty()) {
                    cn.com.chinatelecom.account.a.c.a(context, msgArray);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static synchronized void finish(String sessionId) {
        try {
            if (sessions.containsKey(sessionId)) {
                e session = sessions.get(sessionId);
                // The finished session goes into the single lastSession slot, not pendingList, and
                // no timer is started. It goes out with the next flush that an archive call
                // triggers.
                lastSession = session;
                session.b();
                sessions.remove(sessionId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void handleResult(String sessionId, JSONObject jobj, String url) {
        try {
            // optInt and optString return 0 and an empty string for absent keys, so a reply
            // without "result" counts as success. Only a non-zero result also records the url.
            // Each chained call acts on the value returned by the previous one. A null jobj
            // throws, and the exception is caught.
            int result = jobj.optInt("result");
            String msg = jobj.optString("msg");
            if (result == 0) {
                getSession(sessionId).a(result).e(msg);
            } else {
                getSession(sessionId).a(result).e(msg).d(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void archive(String sessionId) {
        try {
            synchronized (UploadManager.class) {
                if (sessions.containsKey(sessionId)) {
                    e session = sessions.get(sessionId);
                    session.b();
                    pendingList.add(session);
                    sessions.remove(sessionId);
                }

                // Example: three archive calls within eight seconds. The first sets the flag and
                // schedules the timer, the next two only append to pendingList, and a single flush
                // sends all three sessions.
                if (flushPending == 1 || pendingList.isEmpty()) {
                    return;
                }

                flushPending = 1;
            }

            // Each scheduled flush creates its own Timer thread, which the task ends after the
            // flush; the context is read when the task runs, not when it is scheduled.
            final Timer mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    flush(CtAuth.mContext);
                    mTimer.cancel();
                }
            };

            mTimer.schedule(task, 8000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
