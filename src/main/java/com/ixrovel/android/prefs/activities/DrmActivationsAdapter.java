/*
 * Feeds a RecyclerView with one row per DRM activation, plus a trailing add-account row. Rows are
 * told apart by view type: 0 for activations and 1 for the last position. Each type inflates its
 * own layout and holder. Holders own their click listeners, which read the holder's current
 * activation and call back into the activity or the adapter's DrmManager. Changing the default
 * account and replacing the list through setActivations both end in notifyDataSetChanged, so every
 * row is rebound.
 */
package com.ixrovel.android.prefs.activities;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hw.cookie.drm.DrmActivation;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.drm.DrmProvider;

import java.util.List;
import timber.log.Timber;

final class DrmActivationsAdapter extends RecyclerView.Adapter {
    /**
     * Reached by holders through getActivity and by AddAccountViewHolder to add an account. It is
     * also the context passed for activation labels.
     */
    ManageDrmAccountsActivity activity;
    private final DrmManager drmManager;
    /**
     * Starts as the manager's current activations and is replaced wholesale by setActivations. Its
     * size decides which positions are activation rows.
     */
    private List<? extends DrmActivation> activations;

    /**
     * Binds an activation row. Positions at or past the list size belong to the add-account row
     * and are left unbound; for example, with two activations, position 2 is skipped.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DrmActivationsAdapter.DrmAccountViewHolder holder = (DrmActivationsAdapter.DrmAccountViewHolder) viewHolder;
        if (position < this.activations.size()) {
            DrmActivation activation = this.activations.get(position);
            // Stored on the holder so the click listeners act on the activation this row currently
            // shows.
            holder.activation = activation;
            holder.defaultCheckBox.setChecked(activation.isActive());
            holder.emailView.setText(activation.getAccountName());
            Timber.d("getProviderDisplayName: activation: " + activation);
            DrmProvider system = drmManager.getDrmSystem(activation);
            // Every listed activation must map to a DRM system; a missing one aborts binding with
            // an IllegalStateException.
            if (system == null) {
                throw new IllegalStateException("DRM system for activation " + activation + " not found, this MUST not occur");
            }

            // first holds the provider label shown on every row; second holds the DRM system name,
            // shown only when several systems exist.
            Pair displayNameAndDrmSystemName = new Pair<>(system.getActivationLabel(activity, activation), activation.getDrmSystemName());
            holder.providerNameView.setText((CharSequence) displayNameAndDrmSystemName.first);

            // With one DRM system (or none) the system name view is GONE; from two systems up it
            // is visible and filled.
            if (drmManager.getDrmSystems().size() < 2) {
                holder.drmSystemNameView.setVisibility(View.GONE);
            } else {
                holder.drmSystemNameView.setVisibility(View.VISIBLE);
                holder.drmSystemNameView.setText((CharSequence) displayNameAndDrmSystemName.second);
            }
            // For activations that can be default, the radio button mirrors isActive and is
            // clickable only when not active, so the current default cannot be picked again. The
            // default label shows only on the active row. Otherwise both views are made invisible.
            if (drmManager.canBeDefault(activation)) {
                boolean active = activation.isActive();
                holder.defaultCheckBox.setChecked(active);
                holder.defaultCheckBox.setClickable(!active);
                ViewUtils.setVisible(holder.defaultCheckBox);
                ViewUtils.setVisibility(holder.defaultLabelView, active);
            } else {
                ViewUtils.setInvisible(holder.defaultCheckBox);
                ViewUtils.setInvisible(holder.defaultLabelView);
            }
        }
    }

    /**
     * Takes the initial list straight from the manager; later reloads arrive through
     * setActivations.
     */
    DrmActivationsAdapter(ManageDrmAccountsActivity activity, DrmManager drmManager) {
        this.activity = activity;
        this.drmManager = drmManager;
        this.activations = drmManager.getActivations();
    }

    // One extra row at the end for the "add account" item
    @Override
    public final int getItemCount() {
        // With three activations this returns 4; an empty list still yields the single add-account
        // row.
        return activations.size() + 1;
    }

    /**
     * Replaces the list reference and rebinds all rows. RefreshDrmAccountsRunnable calls it on the
     * main thread.
     */
    public final void setActivations(List<? extends DrmActivation> activations) {
        this.activations = activations;
        this.notifyDataSetChanged();
    }

    /**
     * Type 0 is for positions inside the activation list and type 1 for the final add-account
     * position. onCreateViewHolder and onBindViewHolder both rely on this split.
     */
    @Override
    public final int getItemViewType(int position) {
        return position < this.activations.size() ? 0 : 1;
    }

    /**
     * Any type other than 0 inflates the add-account layout. Both holder classes extend
     * RecyclerView.ViewHolder, so the result is returned as one.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object holder;
        if (viewType != 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_drm_account_item, parent, false);
            holder = new DrmActivationsAdapter.AddAccountViewHolder(view, (byte) 0);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drm_account_item, parent, false);
            holder = new DrmActivationsAdapter.DrmAccountViewHolder(view);
        }

        return (RecyclerView.ViewHolder) holder;
    }

    /**
     * Holder for the trailing row. The base constructor calls bindListeners, and this override
     * replaces the three account listeners with a single row click that asks the activity to add
     * an account.
     */
    private final class AddAccountViewHolder extends DrmActivationsAdapter.DrmAccountViewHolder implements View.OnClickListener {
        AddAccountViewHolder(View view, byte ignored) {
            this(view);
        }

        private AddAccountViewHolder(View view) {
            super(view);
        }

        @Override
        protected final void bindListeners(View view) {
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            DrmActivationsAdapter.this.activity.addAccount();
        }
    }

    /**
     * Holder for an activation row. It looks up its views once and keeps the activation last bound
     * to it in a field that its listeners read at click time.
     */
    class DrmAccountViewHolder extends RecyclerView.ViewHolder {
        RadioButton defaultCheckBox;
        DrmActivation activation;
        private TextView providerNameView;
        private TextView defaultLabelView;
        private TextView emailView;
        private TextView drmSystemNameView;
        private ImageButton deactivateButton;

        /**
         * Called from the constructor after the views are looked up. The row, the radio button and
         * the deactivate button each get their own listener.
         */
        protected void bindListeners(View view) {
            view.setOnClickListener(new DrmAccountClickListener(this));
            this.defaultCheckBox.setOnClickListener(new DefaultAccountClickListener(this));
            this.deactivateButton.setOnClickListener(new DeactivateAccountClickListener(this));
        }

        DrmAccountViewHolder(View view) {
            super(view);
            this.defaultCheckBox = (RadioButton) view.findViewById(R.id.default_account_ckb);
            this.providerNameView = (TextView) view.findViewById(R.id.id_provider_display_name);
            this.defaultLabelView = (TextView) view.findViewById(R.id.is_default_drm_account);
            this.emailView = (TextView) view.findViewById(com.google.android.gms.R.id.email);
            this.drmSystemNameView = (TextView) view.findViewById(R.id.drm_system_name);
            this.deactivateButton = (ImageButton) view.findViewById(R.id.deactivate_account_icon_btn);
            // The radio button starts hidden and the label gone until onBindViewHolder decides per
            // activation.
            ViewUtils.setInvisible(this.defaultCheckBox);
            ViewUtils.setGone(this.defaultLabelView);
            this.bindListeners(view);
        }

        ManageDrmAccountsActivity getActivity() {
            return DrmActivationsAdapter.this.activity;
        }

        /**
         * Makes this row's activation the default when the manager allows it, then rebinds every
         * row so the radio buttons and labels follow the new default. Otherwise nothing happens.
         */
        void deactivate() {
            if (DrmActivationsAdapter.this.drmManager.canBeDefault(this.activation)) {
                DrmActivationsAdapter.this.drmManager.setDefaultActivation(this.activation);
                DrmActivationsAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
