/*
 * Loads cloud synchro states for book list rows in the background and applies them on the main
 * thread. Holders are queued by enqueue; a single StatusWorker runs on an I/O thread and polls the
 * queue. For each holder it stores the book's state in stateMap under a StatusKey and emits a
 * LoadRequest. StatusConsumer then updates the row through SynchroHelper. All queue and worker
 * changes go through this object's lock, which guarantees that at most one worker is active and
 * that a holder enqueued while the worker is stopping starts a new worker.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.ui.adapters.BookViewHolder;
import com.ixrovel.android.library.util.SynchroHelper;
import com.ixrovel.util.PerfTimer;


import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class CloudStatusLoader {

    /**
     * Shared with the worker thread and read back on the main thread by StateCallable, hence the
     * synchronized wrapper.
     */
    public final Map<StatusKey, SynchroState> stateMap;
    /**
     * Holders are added at the head and polled from the tail, so they are processed in arrival
     * order.
     */
    public LinkedList<BookViewHolder> holderQueue;
    private StatusWorker worker;

    final SynchroHelper stateCache;
    final MnoActivity activity;
    /**
     * Read by the worker without a lock; refreshed only in the constructor and in restart.
     */
    public boolean synchroEnabled;

    public CloudStatusLoader(MnoActivity activity) {
        this.activity = activity;
        holderQueue = new LinkedList<>();
        stateMap = Collections.synchronizedMap(new HashMap<>());
        stateCache = new SynchroHelper();
        refreshSynchroEnabled();
    }

    public final void clearStates() {
        stateMap.clear();
    }

    public final synchronized void enqueue(BookViewHolder holder) {
        // A holder already waiting is moved rather than duplicated, so it goes back to the end of
        // the processing order.
        if (holderQueue.contains(holder)) {
            // Remove the older holder reference.
            holderQueue.remove(holder);
        }

        holderQueue.addFirst(holder);

        startWorker();
    }

    private synchronized void startWorker() {
        // Runs only when no worker is active and there is work to do; otherwise the existing
        // worker picks up the new holder on its next poll.
        if (worker == null && !holderQueue.isEmpty()) {
            worker = new StatusWorker(this);
            StatusWorker newWorker = worker;

            Observable.create((ObservableOnSubscribe<Object>) emitter -> newWorker.produce(emitter))
                    .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new StatusConsumer(newWorker), throwable -> {
                        // The check prevents a failing worker from clearing a newer worker that
                        // stop and restart may already have started.
                        synchronized (CloudStatusLoader.this) {
                            if (worker == newWorker) {
                                clearWorker();
                            }
                        }
                    });
        }
    }

    /**
     * Removes and returns the oldest queued holder, thread safe; null if the queue is empty.
     */
    synchronized BookViewHolder poll() {
        // removeLast pairs with addFirst in enqueue, giving first-in, first-out order.
        return !holderQueue.isEmpty() ? holderQueue.removeLast() : null;
    }

    /**
     * Stops if no more holders in the queue.
     */
    synchronized boolean stopIfEmpty() {
        // Clearing the worker under the same lock as enqueue means a holder added just after this
        // check finds no worker and starts a new one.
        if (holderQueue.isEmpty()) {
            clearWorker();
            return true;
        }
        return false;
    }

    synchronized void clearWorker() {
        worker = null;
    }

    /**
     * cancelTask makes produce leave its loop at its next check; the reference is cleared at once
     * so a later restart can start a fresh worker.
     */
    public final synchronized void stop() {
        if (worker != null) {
            worker.cancelTask();
        }
        clearWorker();
    }

    /**
     * Re-reads the cloud setting first, so states computed after a restart follow the current
     * setting.
     */
    public final synchronized void restart() {
        refreshSynchroEnabled();
        startWorker();
    }

    private void refreshSynchroEnabled() {
        synchroEnabled = activity.getApplicationInstance().getCloudService().isEnabled();
    }

    /**
     * Key class used for the synchro state map.
     */
    public static final class StatusKey {

        private final int bookId;
        private final SynchroState state;
        private final int kind;
        private final long openedTime;
        private final long addedTime;
        private final long modifiedTime;

        /**
         * Captures every value that affects a displayed state, so a later change to the book
         * yields a different key and the old map entry is no longer found. A null id becomes 0,
         * and a missing last access date becomes time 0.
         */
        public StatusKey(BookInfos book) {
            this.bookId = ContextHelper.defaultIfNull(book.id, 0);
            this.kind = book.getDocumentType().id;
            this.state = book.getSynchroState();
            this.addedTime = book.getCreationDate().getTime();
            this.modifiedTime = book.getLastEdit().getTime();
            this.openedTime = (book.getLastAccessDate() != null ? book.getLastAccessDate() : new Date(0)).getTime();
        }

        @Override
        public final boolean equals(Object o) {
            boolean equal = false;

            if (this != o) {
                if (o == null) {
                    return equal;
                } else if (getClass() != o.getClass()) {
                    return false;
                }

                StatusKey statusKey = (StatusKey) o;

                // Keys are equal only when all six fields match.
                if (!(bookId != statusKey.bookId
                        || addedTime != statusKey.addedTime
                        || modifiedTime != statusKey.modifiedTime
                        || openedTime != statusKey.openedTime
                        || kind != statusKey.kind
                        || state != statusKey.state)) {
                    equal = true;
                }
            } else {
                equal = true;
            }

            return equal;
        }

        @Override
        public final int hashCode() {
            // Each field is folded in with the usual multiply-by-31 scheme, and equal keys give
            // equal hashes because the same fields are used as in equals.
            int result = state.hashCode();
            result = 31 * result + bookId;
            result = 31 * result + kind;
            // XOR of the high and low 32 bits keeps both halves of each long timestamp in the
            // hash.
            result = 31 * result + (int) (addedTime ^ (addedTime >>> 32L));
            result = 31 * result + (int) (modifiedTime ^ (modifiedTime >>> 32L));
            return 31 * result + (int) (openedTime ^ (openedTime >>> 32L));
        }
    }

    /**
     * Pairs a holder with the book it showed when its state was computed, so the consumer can tell
     * whether the holder has since been rebound.
     */
    static final class LoadRequest {
        BookViewHolder holder;
        BookInfos book;

        public LoadRequest(BookViewHolder holder, BookInfos book) {
            this.holder = holder;
            this.book = book;
        }
    }

    /**
     * Background producer for CloudStatusLoader. It shares the owner's queue, state map and cache,
     * and runs until cancelled or until the queue is empty.
     */
    static final class StatusWorker extends BaseImportTask {

        final CloudStatusLoader owner;
        final SynchroHelper cache;
        final Map<StatusKey, SynchroState> stateMap;

        private StatusWorker(CloudStatusLoader owner) {
            this.owner = owner;
            this.cache = owner.stateCache;
            this.stateMap = owner.stateMap;
        }

        final void produce(ObservableEmitter emitter) throws Exception {
            // Lowered priority keeps the status loop from competing with UI work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            while (true) {
                // Cancellation is checked once per loop turn, before the next poll.
                if (cancelled.get()) {
                    owner.clearWorker();
                    break;
                }

                BookViewHolder holder = owner.poll();
                if (holder != null) {
                    BookInfos book = holder.book;
                    PerfTimer timer = new PerfTimer("AsyncBookCloudStatusLoader", "init[" + book.id + ", " + book.getTitle() + "]");

                    // When cloud synchro is disabled every book is reported as LOCAL, whatever its
                    // stored state.
                    SynchroState state = SynchroState.LOCAL;
                    if (owner.synchroEnabled) {
                        state = book.getSynchroState();
                    }
                    timer.mark("synchroState: " + state);

                    // The state is stored before the request is emitted, so StateCallable on the
                    // main thread can already find it.
                    stateMap.put(new StatusKey(book), state);
                    timer.mark("synchroStateMap.put");

                    emitter.onNext(new LoadRequest(holder, book));
                    timer.mark("publishProgress");
                } else if (owner.stopIfEmpty()) {
                    break;
                }
            }
            emitter.onComplete();
        }
    }
}
