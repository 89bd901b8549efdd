package com.hw.cookie.document.cache;

import android.support.annotation.NonNull;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentFilter;
import com.hw.cookie.jdbc.AbstractResultMapper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for loading Document objects from a database cursor.
 *
 * @param <T> The type of document to load.
 */
public abstract class DocumentLoader<T extends Document2> extends AbstractResultMapper<T> {

    /**
     * Shared with the repository, so loaded documents go into the same cache that findById reads
     * from.
     */
    private final DocumentCache<T> cache;
    private final DocumentFilter<T> listener;
    private final CreateCallback<T> createCallback;
    private final LoadCallback<T> loadCallback;
    /**
     * Package-private so DocumentRepository.getAllIds can take and reset it.
     */
    List<Integer> ids;

    protected DocumentLoader(final DocumentCache<T> cache, final DocumentFilter<T> listener, final CreateCallback<T> createCallback, final LoadCallback<T> loadCallback) {
        this.cache = cache;
        this.listener = listener;
        this.createCallback = createCallback;
        this.loadCallback = loadCallback;
        this.ids = new ArrayList<Integer>();
    }

    @Override
    public final T mapRow(DbCursor resultSet) throws Exception {
        T document;
        int id = resultSet.getInt("id");
        // A document already in the cache is returned as is; the columns are not read again and no
        // callbacks fire.
        document = this.cache.get(id);
        if (document == null) {
            document = createDocument(resultSet);
            // A document rejected by onLoaded is neither cached nor passed to callbacks, so the
            // row maps to null.
            if (!onLoaded(document)) {
                return null;
            }

            document.setId(id);
            document.setUuid(resultSet.getInt("uuid"));
            document.setTitle(resultSet.getString("title"));
            document.setCreated(resultSet.getDate("created"));
            document.setLastAccess(resultSet.getDate("last_access"));
            document.setLastEdit(resultSet.getDate("last_edit"));

            document.setSynchroState(SynchroState.from(resultSet.getInt("state")));
            document.setReaderSdk(ReaderSDK.from(resultSet.getInt("reader_sdk")));

            // Callbacks run in a fixed order (create, load, then the optional filter) before the
            // document is cached; createCallback and loadCallback must not be null.
            this.createCallback.onCreated(document);
            this.loadCallback.onLoaded(document);
            if (this.listener != null) {
                this.listener.onLoaded(document);
            }
            this.cache.put(document);
        }
        return document;
    }

    /**
     * Creates a new instance of the target document type from the given database cursor.
     * @param resultSet The cursor from which to load the document data.
     * @return A new document object.
     * @throws Exception Thrown if reading from the cursor fails.
     */
    @NonNull
    public abstract T createDocument(DbCursor resultSet) throws Exception;

    /**
     * @return true if the document should be kept, false if it should be ignored.
     */
    public abstract boolean onLoaded(T doc);

    public interface LoadCallback<T extends Document2> {
        void onLoaded(T doc);
    }

    public interface CreateCallback<T extends Document2> {
        void onCreated(T t);
    }

    static final class NoOpListener<U extends Document2> implements LoadCallback<U> {

        NoOpListener() {
        }

        @Override
        public final void onLoaded(U t) {
        }

    }

}
