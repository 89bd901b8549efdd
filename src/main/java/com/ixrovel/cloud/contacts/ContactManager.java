/*
 * Holds the most recently loaded list of shareable contacts and lets subclasses fetch it from the
 * cloud and then notify a waiting callback. A subclass's loadMembers fills members, using
 * parseMembers to turn the server's JSON array into GroupMember objects, then calls
 * notifyMembersLoaded. Until the first load, members is an immutable empty list.
 */
package com.ixrovel.cloud.contacts;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the account's contacts from the cloud (the members the account can share with) and tells
 * the screen waiting for them.
 */
public abstract class ContactManager {

    /** The screen waiting for the contacts. */
    public interface Callback {
        <T> LifecycleTransformer<T> bindToLifecycle();

        void onContactListChanged();

        void onLoadFailed();
    }

    /** The contacts last loaded. */
    protected List<GroupMember> members = Collections.emptyList();

    /**
     * Returns the list itself, not a copy; before any load it is the shared immutable empty list,
     * so callers must not add to it.
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    /** Loads the contacts and tells the callback. */
    public abstract void loadMembers(Callback callback, CloudApi client);

    /**
     * Does nothing when the callback is null.
     */
    protected final void notifyMembersLoaded(Callback callback) {
        if (callback != null) {
            callback.onContactListChanged();
        }
    }

    /**
     * Reads the contacts of the cloud's list (entries without an id are left out).
     */
    protected static List<GroupMember> parseMembers(JsonArray contacts) throws JSONException {
        List<GroupMember> members = new ArrayList<>();
        // Walks the array by index over its values list; an empty array gives an empty, mutable
        // list.
        for (int i = 0; i < contacts.values.size(); i++) {
            GroupMember member = GroupMember.from(contacts.getJsonObject(i));
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
