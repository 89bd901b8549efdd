/*
 * Stores comments of one document type in the comment table and pairs each write with an entry
 * kept by SynchroMetadataDao. save and saveAsSynced both go through upsert, which inserts or
 * updates by id, and then record an UPDATE or NOP action; delete records a deletion marker before
 * removing the row. The per-document methods load every comment of the document through
 * findAllForDocument and act on each in turn. Dates are stored as epoch milliseconds, and
 * CommentRowMapper turns each row back into a Comment.
 */
package com.hw.cookie.document.cache;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.CommentType;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.RowMapper;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfoReader;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.Date;
import java.util.List;

public final class CommentDao extends BaseDao {

   /**
    * Resets synchro bookkeeping on every row: revision back to 0 and state to LOCAL. purgeOrphans
    * runs it unfiltered; resetByIdSql adds an id filter for markForDeletion.
    */
   private static final String resetStateSql = "UPDATE comment SET revision = 0, state = " + SynchroState.LOCAL.id;


   private static final String resetByIdSql = resetStateSql + " WHERE id = ?1";

   public final SynchroType syncType = SynchroType.COMMENT;

   /**
    * Document type this DAO serves; the queries by document filter on it, while upsert writes
    * comment.documentType, so a comment saved with another type is not found by those queries.
    */
   private final SynchroType documentType;

   public final SynchroMetadataDao synchro;

   public CommentDao(DatabaseHelper database, SynchroType type) {
      super(database);
      this.documentType = type;

      synchro = new SynchroMetadataDao(database);
   }

   /**
    * IF NOT EXISTS makes repeated calls harmless. The timestamp columns default to
    * CURRENT_TIMESTAMP, but upsert always writes getTime() milliseconds and the mapper reads them
    * with getLong.
    */
   public static void createTable(SchemaHelper schema) {

      schema.execute("CREATE TABLE IF NOT EXISTS comment (" + "id INTEGER NOT NULL PRIMARY KEY autoincrement," + " type int NOT NULL," + " documentId int NOT NULL," + " documentType int NOT NULL," + " discussionId int NOT NULL," + " answerToId int default NULL," + " authorUuid int default NULL," + " htmlContent TEXT NOT NULL," + "created TIMESTAMP default CURRENT_TIMESTAMP," + " updated TIMESTAMP default CURRENT_TIMESTAMP," + " mark int default NULL, " + "uuid int(11) default NULL," + " revision int(11) default 0," + " state int(11) default 0)");
   }

   public final Comment findByUuid(int uuid) {
      return database.queryForObject("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, type, discussionId, answerToId, authorUuid, htmlContent, mark" + " FROM comment WHERE uuid = ?1",
              new CommentRowMapper(), new Object[] { uuid });
   }

   public final Comment findById(int id) {
      return database.queryForObject("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, type, discussionId, answerToId, authorUuid, htmlContent, mark"
              + " FROM comment WHERE id = ?1", new CommentRowMapper(), new Object[] { id });
   }

   /**
    * Returns only top-level comments, newest first: a row with answerToId 7 is left out, while
    * rows with answerToId NULL or 0 are kept.
    */
   public final List<Comment> findByDocumentId(Integer documentId) {
      return database.query("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, type, discussionId, answerToId, authorUuid, htmlContent, mark"
              + " FROM comment WHERE documentId = ?1 AND documentType = ?2 AND (answerToId IS NULL OR answerToId = 0) ORDER BY created DESC",
              new CommentRowMapper(), new Object[]{documentId, documentType.id});
   }

   /**
    * Unlike findByDocumentId, this returns replies too and applies no order.
    */
   public final List<Comment> findAllForDocument(Document2 document) {
      return database.query("SELECT id, uuid, revision, state, created, updated,"
              + " documentId, documentType, type, discussionId, answerToId, authorUuid, htmlContent, mark"
              + " FROM comment WHERE documentId = ?1 AND documentType = ?2", new CommentRowMapper(), new Object[] { document.getId(), documentType.id });
   }

   /**
    * A null id means a new comment, which is inserted; otherwise all thirteen columns of the row
    * with that id are overwritten. A new comment without a discussionId is not written and keeps a
    * null id.
    */
   private void upsert(Comment comment) {
      if (comment.id == null) {

         // Only comments attached to a discussion are inserted.
         if (comment.discussionId != null) {
            GeneratedKey generatedKey = new GeneratedKeyHolder();
            // answerToId is written from the comment, so only comments that answer none count as
            // top-level for findByDocumentId and countByDocument.
            database.insert(
                    "comment",
                    "INSERT INTO comment (uuid, revision, state, created, updated, documentId,"
                            + " documentType, type, discussionId, answerToId, authorUuid, htmlContent, mark)"
                            + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)",
                    generatedKey,
                    new Object[] { comment.uuid, comment.revision, comment.state.id, comment.creationDate.getTime(),
                            comment.updated.getTime(), comment.documentId, comment.documentType.id, comment.type.id, comment.discussionId,
                            comment.answerToId, comment.ownerId, comment.text, comment.mark });
            // The generated key becomes the new id; when the helper returns none, the comment
            // keeps a null id.
            Integer insertedId = generatedKey.getKey() == null ? null : generatedKey.getKey().intValue();
            if (insertedId != null) {
               comment.id = insertedId;

            }
         }
      } else {
         // answerToId is written from the comment on every update too.
         database.update(
                 "comment",
                 "UPDATE comment SET uuid = ?1, revision = ?2, state = ?3, created = ?4,"
                         + " updated = ?5, documentId = ?6, documentType = ?7, type = ?8,"
                         + " discussionId = ?9, answerToId = ?10, authorUuid = ?11, htmlContent = ?12, mark = ?13"
                         + " WHERE id = ?14",
                 new Object[] { comment.uuid, comment.revision, comment.state.id, comment.creationDate.getTime(), comment.updated.getTime(),
                         comment.documentId, comment.documentType.id, comment.type.id, comment.discussionId, comment.answerToId, comment.ownerId, comment.text,
                         comment.mark, comment.id });
      }
   }

   /**
    * upsert runs first so that a new comment already carries its generated id when it is handed to
    * setAction with UPDATE.
    */
   public final void save(Comment comment) {
      upsert(comment);

      synchro.setAction(comment, SynchroType.COMMENT, SynchroAction.UPDATE);
   }

   /**
    * The state is set to SYNC before upsert so the stored row carries it, and the recorded action
    * is NOP rather than UPDATE.
    */
   public final void saveAsSynced(Comment comment) {
      comment.state = SynchroState.SYNC;
      upsert(comment);
      synchro.setAction(comment, SynchroType.COMMENT, SynchroAction.NOP);
   }

   /**
    * Records the deletion in the synchro metadata first, passing true as the third argument only
    * when deleteMode is WITH_DEPS, then removes the row by id. Always returns true; the Comment
    * object keeps its id.
    */
   public final boolean delete(Comment comment, DeleteMode deleteMode) {
      synchro.markDeleted(comment, syncType, deleteMode == DeleteMode.WITH_DEPS);
      Integer id = comment.id;
      database.delete("comment", "DELETE FROM comment WHERE id = ?1", id);
      return true;
   }

   public final void deleteByDocument(Document2 document) {
      List<Comment> comments = findAllForDocument(document);
      for (Comment comment : comments) {
         delete(comment, DeleteMode.WITH_DEPS);
      }
   }

   /**
    * The rows stay; each comment loses its synchro entry and is reset to revision 0 and state
    * LOCAL, one update per comment.
    */
   public final void markForDeletion(Document2 document) {
      List<Comment> comments = findAllForDocument(document);
      for (Comment comment : comments) {
         synchro.remove(comment, syncType);
         database.update("comment", resetByIdSql, new Object[] { comment.id });
      }
   }

   /**
    * Sets the state on every comment and saves it, which also records an UPDATE. The synchro entry
    * then receives the comment's own owner when that owner is null, 0 or equal to the document
    * owner: owner 5 on a document owned by 5 is copied, owner 5 on a document owned by 9 is
    * skipped.
    */
   public final void updateStateByDocument(Document2 document, SynchroState state) {

      List<Comment> comments = findAllForDocument(document);
      for (Comment comment : comments) {
         comment.state = state;
         save(comment);

         if (comment.owner != null && comment.owner != 0 && !ContextHelper.areEqual(comment.owner, document.getOwner()))
            continue;

         // Copy the owner to the synchro entry and store it again.
         SynchroEntry info = this.synchro.find(comment.id, SynchroType.COMMENT);
         if (info != null) {
            info.owner = comment.owner;
            this.synchro.saveEntry(info);
         }
      }
   }

   /**
    * Order matters: comments whose discussionId has no row in discussion are deleted first, then
    * every remaining row is reset to revision 0 and LOCAL, and last all COMMENT entries are
    * cleared from the synchro metadata.
    */
   public final void purgeOrphans() {
      database.delete("comment", "DELETE FROM comment WHERE discussionId NOT IN("
              + "SELECT id FROM discussion)");

      database.update("comment", resetStateSql, new Object[0]);
      synchro.clearType(SynchroType.COMMENT);
   }

   /**
    * Drops the row and its synchro entry without recording any deletion action, unlike delete.
    */
   public final void removeRecord(Comment comment) {
      database.delete("comment", "DELETE FROM comment WHERE id = ?1", comment.id);
      synchro.remove(comment, SynchroType.COMMENT);
   }

   /**
    * Uses the same top-level filter as findByDocumentId, so replies are not counted.
    */
   public final int countByDocument(Integer documentId) {
      return database.queryForInt("SELECT count(id) FROM comment WHERE documentId = ?1 AND documentType = ?2"
              + " AND (answerToId IS NULL OR answerToId = 0)", documentId, documentType.id);
   }

   private static final class CommentRowMapper extends RowMapper<Comment> {

      private final SynchroInfoReader syncReader = new SynchroInfoReader();

      @Override
      public final Comment mapRow(DbCursor c) throws Exception {
         Comment comment = new Comment();
         comment.revision = SynchroInfoReader.readRevision(c);
         comment.id = c.getInt("id");
         comment.uuid = c.getInt("uuid");
         comment.state = SynchroState.from(c.getInt("state"));
         comment.creationDate = new Date(c.getLong("created"));
         comment.updated = new Date(c.getLong("updated"));
         comment.documentId = c.getInt("documentId");
         comment.documentType = SynchroType.from(c.getInt("documentType"));
         comment.type = CommentType.from(c.getInt("type"));
         comment.discussionId = c.getInt("discussionId");
         comment.answerToId = c.getInt("answerToId");
         comment.ownerId = c.getInt("authorUuid");
         comment.text = c.getString("htmlContent");
         // mark is nullable in the table, so it is assigned only when present and the Comment
         // keeps its default otherwise.
         if (!c.isNull("mark")) {
            comment.mark = c.getInt("mark");
         }
         return comment;
      }
   }

}
