/*
 * Binds annotation (note) data to list-item and detail views, and sends their clicks on to the
 * reader, the note editor or a dictionary screen. Each bind method takes one Annotation and the
 * views for one part of an item, such as the highlight, content, sketch, label, subtitle, avatar,
 * dictionary, comment count or sync state. From the annotation's content type it sets the text,
 * colors, visibility and click listeners. The package-private listener classes call back into the
 * package-private open and update methods, so what a click does is decided here. Book details,
 * comment counts and dictionaries come from repositories fetched once in the constructor, and the
 * sync state is read on an io thread and shown on the main thread.
 */
package com.ixrovel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.dictionary.model.DictionaryType;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.DocumentRepository;
import com.hw.cookie.document.service.DocumentService;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.model.CommentList;
import com.ixrovel.android.library.ui.adapters.CommentsAdapter;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.library.util.SynchroStatusUpdater;
import com.ixrovel.android.library.util.ArcProgressHelper;
import com.ixrovel.android.library.view.HighlightTextView;
import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.android.network.NoInternetDialog;
import com.ixrovel.android.note.util.DrawNoteIntents;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.reader.activities.ExternalIntentWebClient;
import com.ixrovel.android.utils.ColorUtils;
import com.ixrovel.android.utils.DictionaryIntents;
import com.ixrovel.android.utils.TextFormatter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.webbrowser.ProgressWebChromeClient;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.util.StringUtils;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Fields used but not declared here, such as activity, documentService and cloudShare, are
 * inherited from DocumentViewBinder, along with loadBitmap and the synchro helpers.
 */
public class AnnotationPresenter extends DocumentViewBinder {

    /**
     * Reference to the annotation cloud repository component
     */
    final CloudService cloudService;
    /**
     * Placeholder passed to AvatarLoader and shown until an author's avatar loads.
     */
    private Drawable defaultAvatar;
    /**
     * Both icons are decoded once here and reused for every word annotation whose dictionary is an
     * application (appIcon) or a web site (webIcon).
     */
    private final Bitmap appIcon;
    private final Bitmap webIcon;
    /**
     * A document information look-up source
     */
    public final BookInfosLookup infoSource;
    /**
     * A document annotation repository
     */
    final DocumentRepository<Annotation> annotationRepository;

    /**
     * Resolves an annotation's dictionaryId into the Dictionary that decides how a word annotation
     * is shown.
     */
    private final DictionaryRepository dictionaryLookup;

    public AnnotationPresenter(MnoActivity activity, DocumentService documentService, ShareStatus shareStatus, SynchroStatusUpdater<Annotation> bookOpener) {
        super(activity, documentService, shareStatus, bookOpener);

        // All lookups run once per presenter, so every row bound by this instance shares the same
        // repositories and bitmaps.
        defaultAvatar = AppCompatResources.getDrawable(activity, R.drawable.default_avatar_icon);
        webIcon = loadBitmap(R.drawable.dico_web);
        appIcon = loadBitmap(R.drawable.dico_app);
        infoSource = activity.getLibraryComponent().getBookInfosLookup();
        cloudService = activity.getLibraryComponent().getCloudService();
        this.annotationRepository = BookariApplication.getInstance().getAnnotationRepository();
        this.dictionaryLookup = activity.getLibraryComponent().getDictionaryService();
    }

    @Override
    protected final BookInfos getBookInfos(Document2 document) {
        // The cast assumes the base class only hands Annotation documents to this presenter.
        Annotation annotation = (Annotation) document;
        // An annotation with no bookId belongs to no book, so null is returned without a lookup,
        // and subtitles and navigation treat it as bookless.
        if (annotation.bookId == null) {
            return null;
        }
        return infoSource.findById(annotation.bookId);
    }

    @Override
    protected final boolean isEditAllowed() {
        return true;
    }

    public final void bindText(Document2 document, TextView textView, boolean showEmpty) {
        // The sync-state text is the only thing bound into textView.
        loadSynchroState((Annotation) document, textView);
    }

    public final void bindAvatar(Annotation annotation, ImageView avatar) {
        if (avatar == null) {
            return;
        }

        // A deleted annotation has no avatar view at all (gone, not just blank).
        boolean isDeleted = annotation.isDeleted();
        ViewUtils.setVisibleOrGone(avatar, !isDeleted);
        if (!isDeleted) {
            // The author is looked up by the annotation's ownerId among the share members.
            GroupMember author = cloudShare.getMember(annotation.ownerId);

            AvatarLoader.getInstance().loadAvatar(author, avatar, defaultAvatar);
        }
    }

    final void navigateToAnnotation(Annotation document, BookInfos data) {
        openOnReader(document, data);
    }

    void openOnReader(Annotation document, BookInfos data) {
        // Nothing happens unless the annotation lies in a book whose infos were found, because the
        // reader intent needs both.
        if (document.isInBook() && data != null) {

            BookOpener.open(BookIntentFactory.create(activity, data, MnoActivityType.Note, document, FinishActivityRunnable.create(activity), true));
        }
    }

    public final void showProgress(Annotation annotation, BookInfos data, ArcProgress percentBar) {
        // Invisible rather than gone, so rows keep the same layout whether or not a progress arc
        // is shown.
        ViewUtils.setVisibleOrInvisible(percentBar, annotation.isInBook());
        if (annotation.isInBook()) {
            // The int cast drops any fraction, so 42.9 percent is passed as 42.
            ArcProgressHelper.update((int) annotation.percentage, data, percentBar);
        }
    }

    public final void bindHighlight(HighlightTextView highlightView, View itemContent, View itemHighlight,
                                    Annotation annotation, Dictionary dictionary) {
        if (highlightView == null) {
            return;
        }

        // The view is reset first because recycled rows may still carry the text and listener of
        // another annotation.
        highlightView.setText("");
        highlightView.setOnClickListener(null);
        highlightView.setClickable(false);
        ViewUtils.setVisibleOrGone(highlightView, annotation.isHighlight());
        ViewUtils.setVisibleOrGone(itemContent, annotation.isHighlight() || annotation.getContentType() == ContentType.WORD);

        if (annotation.isHighlight()) {
            // Caps the quote at 256 characters, ending it with an ellipsis when longer; a null
            // text stays null, hence the empty default on the next line.
            String raw = org.apache.commons.lang.StringUtils.abbreviate(annotation.text, 256);
            String text = StringUtils.orDefault(raw, "");
            if (org.apache.commons.lang.StringUtils.isNotEmpty(text)) {
                ViewUtils.setText(highlightView, text);
            }
        }

        if (annotation.getContentType() == ContentType.WORD && annotation.dictionaryId != null) {
            if (dictionary != null) {
                // The text is either the quote set just above or the empty string from the reset,
                // so for a word that is not a highlight the citation falls back to the title.
                String text = highlightView.getText().toString();
                String textWithCitation = org.apache.commons.lang.StringUtils.trimToNull(text);

                String citation = ContextHelper.firstNonNull(textWithCitation, annotation.getTitle());
                // For example, a dictionary labelled Collins and a title of Haus gives "Collins:
                // Haus".
                ViewUtils.setText(highlightView, dictionary.getLabel() + ": " + citation);

                if (dictionary.type == DictionaryType.APPLICATION) {
                    // Only application dictionaries make the quote clickable; the listener opens
                    // the dictionary for the annotation title.
                    highlightView.setOnClickListener(new HighlightClickListener(this, annotation));
                }
            }

            highlightView.setHighlightStyle(HighlightStyle.STYLE_HIGHLIGHT);
        }

        highlightView.updateTextColor();

        // The surrounding highlight container follows the text view's visibility, so it disappears
        // when there is no quote.
        itemHighlight.setVisibility(highlightView.getVisibility());

        if (highlightView.getVisibility() == View.VISIBLE) {
            int highlightColor;

            if (annotation.getContentType() != ContentType.WORD) {
                // Word annotations use the lexicon background from the theme instead of a stored
                // highlight color.
                highlightColor = annotation.getHighlightColor();
            } else {
                highlightColor = ViewUtils.getColorFromAttr(activity, R.attr.lexiconBgColor);
            }

            // Forces full opacity: ORing in 0xFF000000 turns 0x00FFEE00 into 0xFFFFEE00, and a
            // color that already has alpha bits still ends with 0xFF alpha.
            highlightView.setHighlightColor(255 << 24 | highlightColor);
            highlightView.setHighlightStyle(annotation.getHighlightStyle());

            if (annotation.getHighlightStyle() == HighlightStyle.STYLE_HIGHLIGHT) {
                // The highlight style tints both containers with a background version of the
                // color; other styles use the neutral track background.
                int color = ColorUtils.toBackgroundColor(highlightColor);
                itemHighlight.setBackgroundColor(color);
                itemContent.setBackgroundColor(color);
            } else {
                int color = ViewUtils.getColorFromAttr(activity, R.attr.trackBgColor);
                itemHighlight.setBackgroundColor(color);
                itemContent.setBackgroundColor(color);
            }
        }
    }

    final void openReaderFromAction(Annotation document) {
        openInReader(document);
    }

    private void openInReader(Annotation document) {
        // Starts the dictionary screen for the annotation title, which holds the looked-up word.
        Intent intent = DictionaryIntents.create(activity, document.getTitle());
        activity.startActivity(intent);
    }

    private void bindImageClick(ImageView image, Drawable sketchThumbnail, Annotation document) {
        if (image != null) {
            // The same thumbnail and note-opening listener go on both the expand and collapse
            // images.
            image.setImageDrawable(sketchThumbnail);
            image.setOnClickListener(new NoteClickListener(this, document));
        }
    }

    final void openNote(Annotation document) {
        startNoteActivity(document);
    }

    public final void bindContent(TextView label, ImageView expand, ImageView collapse, Annotation annotation,
                                  boolean emptyMessageEnabled, Dictionary dictionary) {
        // Only sketches show the expand image; every other type hides it before the switch.
        ViewUtils.setVisibleOrGone(expand, annotation.getContentType() == ContentType.SKETCH);

        // True when the annotation has non-empty content, despite the name.
        boolean emptyAnnotation = org.apache.commons.lang.StringUtils.isNotEmpty(annotation.content);
        boolean visible = false;

        switch (annotation.getContentType()) {
            case SKETCH:
                // Sketches and EMPTY return early, so the final visibility line below only runs
                // for TEXT and WORD.
                bindSketch(label, expand, collapse, annotation);
                return;
            case TEXT:
                ViewUtils.setText(label, annotation.content);

                // Text content is shown when it exists, or when an empty-message mode asks for the
                // label anyway.
                if (emptyAnnotation || emptyMessageEnabled) {
                    visible = true;
                }
                break;
            case EMPTY:
                ViewUtils.setGone(label);
                return;
            case WORD:
                // A word is shown as plain text only when no dictionary is set or the dictionary
                // is embedded; web and application dictionaries present it through the icon or web
                // view instead.
                boolean withoutDictionary = dictionary == null || dictionary.type == DictionaryType.EMBEDDED;

                if (withoutDictionary) {
                    ViewUtils.setText(label, annotation.content);
                    label.setFocusable(false);
                }

                visible = emptyAnnotation && withoutDictionary;
                break;
            default:
                // Unknown content types leave the label as it was.
                return;
        }

        ViewUtils.setVisibleOrGone(label, visible);
    }

    public final void bindSketch(TextView textView, ImageView expand, ImageView collapse, Annotation annotation) {
        Context context = activity;
        NoteFileManager noteFileManager = NoteFileManager.getInstance();
        // Looks up the saved sketch image by the annotation id; when none is found, the theme's
        // note_sketch_thumbnail drawable is used instead.
        Bitmap bitmap = noteFileManager.loadNoteBitmap(annotation.id.intValue());
        Drawable sketchThumbnail = null;
        if (bitmap != null) {
            sketchThumbnail = new BitmapDrawable(context.getResources(), bitmap);
        }
        if (sketchThumbnail == null) {
            sketchThumbnail = AppCompatResources.getDrawable(context, ViewUtils.getResourceIdFromAttr(context, R.attr.note_sketch_thumbnail));
        }

        bindImageClick(expand, sketchThumbnail, annotation);
        bindImageClick(collapse, sketchThumbnail, annotation);

        ViewUtils.setVisibleOrGone(expand, sketchThumbnail != null);
        // The sketch thumbnail replaces the text label, which is always hidden.
        ViewUtils.setGone(textView);
    }

    protected void startNoteActivity(Annotation document) {
        Intent intent = DrawNoteIntents.createNoteIntent(activity, document);
        activity.startActivity(intent);
    }

    /** Shows the title of the note's book under the note (gone for a note outside any book). */
    public final void bindSubtitle(Annotation annotation, TextView subtitleView) {
        BookInfos book = getBookInfos(annotation);
        ViewUtils.setTextOrGone(subtitleView, book != null ? book.getTitle() : null);
    }

    public static void bindLabel(Annotation document, TextView label, boolean emptyMessageEnabled) {
        label.setText(document.getTitle());
        // Word annotations never show this label; other types show it when their content type is
        // not empty, or always when the empty-message mode is on.
        ViewUtils.setVisibleOrGone(label, document.getContentType() != ContentType.WORD && (emptyMessageEnabled || !document.getContentType().isEmpty()));
    }

    public final void loadSynchroState(final Annotation annotation, final TextView syncState) {
        if (syncState == null) {
            return;
        }

        // The state is read off the main thread, the result is delivered on the main thread,
        // and the subscription is tied to the activity lifecycle so a finished activity is not
        // updated.
        Observable.defer((Callable) ((Callable<ObservableSource>) () -> Observable.just(getSynchroState(annotation))))
                .observeOn(AndroidSchedulers.mainThread()).compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                .subscribeOn(Schedulers.io()).subscribe((Consumer<SynchroState>) state -> bindSynchroState(annotation, state, syncState));
    }

    public final void bindCount(Annotation document, TextView countView) {
        // A bare count: no click listener, and hidden when there are no comments.
        showCount(document, countView, false, null, null);
    }

    public final void showCount(final Annotation document, final TextView countView,
                                boolean emptyMessageEnabled, final RecyclerView listView, final View emptyView) {
        if (countView == null) {
            return;
        }

        // The count is read synchronously from the repository on the calling thread.
        int count = annotationRepository.countComments(document);
        countView.setText(TextFormatter.formatCount(activity, count));

        if (emptyMessageEnabled) {
            if (listView != null) {
                // The listener captures this count, so clicks act on the number read at bind time
                // until showCount runs again.
                countView.setOnClickListener(new CountClickListener(this, document, countView, count, listView, emptyView));
            }
        }

        // A zero count is hidden unless the empty-message mode is on.
        ViewUtils.setVisibleOrGone(countView, emptyMessageEnabled || count > 0);
    }

    public final boolean isShared(Annotation document) {
        if (document.bookId == null) {
            return false;
        }
        // Shared when the share store holds at least one entry for the annotation's book.
        return !cloudShare.shareStore.findByBook(document.bookId).isEmpty();
    }

    public final Dictionary bindDictionary(Annotation document, ImageView icon, SafeStdWebView webView,
                                        ProgressBar web, View webContainer) {
        Dictionary dictionary = null;
        // Only word annotations with a dictionaryId have a dictionary; for every other case the
        // method returns null.
        if (document.getContentType() == ContentType.WORD && document.dictionaryId != null) {
            dictionary = dictionaryLookup.getById(document.dictionaryId);
        }

        if (webView != null) {
            webView.setWebViewClient(new ExternalIntentWebClient(activity) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once a page loads, its body height is sent back through the bridge
                    // registered below under the same "MyApp" name, so the web view can grow to
                    // fit the page.
                    webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                }
            });
            webView.setWebChromeClient(new ProgressWebChromeClient(web));
            webView.addJavascriptInterface(new WebBridge(webView, dictionary), "MyApp");
        }

        // Hidden first, then shown again only for web and application dictionaries; other
        // dictionary types leave it hidden.
        ViewUtils.setGone(icon);
        if (icon != null && document.getContentType() == ContentType.WORD && dictionary != null) {
            DictionaryType dictionaryType = dictionary.type;
            Bitmap image = null;
            switch (dictionaryType) {
                case WEB:
                    image = webIcon;
                    break;
                case APPLICATION:
                    image = appIcon;
                    break;
            }
            if (image != null) {
                ViewUtils.setVisible(icon);
                icon.setImageBitmap(image);

                if(dictionaryType == DictionaryType.WEB && webView != null) {
                    // For a web dictionary the annotation content is the URL to load.
                    String url = document.content;
                    Log.i("AnnotationPresenter", "Open url " + url);

                    // if there's no Internet, ask to activate Internet & better return now
                    if (!NetworkUtils.INSTANCE.isConnected()) {
                        NoInternetDialog.showNoInternetDialog(activity);
                        // Returning here leaves the web container in whatever visibility it had,
                        // so nothing is shown while offline.
                        return dictionary;
                    }

                    try {
                        // The container is made visible before loading so progress can show while
                        // the page arrives.
                        ViewUtils.setVisible(webContainer);
                        webView.loadUrl(url);
                    } catch (Throwable e1) {
                        Log.i("AnnotationPresenter", "Le site n'est pas opérationnel " + e1, e1);
                    }
                } else {
                    if(dictionary.type == DictionaryType.APPLICATION) {
                        // For application dictionaries the icon click opens the word in the
                        // dictionary screen.
                        icon.setOnClickListener(new ReaderClickListener(this, document));
                    }
                }
            }
        }
        return dictionary;
    }

    final void openReaderFromClick(Annotation document) {
        openInReader(document);
    }

    void bindAdapter(Annotation document, RecyclerView listView, TextView countView, final View emptyView) {
        // A new CommentList is built each time, so the list shows the comments as they stand now.
        CommentList model = new CommentList(annotationRepository, document);
        // After a comment is edited, the count is re-read with the empty-message mode on, which
        // also replaces the click listener so it carries the new count.
        CommentsAdapter.CommentEditListener listener = () -> showCount(document, countView, true, listView, emptyView);
        CommentsAdapter adapter = new CommentsAdapter(listView.getContext(), cloudShare, annotationRepository, model, listener);
        listView.setAdapter(adapter);
        // With no comments the list stays gone.
        ViewUtils.setVisibleOrGone(listView, model.comments.size() > 0);
    }

    public final void saveAnnotation(Annotation annotation, EditText title, EditText note) {
        // The title is always saved; the note body only for TEXT annotations, since other content
        // types keep content the user does not edit here.
        annotation.setTitle(title.getText().toString());
        if (annotation.getContentType() == ContentType.TEXT) {
            annotation.content = note.getText().toString();
        }

        // Saved before the result is set and the activity finishes, so the calling screen sees the
        // stored annotation.
        documentService.save(annotation);
        activity.setResult(1);
        activity.finish();
    }

    public final void setBackground(ImageView parent, boolean selected, int defaultBgId) {
        // defaultBgId is a theme attribute id, resolved like the selected color.
        ViewUtils.setBackgroundColor(parent, selected ? ViewUtils.getColorFromAttr(activity, R.attr.longPressSelectedBg) : ViewUtils.getColorFromAttr(activity, defaultBgId));
    }

    final void updateCountView(Annotation annotation, TextView countView, int count, RecyclerView listView, View emptyView) {
        // The empty view shows only for a zero count.
        ViewUtils.setVisibleOrGone(emptyView, count == 0);

        if (count > 0) {
            // Each click flips the comment list between shown and gone, and the adapter is rebuilt
            // only when it becomes visible.
            ViewUtils.toggleVisibility(listView);

            if (ViewUtils.isVisible(listView)) {
                bindAdapter(annotation, listView, countView, emptyView);
            }
        } else {
            ViewUtils.setGone(listView);
        }
    }

    /**
     * JavaScript bridge that lets a loaded dictionary page report its content height.
     */
    private final class WebBridge {
        private Dictionary dictionary;
        private SafeStdWebView webView;

        private WebBridge(SafeStdWebView webView, Dictionary dictionary) {
            this.webView = webView;
            this.dictionary = dictionary;
        }

        @JavascriptInterface
        public final void resize(final float height) {
            // Pages from a dictionary named GOOGLE, in any letter case, keep their current height.
            if(dictionary.getDisplayName().equalsIgnoreCase("GOOGLE")) {
                return;
            }
            // JavaScript interface calls arrive off the UI thread, so layout changes are posted to
            // it.
            activity.runOnUiThread(() -> {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                // CSS pixels times screen density give device pixels, e.g. 300 × 2.0 = 600.
                int webViewHeight = (int) (height * activity.getResources().getDisplayMetrics().density);
                // The layout is only requested when the height changes, so repeated reports of the
                // same height do not trigger new layout passes.
                if (layoutParams.height != webViewHeight) {
                    layoutParams.height = webViewHeight;
                    webView.setLayoutParams(layoutParams);
                    webView.requestLayout();
                }
            });
        }
    }
}
