/*
 * Stores discussions of one document type in the discussion table, in the same way as CommentDao:
 * upsert inserts or updates by id, save and saveAsSynced record an UPDATE or NOP synchro action
 * after writing, and the per-document methods load all discussions of the document and loop over
 * them. Unlike comments, a new discussion is always inserted, and deletion always records
 * DELETE_EVERYWHERE_WITHOUT_DEPS. purgeOrphans ties discussions to note ownership and the current
 * user.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.model.Discussion;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.RowMapper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfoReader;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Date;
import java.util.List;

public final class DiscussionDao extends BaseDao {

   /**
    * Sets revision 0 and state LOCAL on all rows; resetByIdSql limits it to one id.
    */
   private static final String resetStateSql = "UPDATE discussion SET revision = 0, state = "
           + SynchroState.LOCAL.id;

   private static final String resetByIdSql = resetStateSql + " WHERE id = ?1";

   public final SynchroType syncType = SynchroType.DISCUSSION;

   /**
    * Every per-document query filters on this type, while upsert writes discussion.documentType.
    */
   private final SynchroType documentType;

   public final SynchroMetadataDao synchro;

   public DiscussionDao(DatabaseHelper databaseHelper, SynchroType type) {
      super(databaseHelper);
      this.documentType = type;
      synchro = new SynchroMetadataDao(databaseHelper);
   }

   /**
    * Unlike the comment table, uuid here is NOT NULL, so an insert needs a non-null uuid; notify
    * and private are stored as booleans.
    */
   public static void createTable(SchemaHelper schema) {

      schema.execute("CREATE TABLE IF NOT EXISTS discussion (" + "id INTEGER NOT NULL PRIMARY KEY autoincrement,"
              + " documentId int NOT NULL," + " documentType int NOT NULL," + " notify BOOLEAN NOT NULL," + " private BOOLEAN NOT NULL," + " mark int default NULL," + " created TIMESTAMP default CURRENT_TIMESTAMP," + " updated TIMESTAMP default CURRENT_TIMESTAMP,"
                      + "uuid int(11) NOT NULL," + " revision int(11) default 0," + " state int(11) default 0)");
   }

   public final Discussion findByUuid(int uuid) {
      return database.queryForObject("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, notify, private, mark" + " FROM discussion WHERE uuid = ?1",
              new DiscussionRowMapper(), new Object[] { uuid });
   }

   public final Discussion findById(int id) {
      return database.queryForObject("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, notify, private, mark" + " FROM discussion WHERE id = ?1",
              new DiscussionRowMapper(), new Object[] { id });
   }

   public final List<Discussion> findAllForDocument(Document2 document) {
      return database.query("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, notify, private, mark" + " FROM discussion WHERE documentId = ?1"
              + " AND documentType = ?2",
              new DiscussionRowMapper(), new Object[] { document.getId(), documentType.id });
   }

   /**
    * A null id inserts a new row; otherwise all ten columns of the row with that id are
    * overwritten.
    */
   private void upsert(Discussion discussion) {
      if (discussion.id == null) {

         GeneratedKey generatedKey = new GeneratedKeyHolder();
         database.insert(
                 "discussion",
                 "INSERT INTO discussion (uuid, revision, state, created, updated, documentId,"
                         + " documentType, notify, private, mark)"
                         + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
                 generatedKey,
                 new Object[] { discussion.uuid, discussion.revision, discussion.state.id,
                         discussion.created.getTime(), discussion.updated.getTime(), discussion.documentId, discussion.documentType.id,
                         discussion.notify, discussion.isPrivate, discussion.mark });
         // The generated key becomes the id; without one the discussion keeps a null id and a
         // later save inserts it again.
         Integer insertedId = generatedKey.getKey() == null ? null : generatedKey.getKey().intValue();
         if (insertedId != null) {
            discussion.id = insertedId;
         }
      } else {
         database.update(
                 "discussion",
                 "UPDATE discussion SET uuid = ?1, revision = ?2, state = ?3, created = ?4,"
                         + " updated = ?5, documentId = ?6, documentType = ?7, notify = ?8,"
                         + " private = ?9, mark = ?10 WHERE id = ?11",
                 new Object[] { discussion.uuid, discussion.revision, discussion.state.id,
                         discussion.created.getTime(), discussion.updated.getTime(), discussion.documentId, discussion.documentType.id,
                         discussion.notify, discussion.isPrivate, discussion.mark, discussion.id });
      }
   }

   /**
    * Writes first so that a new discussion has its id before the UPDATE action is recorded.
    */
   public final void save(Discussion discussion) {
      upsert(discussion);
      synchro.setAction(discussion, syncType, SynchroAction.UPDATE);
   }

   /**
    * The state becomes SYNC before the write, and the recorded action is NOP.
    */
   public final void saveAsSynced(Discussion discussion) {
      discussion.state = SynchroState.SYNC;
      upsert(discussion);
      synchro.setAction(discussion, syncType, SynchroAction.NOP);
   }

   /**
    * Queues DELETE_EVERYWHERE_WITHOUT_DEPS in the synchro metadata, then removes the row; it
    * always returns true.
    */
   public final boolean delete(Discussion discussion) {
      synchro.setAction(discussion, syncType, SynchroAction.DELETE_EVERYWHERE_WITHOUT_DEPS);
      Integer id = discussion.id;
      database.delete("discussion", "DELETE FROM discussion WHERE id = ?1", id);
      return true;
   }

   /**
    * Only discussions are removed; comments that point at them stay until CommentDao.purgeOrphans
    * deletes comments whose discussionId no longer exists.
    */
   public final void deleteByDocument(Document2 document) {
      List<Discussion> discussions = findAllForDocument(document);
      for (Discussion discussion : discussions) {
         delete(discussion);
      }
   }

   /**
    * Same owner filter as in CommentDao, but the synchro entry gets the document's owner, not the
    * discussion's: a discussion with a null owner on a document owned by 9 ends up with owner 9.
    */
   public final void updateStateByDocument(Document2 document, SynchroState state) {
      List<Discussion> discussions = findAllForDocument(document);
      for (Discussion discussion : discussions) {
         discussion.state = state;
         save(discussion);

         if (discussion.owner != null && discussion.owner != 0 && !ContextHelper.areEqual(discussion.owner, document.getOwner()))
            continue;

         // Copy the document's owner to the synchro entry and store it again.
         SynchroEntry info = synchro.find(discussion.id, syncType);
         if (info != null) {
            info.owner = document.getOwner();
            synchro.saveEntry(info);
         }
      }
   }

   /**
    * Removes annotation discussions whose document is a note owned by someone other than the
    * current user; the first argument binds ?1 (the current user id) and the second binds ?2 (the
    * ANNOTATION type id). All remaining rows are then reset to LOCAL, and the DISCUSSION synchro
    * entries are cleared.
    */
   public final void purgeOrphans() {

      database.delete("discussion", "DELETE FROM discussion "
              + "WHERE documentType = ?2 AND documentId IN(SELECT id FROM note WHERE owner != ?1)", SynchroConstants.getCurrentUser()
              .id, SynchroType.ANNOTATION.id);
      database.update("discussion", resetStateSql, new Object[0]);
      synchro.clearType(syncType);
   }

   /**
    * Deletes the row and its synchro entry without queuing any deletion action.
    */
   public final void removeRecord(Discussion discussion) {
      database.delete("discussion", "DELETE FROM discussion WHERE id = ?1", discussion.id);
      synchro.remove(discussion, syncType);
   }

   /**
    * The rows stay; each loses its synchro entry and is reset to revision 0 and LOCAL.
    */
   public final void markForDeletion(Document2 document) {
      List<Discussion> discussions = findAllForDocument(document);
      for (Discussion discussion : discussions) {
         synchro.remove(discussion, syncType);
         database.update("discussion", resetByIdSql, new Object[] { discussion.id });
      }
   }

   private static final class DiscussionRowMapper extends RowMapper<Discussion> {

      private final SynchroInfoReader syncReader = new SynchroInfoReader();

      @Override
      public final Discussion mapRow(DbCursor c) throws Exception {
         Discussion discussion = new Discussion();
         discussion.revision = SynchroInfoReader.readRevision(c);
         discussion.id = c.getInt("id");
         discussion.uuid = c.getInt("uuid");
         discussion.state = SynchroState.from(c.getInt("state"));
         discussion.created = new Date(c.getLong("created"));
         discussion.updated = new Date(c.getLong("updated"));
         discussion.documentId = c.getInt("documentId");
         discussion.documentType = SynchroType.from(c.getInt("documentType"));
         // notify and private are read as booleans, which matches the Java booleans that upsert
         // binds.
         discussion.notify = c.getBoolean("notify");
         discussion.isPrivate = c.getBoolean("private");
         // mark is nullable, so it is set only when the column holds a value.
         if (!c.isNull("mark")) {
            discussion.mark = c.getInt("mark");
         }
         return discussion;
      }
   }

}
