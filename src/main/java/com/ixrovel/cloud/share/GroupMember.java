/*
 * Models a cloud member: either a person or a group with nested members. It is built from the
 * cloud's contact JSON by from(), or field by field by the store's row mapper. Identity follows
 * uuid when one is set and falls back to email otherwise; equals and hashCode both use that key,
 * so members behave consistently in sets and maps. isMe compares against ME's uuid, which stays
 * null until it is filled, so until then only the ME instance itself counts. compareTo orders
 * members by display name, ignoring case.
 */
package com.ixrovel.cloud.share;

import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A cloud user the account shares with (a contact, or a group), or the account holder itself
 * ({@link #ME}). Members are the same when their uuids are; a member invited by email has no uuid
 * yet.
 */
public class GroupMember implements Comparable<GroupMember> {

    /**
     * The signed-in user; CloudShareService fills in its uuid and name.
     */
    public static final GroupMember ME = new GroupMember((String) null);

    /**
     * By display name, case-insensitively.
     */
    public static final Comparator<GroupMember> COMPARATOR = GroupMemberComparator.INSTANCE;

    private Integer uuid;
    private String email;
    private String pseudo;
    private String avatar;
    private boolean group;
    private Date lastPictureDate;
    /**
     * Filled by from() from the nested "members" array. getMembers hands out this same list, not a
     * copy.
     */
    private final List<GroupMember> members = new ArrayList<>();

    /**
     * A member known only by email (not yet a cloud user).
     */
    public GroupMember(String email) {
        this.email = email;
    }

    /**
     * Reads a contact of the cloud's contact list: {"id", "email", "pseudo", "avatar", "group",
     * "members" (a group's, in the same form)}; null without an id.
     */
    public static GroupMember from(JsonObject json) {
        // A missing or zero id means the contact is not a cloud user. The contact is then dropped
        // (null) rather than built with uuid 0.
        int id = json.optInt("id", 0);
        if (id == 0) {
            return null;
        }
        GroupMember member = new GroupMember(json.optString("email", null));
        member.uuid = id;
        member.pseudo = json.optString("pseudo", null);
        member.avatar = json.optString("avatar", null);
        member.group = json.optBoolean("group", false);
        JsonArray members = json.optJsonArray("members");
        // The null guard gives a contact without "members" an empty list. Entries that are not
        // objects, or that have no id, are skipped. Nested groups recurse to any depth.
        for (int i = 0; members != null && i < members.values.size(); i++) {
            JsonObject item = members.optJsonObject(i);
            GroupMember m = item == null ? null : from(item);
            if (m != null) {
                member.members.add(m);
            }
        }
        return member;
    }

    public Integer getUuid() {
        return uuid;
    }

    public void setUuid(Integer uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    /**
     * @return the members of a group (empty for a person)
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    public Date getLastPictureDate() {
        return lastPictureDate;
    }

    public void setLastPictureDate(Date lastPictureDate) {
        this.lastPictureDate = lastPictureDate;
    }

    /**
     * @return true for a member known only by email (not a cloud user yet)
     */
    public boolean isEmail() {
        return uuid == null;
    }

    /**
     * @return true for the account holder
     */
    public boolean isMe() {
        // True for the ME instance itself, or for any member whose uuid equals ME's. While ME's
        // uuid is null, only ME itself qualifies.
        return this == ME || (uuid != null && uuid.equals(ME.uuid));
    }

    /**
     * @return true when the uuid is the account holder's
     */
    public static boolean isMe(Integer uuid) {
        return uuid != null && uuid.equals(ME.uuid);
    }

    /**
     * The pseudo, else the email.
     */
    public String getDisplayName() {
        // An empty pseudo also falls back to the email. The result is null when both are absent.
        return pseudo != null && !pseudo.isEmpty() ? pseudo : email;
    }

    @Override
    public int compareTo(GroupMember other) {
        if (other == null) {
            return 1;
        }
        // Null names compare as empty strings, so nameless members sort first. A null other
        // returns 1, which sorts null before this member.
        String a = getDisplayName() == null ? "" : getDisplayName();
        String b = other.getDisplayName() == null ? "" : other.getDisplayName();
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupMember)) {
            return false;
        }
        GroupMember other = (GroupMember) o;
        // When this member has a uuid, only uuids count and emails may differ. Without one, the
        // other member must also lack a uuid and carry the same non-null email.
        return uuid != null ? uuid.equals(other.uuid) : other.uuid == null && email != null && email.equals(other.email);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals: the uuid's hash, else the email's hash, else 0.
        return uuid != null ? uuid.hashCode() : (email == null ? 0 : email.hashCode());
    }

    @Override
    public String toString() {
        return "GroupMember[" + uuid + ", " + getDisplayName() + "]";
    }
}
