/*
 * Holds Validator, which gates a dialog's positive button on a set of field checks. A caller
 * registers checks and e-mail fields and calls watch on the fields to watch. Validation runs only
 * on edits of watched fields or on explicit validate calls, so the button keeps its state until
 * one of these happens. Fields are looked up by id in the dialog on every run instead of being
 * held. Each check is an anonymous Check subclass that pairs a test with the view that shows its
 * error.
 */
package com.ixrovel.android.popups.forms;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrovel.android.popups.input.InputPatterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the fields of form dialogs (sign-up...).
 */
public final class FormDialogs {

    private FormDialogs() {
    }

    /**
     * Keeps a dialog's OK button enabled only while every check passes; each failed check shows
     * its error view. The checks run again whenever a watched field changes.
     */
    public static final class Validator {
        /** Fields whose text must be an e-mail address. */
        public final List<EditText> emailFields = new ArrayList<>();
        /**
         * Fields and error views are looked up in this dialog each time, so the ids must belong to
         * its content view.
         */
        private final Dialog dialog;
        /**
         * May be null; validate then only updates the error views and returns the result.
         */
        private final Button positive;
        /**
         * Checks run in the order they were added, and each keeps its own error view id.
         */
        private final List<Check> checks = new ArrayList<>();

        public Validator(Dialog dialog, Button positive) {
            this.dialog = dialog;
            this.positive = positive;
        }

        /**
         * Returns null when the dialog has no view with that id; the cast throws if the view is
         * not an EditText.
         */
        public EditText findField(int id) {
            return (EditText) dialog.findViewById(id);
        }

        /** Checks the form again whenever the field changes. */
        public void watch(EditText field) {
            // A missing field is ignored, so a findField result can be passed in directly.
            if (field == null) {
                return;
            }
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only afterTextChanged acts, and it checks the whole form, not just this
                    // field, on every edit.
                    validate();
                }
            });
        }

        /** The two fields must hold the same text. */
        public void addMatchCheck(final int fieldId, final int otherFieldId, int errorViewId) {
            checks.add(new Check(errorViewId) {
                @Override
                boolean passes() {
                    // Missing fields read as empty text, so two missing fields match each other.
                    return text(fieldId).equals(text(otherFieldId));
                }
            });
        }

        public void addMinLengthCheck(final int fieldId, final int minLength, int errorViewId) {
            checks.add(new Check(errorViewId) {
                @Override
                boolean passes() {
                    // Length counts chars: with minLength 8, seven chars fail and eight pass.
                    return text(fieldId).length() >= minLength;
                }
            });
        }

        public void addMaxLengthCheck(final int fieldId, final int maxLength, int errorViewId) {
            checks.add(new Check(errorViewId) {
                @Override
                boolean passes() {
                    // A missing field reads as length 0, so it passes any max check whose
                    // maxLength is 0 or more.
                    return text(fieldId).length() <= maxLength;
                }
            });
        }

        /** Runs the checks: shows the errors of the failed ones, enables OK when all pass. */
        public boolean validate() {
            boolean valid = true;
            for (Check check : checks) {
                // Every check runs even after one has failed, so all error views are updated in
                // one pass.
                boolean passes = check.passes();
                View error = dialog.findViewById(check.errorViewId);
                // A check whose error view is missing still counts toward the result.
                if (error != null) {
                    error.setVisibility(passes ? View.GONE : View.VISIBLE);
                }
                valid &= passes;
            }
            for (EditText field : emailFields) {
                // A null entry makes the form invalid. E-mail fields have no error view here and
                // only affect the result.
                valid &= field != null && InputPatterns.EMAIL_PATTERN.matcher(field.getText()).matches();
            }
            if (positive != null) {
                positive.setEnabled(valid);
            }
            return valid;
        }

        private String text(int fieldId) {
            EditText field = findField(fieldId);
            // An absent field counts as the empty string in every check.
            return field == null ? "" : field.getText().toString();
        }

        /**
         * Pairs a test with the id of the view that shows its failure.
         */
        private abstract static class Check {
            final int errorViewId;

            Check(int errorViewId) {
                this.errorViewId = errorViewId;
            }

            abstract boolean passes();
        }
    }
}
