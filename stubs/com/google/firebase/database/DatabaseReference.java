/*
 * A path into one static in-memory tree shared by all references, with writes applied at once and
 * listeners answered through the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (see FirebaseDatabase): a path in the in-memory tree. Writes change the tree at once;
 * every listener answer is posted to the main looper, and a lasting listener answers again after
 * each write at, above or under its path.
 */
public class DatabaseReference {

    private static final Map<String, Object> ROOT = new TreeMap<>();
    private static final List<Object[]> LASTING_LISTENERS = new ArrayList<>();
    private static long lastPushTime;
    private static int pushesThisMilli;

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No key is checked here; the library throws on keys holding '.', '#', '$', '[' or ']'.
        String clean = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(path.isEmpty() ? clean : path + "/" + clean);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public synchronized DatabaseReference push() {
        long now = System.currentTimeMillis();
        pushesThisMilli = now == lastPushTime ? pushesThisMilli + 1 : 0;
        lastPushTime = now;
        // Keys are "-" plus a zero-padded 15-digit millisecond time and a 4-digit counter, not the
        // library's 20-character base64-style push IDs, which also carry random characters.
        return child(String.format("-%015d%04d", now, pushesThisMilli));
    }

    public Task<Void> setValue(Object value) {
        write(path, DataSnapshot.toTreeValue(value));
        notifyListeners();
        // The task succeeds at once; the library's task waits for the server.
        return new Task<>(true);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            write(child(entry.getKey()).path, DataSnapshot.toTreeValue(entry.getValue()));
        }
        notifyListeners();
        return new Task<>(true);
    }

    public void keepSynced(boolean keepSynced) {
        // The whole tree is always local.
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (LASTING_LISTENERS) {
            LASTING_LISTENERS.add(new Object[]{path, listener});
        }
        deliver(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (LASTING_LISTENERS) {
            for (int i = LASTING_LISTENERS.size() - 1; i >= 0; i--) {
                if (LASTING_LISTENERS.get(i)[1] == listener) LASTING_LISTENERS.remove(i);
            }
        }
    }

    private void deliver(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (ROOT) {
                    value = DataSnapshot.copy(read(path));
                }
                listener.onDataChange(new DataSnapshot(DatabaseReference.this, value));
            }
        });
    }

    private void notifyListeners() {
        List<Object[]> listeners;
        synchronized (LASTING_LISTENERS) {
            listeners = new ArrayList<>(LASTING_LISTENERS);
        }
        for (Object[] entry : listeners) {
            String other = (String) entry[0];
            if (isAtOrUnder(other, path) || isAtOrUnder(path, other)) {
                new DatabaseReference(other).deliver((ValueEventListener) entry[1]);
            }
        }
    }

    private static boolean isAtOrUnder(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static Object read(String path) {
        Object node = ROOT;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node == ROOT && ROOT.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static void write(String path, Object value) {
        synchronized (ROOT) {
            if (path.isEmpty()) {
                ROOT.clear();
                if (value instanceof Map) ROOT.putAll((Map<String, Object>) value);
                return;
            }
            String[] keys = path.split("/");
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = ROOT;
            for (int i = 0; i < keys.length - 1; i++) {
                parents.add(node);
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = new TreeMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], value);
            // A node left without children is gone, as in the real database.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(keys[i]);
                node = parents.get(i);
            }
        }
    }
}
