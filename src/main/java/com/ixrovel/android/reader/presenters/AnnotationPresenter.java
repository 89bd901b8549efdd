/*
 * Keeps the book's annotations in memory, ordered by a comparator, and keeps that set in step with
 * the reader settings store and the page models. reloadAnnotations fills the set from the store
 * and, on PDFium, rewrites RMSDK positions into PDFium ones. The add, update, delete and bookmark
 * toggle paths each change the set, persist the change, flag needsRefresh and refresh pages. init
 * must run before isDisplayable or getVisibleAnnotations, because it sets the sharing controller
 * they use. It also queues annotations whose page number is still 0 for a background task that
 * fills them in small time slices.
 */
package com.ixrovel.android.reader.presenters;

import android.content.Context;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.pdfium.PageLabelFormatter;
import com.hw.cookie.ebookreader.engine.pdf.ReaderEngine;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.EulaHolder;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.library.services.AnnotationDeleter;
import com.ixrovel.android.library.services.DeleteRequest;
import com.ixrovel.android.reader.pdf.AnnotationPageLocator;
import com.ixrovel.android.reader.model.PageAwareAnnotationComparator;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.util.NumberUtils;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class AnnotationPresenter extends BasePresenter implements GroupSharePresenter.GroupListener {

	/**
	 * Fills in page numbers by moving the reader to each queued annotation, reading the current
	 * page and saving the result. The queue is shared between successive runs of the same task.
	 */
	private final class PageNumberTask implements Runnable {

		private final Queue<Annotation> pendingAnnotations;

		private PageNumberTask(Queue<Annotation> pendingAnnotations) {
			this.pendingAnnotations = pendingAnnotations;
		}

		@Override
		public void run() {
			boolean update = false;
			// The measuring navigation moves the reader, so the starting position is kept here and
			// restored after the loop.
			Bookmark initialPosition = getBookReader().createBookmark();

			// update as many annotations as possible within 100ms
			long end = System.currentTimeMillis() + 100;

			while (System.currentTimeMillis() < end) {
				Annotation currentAnnotation = pendingAnnotations.poll();
				if (currentAnnotation == null)
					break;

				getBookReader().gotoAnnotation(currentAnnotation);
				currentAnnotation.pageNumber = (float) getBookReader().getCurrentPageNumber();

				getReaderSettings().save(currentAnnotation);

				update = true;
			}

			getBookReader().gotoAnnotation(initialPosition);

			// schedule job for next pending annotations
			if (update && !pendingAnnotations.isEmpty()) {
				AnnotationPresenter.this.presenter.scheduleTask("AnnotationPageNumberTask", this);
			}
		}
	}

	/**
	 * Assigned in init. Until then, isDisplayable and getVisibleAnnotations would dereference
	 * null.
	 */
	protected GroupSharePresenter controller;
	/**
	 * Sorted by page, then by date; a synchronized wrapper, so iteration must still hold the set's
	 * own lock.
	 */
	protected final Set<Annotation> annotations = Collections.synchronizedSet(new TreeSet<>(
			EulaHolder.eulaPresenter.isPageOrderingEnabled() ? new PageAwareAnnotationComparator(this)
					: new AnnotationComparator()));

	/** True when the book holds a highlight over the same range. */
	public final boolean containsHighlight(Highlight range) {
		synchronized (annotations) {
			for (Annotation annotation : annotations) {
				// Null-safe string equality, so two highlights whose start and end locations are
				// both null count as a match.
				if (annotation.isHighlight() && org.apache.commons.lang.StringUtils.equals(annotation.location, range.location)
						&& org.apache.commons.lang.StringUtils.equals(annotation.endLocation, range.endLocation)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Receives annotations from sendAnnotation and supplies the Context for syncAnnotation, so it
	 * must be set before either is called.
	 */
	public AnnotationView view;
	/**
	 * Set to true after every save and delete in this class.
	 */
	boolean needsRefresh;

	public AnnotationPresenter(ReaderPresenter presenter) {
		super(presenter);
	}

	/**
	 * Runs later on the presenter's task queue. updateAnnotation saves and swaps the instance,
	 * then the whole view is redrawn.
	 */
	public final void refreshAnnotation(final Annotation annotation) {
		this.presenter.postTask("RefreshPage", () -> {
            updateAnnotation(annotation);
            AnnotationPresenter.this.presenter.refreshView();
        });
	}

	/**
	 * Récupère les annotations contenues dans le livre
	 */
	public final void reloadAnnotations() {
        BookInfos bookInfos = this.getBookInfos();
        List<Annotation> bookAnnotations = this.getReaderSettings().getAnnotations(this.getBookInfos());
        BookReader reader = this.getBookReader();
        // The set is a TreeSet under the comparator, so any two loaded annotations with the same
        // page and creation time collapse into one entry.
        annotations.clear();
        annotations.addAll(bookAnnotations);

        if (reader.getReaderSdk() == ReaderSDK.PDFIUM) {
            ReaderEngine engine = (ReaderEngine) reader;
            AnnotationPageLocator locator = new AnnotationPageLocator(bookInfos, engine, this.getReaderSettings());

            // convert the positions of annotations created with RMSDK
            List<Annotation> rmsdkAnnotations = new ArrayList<>();
            // The RMSDK items are copied under the lock so the slow conversion below, which
            // navigates and saves, runs without holding it.
            synchronized (annotations) {
                for (Annotation item : annotations) {
                    if (item.getReaderSdk() == ReaderSDK.RMSDK) {
                        rmsdkAnnotations.add(item);
                    }
                }
            }

            for (Annotation annotation : rmsdkAnnotations) {
               if (annotation.isHighlight()) {
                  // Highlights are converted only when the Adobe engine is fully open. Otherwise
                  // they stay tagged RMSDK and are retried on a later reload.
                  if (locator.adobeReader.getOpenMode() == BookReader.OpenMode.COMPLETE) {
                      locator.adobeReader.gotoPage(annotation.pageNumber);
                      PRectangle pageSize = locator.adobeReader.getPageSize((int) annotation.pageNumber);
                      PageTile pageTile = new PageTile(pageSize.width, pageSize.height);
                      List<PRectangle> boxesFromPositions = locator.adobeReader.getRangeBoxes(pageTile, annotation.location, annotation.endLocation);
                      if (!boxesFromPositions.isEmpty()) {
                          locator.pdfiumReader.gotoPage(annotation.pageNumber);
                          // use beginning point of first highlight box
                          PRectangle firstHighlightBox = boxesFromPositions.get(0);
                          ReaderEngine pdfiumReader = locator.pdfiumReader;
                          // Hit-tests just inside the first Adobe box, 1 unit right of its left
                          // edge and a third of its height down. For example, a box at x=100,
                          // y=200, height=30 gives (101, 210).
                          String beginPosStr = pdfiumReader.getPositionAt(pageTile, firstHighlightBox.x + 1, firstHighlightBox.y + (firstHighlightBox.height / 3), true);
                          // use last box
                          PRectangle lastHighlightBox = boxesFromPositions.get(boxesFromPositions.size() - 1);
                          // Hit-tests near the end of the last box, 1 unit past its right edge and
                          // a third of its height above its bottom. For example, right=400,
                          // bottom=230, height=30 gives (401, 220).
                          String endPosStr = locator.pdfiumReader.getPositionAt(pageTile, lastHighlightBox.getRight() + 1, lastHighlightBox.getBottom() - (lastHighlightBox.height / 3), true);

                          String highlightedText = "";
                          // If either position is null the text stays empty, yet the annotation is
                          // still saved and retagged PDFium.
                          if (beginPosStr != null && endPosStr != null) {
                              highlightedText = locator.pdfiumReader.getText(beginPosStr, endPosStr);
                          }
                          annotation.location = beginPosStr;
                          annotation.endLocation = endPosStr;
                          annotation.text = highlightedText;
                          annotation.setReaderSdk(ReaderSDK.PDFIUM);
                          locator.annotationService.save(annotation);
                      }
                  }
                  continue;
               }
               // Non-highlight annotations only need a page, so the formatted page label becomes
               // both the start and the end location.
               int page = locator.getPageIndex(annotation);
               String str = PageLabelFormatter.DEFAULT.format((Number) Integer.valueOf(page), 0).text;
               annotation.location = str;
               annotation.endLocation = str;
               annotation.setReaderSdk(ReaderSDK.PDFIUM);
               locator.annotationService.save(annotation);
            }
        }
	}

	/**
	 * Stamps the current book and account before persisting, so annotations created elsewhere are
	 * attributed here. It then tells the notebook screen to refresh.
	 */
	private synchronized void saveAnnotation(Annotation annotation) {
		annotation.bookId = getBookInfos().id;
		annotation.ownerId = getCloud().getAccount().getAccountUuid();

		getReaderSettings().save(annotation);
		needsRefresh = true;
		NotebookActivity.notifyMustRefresh();
	}

	protected final boolean isDisplayable(Annotation annotation) {
		// All three conditions must hold: a location exists, the annotation is shared with the
		// current groups, and the reader engine can display it.
		return annotation.location != null && controller.isSharedWith(annotation) && getBookReader().canDisplay(annotation);
	}

	/**
	 * @param page la page sur laquelle le bookmark doit être ajouté ou supprimé
	 */
	public final void toggleBookmark(Bookmark2 page) {
		if (page == null) {
            Logger.warn("Failed to toggle bookmark: PageModel is null");
		} else {
            // If the page holds any removable bookmark, the toggle removes every removable
            // bookmark on it. Only when there is none does it add a new one.
            boolean deleteBookmark = false;
            for (Annotation annotation : page.getAnnotations()) {
                if (annotation.isBookmark() && AnnotationHelper.isRemovable(annotation)) {
                    deleteBookmark = true;
                    break;
                }
            }

            if (deleteBookmark) {
                final List<Annotation> removed = new ArrayList<>();
                for (Annotation annotation : page.getAnnotations()) {
                    if (annotation.isBookmark() && AnnotationHelper.isRemovable(annotation)) {
                        annotations.remove(annotation);
                        page.removeAnnotation(annotation);
                        removed.add(annotation);
                    }
                }
                // The removed list captures exactly what left the set and the page. The background
                // task deletes those annotations and their dependents from the store.
                startTask("ToggleBookmarkTask", () -> getReaderSettings().deleteAll(removed, DeleteMode.WITH_DEPS));
            } else {
                Bookmark bookmark = createBookmark(page);
                updateAnnotation(bookmark);
                page.addAnnotation(bookmark);
            }
            presenter.updatePageModel(page);
        }
    }

    /**
     * Builds a bookmark at the page's position and engine but does not save it. toggleBookmark
     * persists it through updateAnnotation.
     */
    public Bookmark createBookmark(Bookmark2 page) {
        Bookmark bookmark = AnnotationFactory.newBookmark();
        bookmark.pageNumber = page.pageNumber;
        bookmark.location = page.position;
        bookmark.setReaderSdk(getBookReader().getReaderSdk());
        return bookmark;
    }

	public abstract void onPageModelChanged(Bookmark2 page);

	/**
	 * Returns a new list on each call. As a side effect, it prunes deleted annotations from the
	 * set while holding its lock.
	 */
	public final synchronized List<Annotation> getVisibleAnnotations() {
		List<Annotation> actualAnnotations = new ArrayList<Annotation>();

		synchronized (annotations) {
			Iterator<Annotation> it = annotations.iterator();
			while (it.hasNext()) {
				Annotation annotation = it.next();
				if (annotation.isDeleted()) {
					it.remove();
				} else if (controller.isSharedWith(annotation)) {
					actualAnnotations.add(annotation);
				}
			}
		}

		return actualAnnotations;
	}

	public final void addAnnotation(Annotation annotation) {
		Logger.debug("Add annotation if needed: " + annotation);
        // An annotation is added when it has no id or is not in the set. contains uses the
        // comparator, so a different annotation with the same page and creation time counts as
        // present.
        if (annotation.id == null || !annotations.contains(annotation)) {
            replaceAnnotation(annotation);
			Bookmark2 currentPageModel = presenter.getCurrentPageModel();
			if (currentPageModel != null) {
				currentPageModel.addAnnotation(annotation);
			} else
				Logger.warn("Ici pageModel est null!!");
        }

        // Saving happens even when the annotation was already present, so edits to a known
        // annotation are persisted.
        saveAnnotation(annotation);
        getReaderView().refreshAnnotationsPanel();
        presenter.refreshPages();
    }

	public final void removeAnnotation(Annotation a_annotation) {
		// Removes from memory only. The store is left untouched.
		annotations.remove(a_annotation);
	}

	public final void updateAnnotation(Annotation a_annotation) {
		// Saves first, then swaps the instance in memory by id.
		saveAnnotation(a_annotation);
		replaceAnnotation(a_annotation);
	}

	/**
	 * Drops the first entry with an equal id, then adds the given instance, all under the set's
	 * lock. TreeSet.add keeps an existing entry that compares equal, so the new instance is not
	 * inserted if another annotation has the same page and date.
	 */
	private void replaceAnnotation(Annotation annotation) {
        synchronized (annotations) {
            Iterator<Annotation> iterator = annotations.iterator();
            while (iterator.hasNext()) {
                Annotation current = iterator.next();
                if (ContextHelper.equal(current.id, annotation.id)) {
                    iterator.remove();
                    break;
                }
            }
            annotations.add(annotation);
        }
    }

	public final void editAnnotationTitle(Annotation annotation) {
		getReaderView().editAnnotationTitle(annotation);
	}

	/**
	 * Listeners get an AnnotationApplier event before the annotation leaves memory. The store
	 * delete, with dependents, runs only for annotations that have an id. A null argument still
	 * flags a refresh.
	 */
	public final synchronized void deleteAnnotation(Annotation annotation) {
		if (annotation != null) {
			Logger.debug("Deleted " + annotation.id);
			presenter.getEventBus().dispatch(new AnnotationApplier(annotation));

			annotations.remove(annotation);
			presenter.refreshPages();
		}
		if (annotation != null && annotation.id != null) {
			getReaderSettings().delete(annotation, DeleteMode.WITH_DEPS);
		}
		needsRefresh = true;
		NotebookActivity.notifyMustRefresh();
    }

    public final void afterAnnotationsDeleted(Collection<Annotation> deletedAnnotations) {
        Logger.debug("afterAnnotationsDeleted, deletedAnnotations: " + deletedAnnotations);
        // An empty collection does nothing. Otherwise the annotations leave the set, and the page
        // models that held them are gathered by the dispatched CollectMatchesListener into a
        // HashSet, so each page is updated once.
        if (!deletedAnnotations.isEmpty()) {
           annotations.removeAll(deletedAnnotations);
            if(deletedAnnotations != null) {
                if (deletedAnnotations.isEmpty()) {
                    return;
                }
                Logger.debug("Deleted " + deletedAnnotations.size());
                HashSet<Bookmark2> pageModels = new HashSet<>();
                presenter.getEventBus().dispatch(new CollectMatchesListener(deletedAnnotations, pageModels));
                presenter.updatePageModels(pageModels);
            }
        }
    }

    public final void addTextAnnotation() {
        createAnnotation(ContentType.TEXT);
    }

    public final void addSketchAnnotation() {
        createAnnotation(ContentType.SKETCH);
    }

    /**
     * Creates a bookmark-kind annotation at the current page with the given content type and hands
     * it to the view without saving. Without a current page it does nothing.
     */
    private void createAnnotation(ContentType contentType) {
        Bookmark2 page = presenter.getCurrentPageModel();
        if (page == null) {
            return;
        }
        Annotation annotation = AnnotationFactory.create(AnnotationKind.BOOKMARK);
        annotation.location = page.position;
        annotation.pageNumber = page.pageNumber;
        annotation.contentType = contentType;
        annotation.bookId = getBookInfos().id;
        annotation.setTitle(getBookInfos().getTitle());
        annotation.setReaderSdk(getBookReader().getReaderSdk());
        sendAnnotation(annotation);
    }

	public final void sendAnnotation(Annotation annotation) {
        view.displayAnnotation(annotation);
    }

	public final void gotoAnnotation(final Annotation annotation) {
        Logger.debug("===== gotoAnnotation: " + annotation);
        startTask("GotoAnnotationTask", () -> {
            Logger.warn("===== gotoAnnotation, in TASK " + annotation);
            // Same SDK: the stored position can be used directly. Otherwise the view offers to jump
            // to the annotation instead.
            if (annotation.getReaderSdk() == getBookReader().getReaderSdk()) {
                presenter.gotoLocation(annotation.location);
            } else {
                AnnotationPresenter.this.runOnUi(() -> {
                    ReaderView readerView = getReaderView();
                    getBookReader().getReaderSdk();
                    readerView.offerJumpToAnnotation(annotation);
                });
            }
        });
    }

	public final HighlightPresenter getHighlightPresenter() {
		return presenter.getHighlightPresenter();
	}

	public final void shareAnnotation(Annotation a_annotation) {
		getReaderView().shareAnnotation(a_annotation);
	}

	public int getAnnotationPage(Annotation a_annotation) {
		// The annotation's stored page number is a float, and the reader presenter maps it to a
		// page index.
		return presenter.toPageIndex(a_annotation.pageNumber);
	}

	public final void init() {
		// Binds the sharing presenter both ways, so group changes call back onGroupsChanged.
		this.controller = presenter.sharingPresenter;
		this.controller.listener = this;
		controller.reloadGroups();

		// compute page for annotations
		Queue<Annotation> pendingAnnotations = new LinkedBlockingQueue<Annotation>();
		synchronized (annotations) {
			for (Annotation annotation : annotations) {
				// A page number of 0 marks an annotation whose page has not been computed yet.
				if (annotation.pageNumber == 0) {
					pendingAnnotations.add(annotation);
				}
			}
		}

		// The page-number task is scheduled only while the reader presenter is not yet
		// initialized. Otherwise queued annotations keep page 0.
		if (!presenter.initialized) {
			presenter.scheduleTask("AnnotationPageNumberTask", new PageNumberTask(pendingAnnotations));
		}
	}

	@Override
	public final void onGroupsChanged() {
		// refresh shown pages for annotations
		startTask("RefreshPageAnnotationsTask", () -> presenter.refreshView());
	}

	public final void deleteFromStore(Annotation annotation) {
		// Removes the annotation from the store only. The in-memory set keeps it.
		getReaderSettings().remove(annotation);
		presenter.refreshPages();
	}

	public final void syncAnnotation(Annotation annotation) {
		final Set<Annotation> annotations = Collections.singleton(annotation);
        // The consumer needs the deleter, which is built after the consumer. The reference is
        // filled before any delete call, so the consumer can read it.
        AtomicReference<AnnotationDeleter> reference = new AtomicReference<>();
        AnnotationDeleter annotationDeleter = new AnnotationDeleter(this.getActivityHost(), NoOpRunnable.NO_OP, new AnnotationResultConsumer(this, annotation, reference, annotations));
        reference.set(annotationDeleter);

        // Annotations with comments or content go through the deleter's delete path. The others
        // get a DeleteRequest built here, with labels for the synced and unsynced counts, passed
        // straight to performDelete.
        if (getReaderSettings().hasComments(Collections.singleton(annotation)) || annotation.hasContent()) {
            annotationDeleter.delete(annotations);
        } else {
            DeleteRequest request = new DeleteRequest<>(annotations, this.view.getContext());
            request.syncedSection.description = annotationDeleter.pluralLabel(request.syncedSection.getCount());
            request.unsyncedSection.description = annotationDeleter.pluralLabel(request.unsyncedSection.getCount());
            request.options = new DeleteRequest.RemoveDocumentsOptions();
            annotationDeleter.performDelete(request);
        }
    }

	final void processAnnotationTask(final Annotation annotation, AtomicReference reference, final Set<Annotation> annotations) throws Exception {
        // The deferred step runs on the io scheduler. For a highlight it removes the annotation
        // from the store when the deleter reports changed, and otherwise redraws it. It emits the
        // negation of changed.
        Observable.defer((Callable) () -> {
            if (annotation.isHighlight()) {
                if (((AnnotationDeleter) reference.get()).changed) {
                    deleteFromStore(annotation);
                } else {
                    presenter.refreshHighlight((Highlight) annotation);
                }
            }
            return Observable.just(Boolean.valueOf(!((AnnotationDeleter) reference.get()).changed));
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleAndroid.bindActivity(this.getReaderView().getReaderChrome().getActivity().lifecycle()))
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) deleted -> {
                    presenter.refreshView();
                    if (deleted) {
                        afterAnnotationsDeleted(annotations);
                    }
                    presenter.refreshPages();
                });
    }

	/**
	 * Callbacks handed to the view together with an annotation through
	 * displayAnnotationWithListener.
	 */
	public interface AnnotationListener {

		void onAnnotationAdded(Annotation annotation);

		void onAnnotationRemoved(Annotation annotation);

		void onAnnotationUpdated(Annotation annotation);
	}

	public interface AnnotationView {
		void displayAnnotationWithListener(Annotation annotation, AnnotationListener listener);

		void displayAnnotation(Annotation annotation);

		Context getContext();
	}

	/**
	 * Orders annotations by page number, then by creation time in milliseconds. In the TreeSet,
	 * two annotations with equal page and time are the same element. For example, page 3.0 created
	 * at 1000 and page 3.0 created at 2000 compare negative.
	 */
	public static final class AnnotationComparator implements Comparator<Annotation> {
		@Override
		public int compare(Annotation a0, Annotation a1) {
			int result = java.lang.Double.compare(a0.pageNumber, a1.pageNumber);
			if (result == 0) {
				result = NumberUtils.compareLongs(a0.getCreationDate().getTime(), a1.getCreationDate().getTime());
			}
			return result;
		}

	}
}
