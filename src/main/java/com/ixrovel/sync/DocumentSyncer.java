package com.ixrovel.sync;

/**
 * Applies the records the cloud sends for one kind of document to the local ones.
 *
 * @param <T> the local model
 * @param <S> the cloud record
 */
public abstract class DocumentSyncer<T, S> {
    /**
     * Applies a record received from the cloud.
     *
     * @return the local document as it now is
     */
    public abstract T save(S remote);
}
