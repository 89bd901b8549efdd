/*
 * Lets the reader open, create and tap annotations. displayAnnotationWithListener routes an
 * annotation by content type either to the text info screen or to the sketch drawing activity, and
 * keeps the listener and annotation so the result can be applied later. handleTap hit-tests a tap
 * first against drawn annotations, then against highlight rectangles. It then sends the hit
 * annotation to the presenter, opens an editable highlight, or names the owner of a shared one in
 * a toast. The presenter, share presenter and bitmap provider are not set by the constructor and
 * must be assigned before the methods that use them run.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.activities.AnnotationInfosActivity;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.notes.activities.DrawNoteActivity;
import com.ixrovel.android.reader.model.HighlightLayout;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.AnnotationPresenter;
import com.ixrovel.android.reader.presenters.GroupSharePresenter;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.cloud.share.ShareEntry;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.library.helpers.AnnotationHelper;

import java.util.Collection;
import java.util.List;

import app.popup.BalloonPopupMenu;

public final class AnnotationView implements AnnotationPresenter.AnnotationView {

    /**
     * Builds the on-screen placements of a page's drawn annotations, which handleTap measures taps
     * against.
     */
    private final AnnotationRenderer hitTester;
    private final Context context;

    /**
     * Used to reach the reader's activity, to start the drawing activity for a result and to
     * refresh the options menu.
     */
    final ReaderView readerView;

    AnnotationPresenter presenter;
    /**
     * Listener kept for the annotation last opened for editing; it is replaced only when an
     * activity is actually launched.
     */
    AnnotationPresenter.AnnotationListener callbacks;
    GroupSharePresenter sharePresenter;
    /** Sketch annotation opened in the drawing activity. */
    Annotation pendingAnnotation;

    /** A balloon popup for note creation. */
    BalloonPopupMenu notePopup;

    /** Provider of bitmaps for Activities. */
    public AnnotationView.BitmapProvider bitmapProvider;

    /**
     * Supplies the bitmap needed to open a sketch annotation without background.
     */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }


    /**
     * The context is stored as given, while the renderer and the reader view are checked for null.
     */
    public AnnotationView(Context context, AnnotationRenderer hitTester, ReaderView readerView) {
        this.context = context;
        this.hitTester = ContextHelper.checkNotNull(hitTester);
        this.readerView = ContextHelper.checkNotNull(readerView);
    }

    @Override
    public void displayAnnotation(Annotation annotation) {
        // A null listener makes the next method install its default presenter-backed listener.
        displayAnnotationWithListener(annotation, null);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void displayAnnotationWithListener(Annotation annotation, AnnotationPresenter.AnnotationListener callbacks) {
        // Default listener: additions go to the presenter, updates are ignored, and removals
        // either delete from the store or delete the annotation.
        if (callbacks == null) {
            callbacks = new AnnotationPresenter.AnnotationListener() {
                @Override
                public void onAnnotationAdded(Annotation annotation) {
                    presenter.addAnnotation(annotation);
                }

                @Override
                public void onAnnotationUpdated(Annotation annotation) {
                }

                @Override
                public void onAnnotationRemoved(Annotation annotation) {
                    // A highlight whose content type is not empty is removed through
                    // deleteFromStore; every other annotation goes through deleteAnnotation.
                    if (annotation.isHighlight() && !annotation.getContentType().isEmpty()) {
                        presenter.deleteFromStore(annotation);
                    } else {
                        presenter.deleteAnnotation(annotation);
                    }
                }
            };
        }

        Intent annotationIntent = null;
        // TEXT and WORD annotations open the info screen and SKETCH ones open the drawing
        // activity; any other content type opens nothing.
        if (annotation.getContentType() == ContentType.TEXT || annotation.getContentType() == ContentType.WORD) {
            // The annotation is parked in the static field of BaseReaderView, not in this object's
            // pendingAnnotation, which only sketches use.
            BaseReaderView.pendingAnnotation = annotation;
            this.callbacks = callbacks;
            AnnotationInfosActivity.openAnnotation(readerView.getReaderChrome().getActivity(), annotation, false, false);
        } else if (annotation.getContentType() == ContentType.SKETCH) {
            // A sketch without a background is opened with the provider's bitmap. If that bitmap
            // is null, nothing is launched, and the listener and pending annotation keep their
            // earlier values.
            if (annotation.getBackgroundType() == BackgroundType.NONE) {
                Bitmap bitmap = bitmapProvider.getBitmap();
                if (bitmap == null) {
                    Log.w("AnnotationActivityView", "Missing bitmap, can't open annotation: " + annotation);
                } else {
                    annotationIntent = DrawNoteActivity.createIntentWithBitmap(context, annotation, bitmap);
                }
            } else {
                annotationIntent = DrawNoteActivity.createIntent(context, annotation);
            }
            if (annotationIntent != null) {
                this.callbacks = callbacks;
                pendingAnnotation = annotation;
                DrawNoteActivity.prepareLaunch();
                // Request code 5489 identifies the drawing activity's result when it comes back to
                // the reader view.
                readerView.startActivityForResult(annotationIntent, 5489);
            }
        }
    }

    /**
     * Handles a tap on an existing annotation.
     *
     * @param touch tap details
     * @return true if touch consumed, otherwise false
     */
    public boolean handleTap(TouchInfo touch) {
        // Taps are handled only on the page the presenter reports as active; otherwise false
        // leaves the touch to other handlers.
        Bookmark2 page = touch.pageModel;
        if (page == null || !presenter.getPresenter().isActivePage(page.index)) {
            return false;
        }

        final int x = touch.x;
        final int y = touch.y;
        // first try drawing
        Annotation tappedAnnotation = null;
        // With a threshold of 9, a tap outside every shape still picks the nearest one if its
        // distance is between 1 and 8 pixels; a tap inside a shape wins at once.
        int minDist = 10 - 1;
        for (AnnotationRenderer.PlacedAnnotation p : hitTester.buildPlacements(page.getAnnotations(), page, touch.tile)) {
            final Rect bounds = p.bounds;
            // Distance in tile coordinates is zero inside the bounds, else the nearer horizontal
            // edge gap plus the nearer vertical edge gap. For bounds left 10, top 10, right 50,
            // bottom 50 and a tap at tile point (53, 52), this gives min(43, 3) + min(42, 2) = 5,
            // close enough to select.
            int dist = bounds.contains(x - touch.tile.left, y - touch.tile.top) ? 0 : Math.min(Math.abs(x - touch.tile.left - bounds.left), Math.abs(x - touch.tile.left - bounds.right)) + Math.min(Math.abs(y - touch.tile.top - bounds.top), Math.abs(y - touch.tile.top - bounds.bottom));
            if (dist <= 0) {
                tappedAnnotation = p.annotation;
                break;
            } else if (dist < minDist) {
                tappedAnnotation = p.annotation;
                minDist = dist;
            }
        }
        if (tappedAnnotation != null) {
            presenter.sendAnnotation(tappedAnnotation);
            return true;
        }

        // then highlights
        final HighlightLayout rectProvider = page.highlightLayout;
        // Highlight rectangles are measured in page coordinates, not the tile coordinates used for
        // drawn annotations.
        final int xRel = touch.pageX;
        final int yRel = touch.pageY;
        minDist = 10 - 1;
        Highlight tappedHighlight = null;
        boolean stop = false;
        for (Annotation ann : page.getAnnotations()) {
            if (ann.isHighlight()) {
                Highlight highlight = (Highlight) ann;
                // A highlight with no rectangles for this tile is skipped.
                Collection<PRectangle> rects = rectProvider.getRects(highlight, touch.tile);
                if (rects != null) {
                    for (PRectangle r : rects) {
                        int dist = r.containsPoint(xRel, yRel) ? 0 : Math.min(Math.abs(xRel - r.x), Math.abs(xRel - r.getRight())) + Math.min(Math.abs(yRel - r.y), Math.abs(yRel - r.getBottom()));
                        if (dist <= 0) {
                            tappedHighlight = highlight;
                            // An exact hit must leave both loops, so the flag carries the break
                            // out of the inner rectangle loop.
                            stop = true;
                            break;
                        } else if (dist < minDist) {
                            tappedHighlight = highlight;
                            minDist = dist;
                        }
                    }
                }
                if (stop) {
                    break;
                }
            }
        }

        if (tappedHighlight != null) {
            // Editable highlights go to the highlight presenter with the touch details; the others
            // only show who owns them.
            if (AnnotationHelper.isEditable(tappedHighlight)) {
                presenter.getHighlightPresenter().onHighlightClicked(tappedHighlight, touch);
            } else {
                // The highlight belongs to another member of the share group: tell who owns it.
                CloudShareService shareService = sharePresenter.groupManager;
                BookInfos infos = sharePresenter.getBookInfos();
                Integer authorId = tappedHighlight.ownerId;
                List<ShareEntry> shares = shareService.getBookShares(infos);
                GroupMember author;
                // An unset or zero owner id, or a book with no shares, is shown as the current
                // user, GroupMember.ME.
                if (authorId != null && authorId.intValue() != 0 && !shares.isEmpty()) {
                    ShareEntry match = null;
                    // The author is looked for among the members the book is shared with.
                    for (ShareEntry record : shares) {
                        if (authorId.equals(record.getRecipientId())) {
                            match = record;
                            break;
                        }
                    }
                    if (match != null) {
                        author = shareService.getMember(match.getRecipientId());
                    } else {
                        // When no share entry names the owner, the member is looked up directly by
                        // owner id, falling back to ME if unknown.
                        author = ContextHelper.defaultIfNull(shareService.getMember(authorId), GroupMember.ME);
                    }
                } else {
                    author = GroupMember.ME;
                }
                String authorName = author.getDisplayName();

                String message = context.getString(R.string.share_note_readonly, authorName);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            // Any tapped highlight consumes the touch, whether it was opened or only reported.
            return true;
        }
        return false;
    }

    /**
     * Shows popup menu for new note creation.
     *
     * @param view balloon view with popup anchor
     */
    public void showNotePopup(View view) {
        // The popup's two entries create a text or a sketch annotation; the popup itself is kept
        // in notePopup.
        notePopup = NotebookActivity.createAddNoteToolbar(view, new ExitSelectModeRunnable(ContentType.TEXT), new ExitSelectModeRunnable(ContentType.SKETCH));
    }

    /**
     * Popup action that asks the presenter for a new annotation of the chosen type and then
     * refreshes the reader's menu.
     */
    private final class ExitSelectModeRunnable implements Runnable {
        private final ContentType type;

        private ExitSelectModeRunnable(ContentType type) {
            this.type = type;
        }

        @Override
        public void run() {
            Log.w("AnnotationActivityView", "TODO: exitSelectModeIfNeeded()");
            // Only TEXT and SKETCH create an annotation, but the menu is invalidated for any type.
            switch (type) {
                case TEXT:
                    presenter.addTextAnnotation();
                    break;
                case SKETCH:
                    presenter.addSketchAnnotation();
                    break;
                default:
                    break;
            }
            readerView.invalidateMenu();
        }
    }
}
