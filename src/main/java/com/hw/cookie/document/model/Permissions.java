/*
 * Records, per kind of use, how an open document's protection treats it, in its own EnumMap copy
 * so later changes to the caller's map don't reach it. allAllowed sets every kind to ALLOWED, ALL
 * included. Labels is one static slot shared by every instance, null until setLabels is called.
 */
package com.hw.cookie.document.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the protection of an open document allows, per kind of use, as the reader engine reports
 * it.
 */
public final class Permissions {

    /** A kind of use; {@link #id} is the engine's flag for it (ALL: every kind). */
    public enum Type {
        /**
         * Each id apart from ALL is a single bit; ALL is 15, the sum 1 + 2 + 4 + 8 of the other
         * four.
         */
        DISPLAY(1), PRINT(2), COPY(4), PLAY(8), ALL(15);

        public final int id;

        Type(int id) {
            this.id = id;
        }
    }

    /** Whether a kind of use is allowed. */
    public enum State {
        ALLOWED, LIMITED, NOT_ALLOWED
    }

    /** Texts of the states, from the app's resources. */
    public interface Labels {
        String getLimitedLabel();

        String getAllowedLabel();

        String getNotAllowedLabel();

        String getUntilLabel();
    }

    private static Labels labels;

    private final Map<Type, State> states;

    public Permissions(Map<Type, State> states) {
        this.states = new EnumMap<>(Type.class);
        this.states.putAll(states);
    }

    /** Every kind of use allowed: a book that carries no DRM. */
    public static Permissions allAllowed() {
        Map<Type, State> states = new EnumMap<>(Type.class);
        for (Type type : Type.values()) {
            states.put(type, State.ALLOWED);
        }
        return new Permissions(states);
    }

    public static void setLabels(Labels labels) {
        Permissions.labels = labels;
    }

    public static Labels getLabels() {
        return labels;
    }

    /** The state of the given kind of use; one the engine did not report is not allowed. */
    public State getState(Type type) {
        State state = states.get(type);
        return state == null ? State.NOT_ALLOWED : state;
    }

    /** True unless the kind of use is not allowed (a limited use is allowed). */
    public boolean isAllowed(Type type) {
        // LIMITED counts as allowed; only NOT_ALLOWED, or a kind absent from the map, gives false.
        return getState(type) != State.NOT_ALLOWED;
    }

    /** Icon of the state of the given kind of use (a platform drawable). */
    public int getStatusIcon(Type type) {
        // Absent kinds read as NOT_ALLOWED and so fall to the delete icon with it; ALLOWED shows a
        // checked box and LIMITED a history icon.
        switch (getState(type)) {
            case ALLOWED:
                return android.R.drawable.checkbox_on_background;
            case LIMITED:
                return android.R.drawable.ic_menu_recent_history;
            default:
                return android.R.drawable.ic_delete;
        }
    }
}
