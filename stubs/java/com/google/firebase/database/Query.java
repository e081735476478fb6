// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served here): a
// location, optionally ordered by a child and limited to the last n children; listeners added here
// are called on the main thread with the current data and again whenever it changes.
package com.google.firebase.database;

import java.util.List;

/**
 * Only orderByChild and limitToLast exist in this stub; the Firebase Query also offers orderByKey,
 * orderByValue, startAt, endAt, equalTo, limitToFirst and more.
 */
public class Query {
    final Repo repo;
    final List<String> path;
    final Repo.QuerySpec spec;

    Query(Repo repo, List<String> path, Repo.QuerySpec spec) {
        this.repo = repo;
        this.path = path;
        this.spec = spec;
    }

    public Query orderByChild(String path) {
        if (path == null || path.isEmpty() || path.equals("$key") || path.equals("$value") || path.equals("$priority")) {
            throw new IllegalArgumentException("Can't use '" + path + "' as path, please use appropriate method instead!");
        }
        if (spec.orderByChild != null) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        Repo.parsePath(new java.util.ArrayList<>(), path);
        return new Query(repo, this.path, new Repo.QuerySpec(path, spec.limitToLast));
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (spec.limitToLast != 0) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        return new Query(repo, path, new Repo.QuerySpec(spec.orderByChild, limit));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.add(repo.new Registration(path, spec, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.add(repo.new Registration(path, spec, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.add(repo.new Registration(path, spec, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.remove(path, spec, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(path, spec, listener);
    }
}
