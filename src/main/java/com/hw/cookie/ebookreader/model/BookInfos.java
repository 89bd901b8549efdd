/*
 * Models a library book. Stored columns are plain fields, while format, publisher, language and
 * rating live in the document's metadata and are read through firstValue. Several fields are
 * filled at runtime and not stored. The checks combine synchro state, file presence, loan expiry
 * and DRM to decide whether a book is downloaded, openable, returnable or shareable. moveTo
 * relocates the file and then refreshes the cover.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.model.FileDocument;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.library.covers.CoverProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;

/**
 * A book of the library: one row of the document table (see BookDao) plus its metadata (authors,
 * tags, series, format, language, publisher, rating...) held by the document.
 */
public class BookInfos extends FileDocument {

    public String publishingDate;
    public String summary;
    /** Error the reader SDK reported when the book was last opened. */
    public RmsdkErrorType protection = RmsdkErrorType.ERROR_NONE;
    public Date lastAdeSync;
    public Date expirationDate;
    /**
     * Zero or less means the page count is unknown, which hides the progress and makes it 0.
     */
    public int nbPages;
    public int lastReadPage;
    public String md5;
    public String isbn;
    public DRM drm = DRM.NONE;
    public boolean hasCopyright;
    public boolean recommendation;
    public String downloadFromBookstoreUrl;
    /** Identifier of the book in its DRM (Adobe resource id, licence id...). */
    public String adeptId;
    public String refInStore;
    public String fileIdentifier;
    private String fileMetadata;
    public boolean returnable;
    public String fulfillmentId;
    /** Id of the {@link BookStore} the book comes from, or null. */
    public Integer storeId;
    public BookPermissions permissions = BookPermissions.NONE;
    /** DRM account (user) the book is bound to. */
    public String drmAccount;
    public String drmVendor;
    public String drmSecondaryId;
    /** The device the DRM licence was fulfilled to, as read from the file; not stored. */
    public String drmDeviceId;
    /** Whether the DRM lets the book be displayed, as read from the file; not stored. */
    public Permissions.State displayState;
    /** Height / width of the cover as last shown (the library grid sizes the cell with it); not stored. */
    public float coverRatio;
    /** Percent of the file downloaded while a download runs; not stored. */
    public int downloadProgress;
    /** The book's price in its store, when a store told it; not stored. */
    public String price;
    /** Set when the book's file was found missing; cleared once it is downloaded again. Not stored. */
    public boolean fileMissing;

    public BookInfos() {
    }

    @Override
    public DocumentType getDocumentType() {
        return DocumentType.BOOK;
    }

    /** Sets the folder and file name from a full path. */
    public final void setFilePath(String path) {
        File file = new File(path);
        // File.getParent gives null for a bare name such as "book.epub", leaving folder null.
        folder = file.getParent();
        filename = file.getName();
    }

    /**
     * Moves the book's file to a new path (when it is elsewhere and exists), replacing a file there,
     * and points the book at it; the cover provider is told, since the book changed.
     */
    public final void moveTo(String newPath, CoverProvider covers) throws IOException {
        File target = new File(newPath);
        File current = getFile();
        // Comparing absolute paths skips moving a file onto itself; a missing file is not moved,
        // but the book still points at the new path.
        if (!current.getAbsolutePath().equals(target.getAbsolutePath()) && current.exists()) {
            // Creates missing parent folders, since Files.move fails when the target folder does
            // not exist.
            FileUtils.forceMkdirParent(target);
            Files.move(current.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        setFilePath(newPath);
        // Runs even when nothing moved; covers must not be null.
        covers.updateCover(this);
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getFileMetadata() {
        return fileMetadata;
    }

    public final void setFileMetadata(String fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    public final DRM getDrm() {
        // A null field reads as NONE, as getPermissions does below, so callers never see null.
        return drm == null ? DRM.NONE : drm;
    }

    public final BookPermissions getPermissions() {
        return permissions == null ? BookPermissions.NONE : permissions;
    }

    /** The DRM data of the book, as the DRM providers read it. */
    public final DrmInfo getDrmInfo() {
        // Built fresh on each call from the DRM fields, with a null DRM read as NONE.
        return new DrmInfo(getDrm(), drmVendor, drmAccount, adeptId, drmSecondaryId);
    }

    /** True once the book has a cloud id, that is once it was sent to or came from the cloud. */
    public final boolean isSynchronized() {
        // A uuid of 0 counts as none, and a LOCAL state overrides any uuid.
        return getUuid() != null && getUuid() != 0 && getSynchroState() != SynchroState.LOCAL;
    }

    /** The format told by the FORMAT metadata (a format name or a mimetype), else by the file name. */
    public final FileFormat getFileFormat() {
        FileFormat format = FileFormat.from(firstValue(TypeMetadata.FORMAT));
        // The file name is tried only when the metadata gives UNDEFINED, and only if there is a
        // file name.
        if (format == FileFormat.UNDEFINED && filename != null) {
            format = FileFormat.fromFilename(filename);
        }
        return format;
    }

    /** The mimetype of the FORMAT metadata (of the format it names, if it names one), or null. */
    public final String getMimeType() {
        String value = firstValue(TypeMetadata.FORMAT);
        FileFormat format = FileFormat.from(value);
        // A value equal, ignoring case, to the name of the format it maps to is swapped for that
        // format's mimetype when it has one; any other value, a mimetype or null, is returned as
        // it is.
        return format.mimetype != null && format.name().equalsIgnoreCase(value) ? format.mimetype : value;
    }

    public final void setMimeType(String mimeType) {
        setMetadata(TypeMetadata.FORMAT, Collections.singleton(Metadata2.create(TypeMetadata.FORMAT, mimeType)));
    }

    /** The file's type told by the FORMAT metadata, null when the book has none. */
    public final Mimetypes getBookType() {
        String mimeType = getMimeType();
        // Mimetypes.fromName receives the mimetype form even when FORMAT holds a format name,
        // because getMimeType converted it.
        return mimeType == null ? null : Mimetypes.fromName(mimeType);
    }

    public final void setBookType(Mimetypes bookType) {
        setMimeType(bookType.mimetype);
    }

    public final String getPublisher() {
        return firstValue(TypeMetadata.PUBLISHER);
    }

    public final String getLanguage() {
        return firstValue(TypeMetadata.LANGUAGE);
    }

    /** The rating from 1 to 5 (the RATING metadata), or null when the book has none. */
    public final Integer getRating() {
        String value = firstValue(TypeMetadata.RATING);
        if (value == null) {
            return null;
        }
        try {
            // Trimmed so " 4 " reads as 4; text that is no integer gives null, as no rating does.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rating, 0 when the book has none. */
    public final int getRatingValue() {
        Integer rating = getRating();
        return rating == null ? 0 : rating;
    }

    /** Replaces the RATING metadata; null removes it. */
    public final void setRating(Integer rating) {
        // Zero also removes the rating, matching getRatingValue, which reports a missing rating as
        // 0.
        if (rating == null || rating == 0) {
            setMetadata(TypeMetadata.RATING, Collections.<Metadata2>emptySet());
        } else {
            // Stored as its decimal string, so 4 becomes "4".
            setMetadata(TypeMetadata.RATING, Collections.singleton(Metadata2.create(TypeMetadata.RATING, String.valueOf(rating))));
        }
    }

    /** Percent of the book read: the last read page out of the page count (0 when unknown). */
    public final int getReadingProgress() {
        // Integer division rounds down and the minimum caps the result: page 150 of 300 gives 50,
        // and page 310 of 300 gives 100.
        return nbPages <= 0 ? 0 : Math.min(100, lastReadPage * 100 / nbPages);
    }

    /** The reading progress is hidden while the page count is unknown (book never opened). */
    public final boolean isProgressHidden() {
        return nbPages <= 0;
    }

    /** False for a book that is only in the cloud (REMOTE). */
    public final boolean isDownloaded() {
        // Every other state, LOCAL included, counts as downloaded.
        return getSynchroState() != SynchroState.REMOTE;
    }

    /** A returnable (loaned) book whose loan has ended. */
    public final boolean isLoanReturned() {
        // No expiration date means the loan never ends; the date is compared with the clock on
        // each call.
        return returnable && expirationDate != null && expirationDate.before(new Date());
    }

    /** A loaned book that can still be returned. */
    public final boolean isLoanReturnable() {
        // Returnable and not yet expired; false for any book that is not returnable.
        return returnable && !isLoanReturned();
    }

    /** The book can be opened: its file is here or in the cloud, and it is no returned loan. */
    public final boolean isOpenable() {
        // A REMOTE book needs no local file since it is in the cloud; any other needs its file on
        // disk, and an expired loan blocks both.
        return (getSynchroState() == SynchroState.REMOTE || getFile().exists()) && !isLoanReturned();
    }

    /** Only DRM-free books can be shared with other users. */
    public final boolean isShareable() {
        return getDrm() == DRM.NONE;
    }

    /** PDF text comes with irregular spaces: searches in it normalize the query's spaces. */
    public final boolean usesNormalizedSearch() {
        return getFileFormat() == FileFormat.PDF;
    }

    private String firstValue(TypeMetadata type) {
        for (Metadata2 metadata : getMetadata(type)) {
            // Returns on the first element, so with several values only the first the metadata
            // gives is used; none gives null.
            return metadata.value;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BookInfos{id=" + getId() + ", uuid=" + getUuid() + ", title=" + getTitle() + ", file=" + folder + "/" + filename + "}";
    }
}
