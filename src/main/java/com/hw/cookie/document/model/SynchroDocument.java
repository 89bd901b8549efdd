/*
 * Names a document by local id and synchro type; DocumentCollection.saveSynchroDocument writes its
 * synchroState onto the stored document when the two differ.
 */
package com.hw.cookie.document.model;

import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

/**
 * A document named by its local id and synchro type only, to attach comments to.
 */
public final class SynchroDocument {

    public final Integer id;

    public final SynchroType type;

    public SynchroState synchroState = SynchroState.LOCAL;

    public SynchroDocument(Integer id, SynchroType type) {
        this.id = id;
        this.type = type;
    }
}
