/*
 * Base adapter for selectable annotation lists, binding each row from an Annotation and leaving
 * row contents and click handling to subclasses. onCreateViewHolder inflates the row, binds its
 * views with ButterKnife, stores the holder as the view tag and attaches the subclass click
 * listener. Both bind entry points funnel into bindAnnotation, which applies base selection
 * binding, the checked state, the page label and a hidden title before calling populateViewHolder.
 * Click handlers recover the annotation through getAnnotationFromView, which reads that same tag.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.SelectableRecyclerAdapter;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

public abstract class AnnotationListAdapter extends SelectableRecyclerAdapter {
	final com.ixrovel.cloud.share.CloudShareService cloudShare;
	protected final Context context;
	protected final AnnotationPresenter annotationPresenter;
	protected final com.ixrovel.notes.NoteFilter annotationViewer;
	final Drawable defaultAvatar;

	public AnnotationListAdapter(FormatSupplier<com.ixrovel.android.library.view.SelectionHandler<Annotation>> selectionHandlerFormatSupplier,
								 ActivityWrapper favoritesEditor,
								 AnnotationPresenter annotationPresenter,
			com.ixrovel.notes.NoteFilter annotationViewer,
			final int layoutId,
			final List<Annotation> items,
			com.ixrovel.cloud.share.CloudShareService cloudShare) {
		super(selectionHandlerFormatSupplier, favoritesEditor, layoutId, items);
		this.context = favoritesEditor.getContext();
		this.annotationPresenter = annotationPresenter;
		this.annotationViewer = annotationViewer;
		this.cloudShare = cloudShare;

		// Resolved once per adapter, so every row reuses the same avatar drawable instead of
		// loading it on each bind.
		this.defaultAvatar = AppCompatResources.getDrawable(context, R.drawable.default_avatar_icon);
	}

	public final AnnotationPresenter getAnnotationPresenter() {
		return annotationPresenter;
	}

	/**
	 * Final, so subclasses cannot bypass bindAnnotation; the cast throws ClassCastException if a
	 * holder of another type reaches this adapter.
	 */
	@Override
	public final void bindViewHolder(ViewHolder holder, int position) {
		AnnotationViewHolder annotationViewHolder = (AnnotationViewHolder)holder;
		bindAnnotation(annotationViewHolder, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AnnotationViewHolder annotationViewHolder = (AnnotationViewHolder)holder;
		bindAnnotation(annotationViewHolder, position);
	}

	private void bindAnnotation(AnnotationViewHolder holder, int position) {
		// Calls the superclass implementation directly, not the final override above, so there is
		// no recursion back into bindAnnotation.
		super.bindViewHolder(holder, position);

		final Annotation annotation = getItem(position);
		holder.annotation = annotation;

		// Checked state is looked up by annotation rather than by position, so it stays with the
		// same annotation even if the list order changes.
		boolean showBox = checkedItems.isChecked(annotation);
		Checkable annotationListItemView = (Checkable) holder.itemView;
		annotationListItemView.setChecked(showBox);

		TextView pageNumberView = holder.pageNumberView;
		// The page is joined to "" so it is passed to the format string as text.
		ViewUtils.setText((View) pageNumberView, (CharSequence) BookariApplication.getInstance().getString(R.string.page_number_abr, "" + annotationPresenter.getAnnotationPage(annotation)));
		// The title is hidden here first; populateViewHolder runs afterwards and can show it
		// again, so this call must stay before it.
		ViewUtils.setGone(holder.titleView);
		populateViewHolder(annotation, holder);
	}

	protected abstract void populateViewHolder(Annotation annotation, AnnotationViewHolder holder);

	protected abstract View.OnClickListener getClickListener();

	protected static Annotation getAnnotationFromView(View view) {
		// Works only on views tagged in onCreateViewHolder; any other tag fails the cast.
		AnnotationViewHolder holder = (AnnotationViewHolder) view.getTag();
		return holder.annotation;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = this.inflater.inflate(layoutId, parent, false);
		final AnnotationViewHolder holder = new AnnotationViewHolder(this, multiSelectListener, view, multiSelector);
		ButterKnife.bind(holder, view);
		// The tag must be set before rows are clicked, because getAnnotationFromView reads it from
		// the clicked view.
		view.setTag(holder);
		view.setOnClickListener(getClickListener());

		return holder;
	}
}
