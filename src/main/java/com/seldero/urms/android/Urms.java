/*
 * Loads two native libraries, sets up a native core in the app's private files directory, and
 * builds task objects. Each create factory constructs its task, fills the given parameters through
 * setters or a constructor, then passes it to the modifier hook before returning it. Callers run a
 * task by passing it to executeAsync or executeBackground, which queue it on one of two
 * SerialTaskExecutor instances made by initialize. All state is static: initialize must succeed
 * before any task is queued, and shutdown or reset clear the initialized flag before calling into
 * native code, so initialize is needed again after either.
 */
package com.seldero.urms.android;

import android.content.Context;

import com.seldero.urms.android.api.AddGroupBookTask;
import com.seldero.urms.android.api.AddGroupUserTask;
import com.seldero.urms.android.api.CancelSellingTask;
import com.seldero.urms.android.api.CreateBookmarkTask;
import com.seldero.urms.android.api.CreateGroupTask;
import com.seldero.urms.android.api.CreateProfileTask;
import com.seldero.urms.android.api.DeleteBookmarkTask;
import com.seldero.urms.android.api.DeleteGroupTask;
import com.seldero.urms.android.api.DeleteProfileTask;
import com.seldero.urms.android.api.DeregisterBookTask;
import com.seldero.urms.android.api.EvaluateLicenseTask;
import com.seldero.urms.android.api.GetActiveProfileTask;
import com.seldero.urms.android.api.GetBookmarksTask;
import com.seldero.urms.android.api.GetContentDetailTask;
import com.seldero.urms.android.api.GetDownloadedBookTask;
import com.seldero.urms.android.api.GetDownloadedBooksTask;
import com.seldero.urms.android.api.GetGroupsTask;
import com.seldero.urms.android.api.GetLendExpiryTask;
import com.seldero.urms.android.api.GetLinkTokenTask;
import com.seldero.urms.android.api.GetOnlineBooksTask;
import com.seldero.urms.android.api.GetProfilesTask;
import com.seldero.urms.android.api.GetSettingsTask;
import com.seldero.urms.android.api.GetStoresTask;
import com.seldero.urms.android.api.GetbackBookTask;
import com.seldero.urms.android.api.GiftBookTask;
import com.seldero.urms.android.api.IsMarlinBookTask;
import com.seldero.urms.android.api.LendBookTask;
import com.seldero.urms.android.api.LinkAccountsTask;
import com.seldero.urms.android.api.RegisterBookTask;
import com.seldero.urms.android.api.RemoveGroupBookTask;
import com.seldero.urms.android.api.RemoveGroupUserTask;
import com.seldero.urms.android.api.RenameGroupTask;
import com.seldero.urms.android.api.ReturnBookTask;
import com.seldero.urms.android.api.SellBookTask;
import com.seldero.urms.android.api.SwitchProfileTask;
import com.seldero.urms.android.api.SynchronizeBookshelfTask;
import com.seldero.urms.android.api.UnlinkAccountTask;
import com.seldero.urms.android.api.UpdateBookmarkTask;
import com.seldero.urms.android.model.Bookmark;
import com.seldero.urms.android.task.IUrmsTask;
import com.seldero.urms.android.type.GroupStatus;
import com.seldero.urms.android.type.UrmsConfig;

import java.io.File;
import java.util.List;

public class Urms {

    /**
     * Set to true only when nativeInitialize returns a result whose isError() is false. Cleared by
     * shutdown and reset. Both execute methods check it before touching an executor.
     */
    private static boolean initialized = false;

    /**
     * Only one hook at a time; null means factories return tasks untouched. It runs when a task is
     * created, not when it is executed, so a hook set later does not reach tasks already built.
     */
    private static IUrmsTaskModifier modifier = null;

    /**
     * Null until initialize runs, and replaced with a new instance on every initialize call, so
     * tasks queued on an earlier instance stay with that instance.
     */
    private static SerialTaskExecutor defaultExecutor;

    /**
     * Kept apart from defaultExecutor so tasks sent through executeBackground are queued
     * separately from those sent through executeAsync; it is created and replaced in the same way.
     */
    private static SerialTaskExecutor backgroundExecutor;

    /**
     * Holds the same files-directory path that initialize passes to nativeInitialize.
     */
    private static File homePath;
    private static final boolean DEBUG_SLEEP_ON_STARTUP = false;

    static {
        // Runs once, when the class is first initialized. The shared C++ runtime library is loaded
        // before the urms library. If either load fails, System.loadLibrary throws
        // UnsatisfiedLinkError, class initialization fails, and no member of Urms can be used.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("urms");
    }

    /**
     * Reports only the flag: true after a successful initialize until the next shutdown or reset.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Before initialization the task is failed synchronously inside this call instead of being
     * queued, so the caller's failure path still runs. The error carries ApiNone, type
     * UrmsNotInitialized, no detail and internal error 0, so getErrorCode gives
     * "E0002-00090000-00000000".
     */
    public static void executeAsync(IUrmsTask task) {
        if (!initialized) {
            task.failTask(UrmsError.createWithError(UrmsError.ApiNone, UrmsError.UrmsNotInitialized, 0, 0));
            return;
        }

        defaultExecutor.enqueue(task);
    }
    /**
     * Same guard and failure as executeAsync, but an accepted task goes to the background queue
     * instead of the default one.
     */
    public static void executeBackground(IUrmsTask task) {
        if (!initialized) {
            task.failTask(UrmsError.createWithError(UrmsError.ApiNone, UrmsError.UrmsNotInitialized, 0, 0));
            return;
        }

        backgroundExecutor.enqueue(task);
    }

    /**
     * Replaces any earlier hook; passing null turns the hook off for tasks created from then on.
     */
    public static void setTaskModifier(IUrmsTaskModifier modifier) {
        Urms.modifier = modifier;
    }

    /**
     * Every factory calls this as its last step, after all parameters are set, so the hook sees
     * the fully filled task and can still change it before the caller gets it.
     */
    private static void applyModifier(IUrmsTask task) {
        if (modifier != null)
            modifier.onTaskCreated(task);
    }

    /**
     * Returns a task with no profile name set; the caller must supply one through the task's
     * setters before executing it.
     */
    public static DeleteProfileTask createDeleteProfileTask() {
        DeleteProfileTask task = new DeleteProfileTask();
        applyModifier(task);
        return task;
    }

    public static DeleteProfileTask createDeleteProfileTask(String profileName) {
        DeleteProfileTask task = new DeleteProfileTask();
        task.setProfileName(profileName);
        applyModifier(task);
        return task;
    }

    public static GetOnlineBooksTask createGetOnlineBooksTask() {
        GetOnlineBooksTask task = new GetOnlineBooksTask();
        applyModifier(task);
        return task;
    }

    public static GetLendExpiryTask createGetLendExpiryTask() {
        GetLendExpiryTask task = new GetLendExpiryTask();
        applyModifier(task);
        return task;
    }

    public static GetDownloadedBooksTask createGetDownloadedBooksTask() {
        GetDownloadedBooksTask task = new GetDownloadedBooksTask();
        applyModifier(task);
        return task;
    }

    public static GetDownloadedBookTask createGetDownloadedBookTask() {
        GetDownloadedBookTask task = new GetDownloadedBookTask();
        applyModifier(task);
        return task;
    }


    /**
     * The ccid is applied before the hook runs, so a modifier can read or override it.
     */
    public static GetDownloadedBookTask createGetDownloadedBookTask(String ccid) {
        GetDownloadedBookTask task = new GetDownloadedBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static EvaluateLicenseTask createEvaluateLicenseTask() {
        EvaluateLicenseTask task = new EvaluateLicenseTask();
        applyModifier(task);
        return task;
    }

    public static EvaluateLicenseTask createEvaluateLicenseTask(String ccid) {
        EvaluateLicenseTask task = new EvaluateLicenseTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static RegisterBookTask createRegisterBookTask() {
        RegisterBookTask task = new RegisterBookTask();
        applyModifier(task);
        return task;
    }

    public static RegisterBookTask createRegisterBookTask(String ccid) {
        RegisterBookTask task = new RegisterBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static SynchronizeBookshelfTask createSynchronizeBookshelfTask() {
        SynchronizeBookshelfTask task = new SynchronizeBookshelfTask();
        applyModifier(task);
        return task;
    }

    public static DeregisterBookTask createDeregisterBookTask() {
        DeregisterBookTask task = new DeregisterBookTask();
        applyModifier(task);
        return task;
    }

    public static DeregisterBookTask createDeregisterBookTask(String ccid) {
        DeregisterBookTask task = new DeregisterBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static CreateBookmarkTask createCreateBookmarkTask() {
        CreateBookmarkTask task = new CreateBookmarkTask();
        applyModifier(task);
        return task;
    }

    public static CreateBookmarkTask createCreateBookmarkTask(String ccid) {
        CreateBookmarkTask task = new CreateBookmarkTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    /**
     * Copies only ccid, content, tag and type from the bookmark into a new create task; other
     * bookmark fields are not carried over. A null bookmark throws NullPointerException at the
     * first getter, before any hook runs.
     */
    public static CreateBookmarkTask createCreateBookmarkTask(Bookmark bookmark) {
        CreateBookmarkTask task = new CreateBookmarkTask();
        task.setCcid(bookmark.getCcid());
        task.setContent(bookmark.getContent());
        task.setTag(bookmark.getTag());
        task.setType(bookmark.getType());
        applyModifier(task);
        return task;
    }

    /**
     * Unlike the create variant, this hands the whole Bookmark object to the task instead of
     * copying fields out of it.
     */
    public static UpdateBookmarkTask createUpdateBookmarkTask(Bookmark bookmark) {
        UpdateBookmarkTask task = new UpdateBookmarkTask();
        task.setBookmark(bookmark);
        applyModifier(task);
        return task;
    }

    public static DeleteBookmarkTask createDeleteBookmarkTask() {
        DeleteBookmarkTask task = new DeleteBookmarkTask();
        applyModifier(task);
        return task;
    }

    /**
     * Bookmarks are deleted by their int id, not by ccid.
     */
    public static DeleteBookmarkTask createDeleteBookmarkTask(int bookmarkId) {
        DeleteBookmarkTask task = new DeleteBookmarkTask()
                .setBookmarkId(bookmarkId);
        applyModifier(task);
        return task;
    }

    public static GetBookmarksTask createGetBookmarksTask() {
        GetBookmarksTask task = new GetBookmarksTask();
        applyModifier(task);
        return task;
    }

    public static GetBookmarksTask createGetBookmarksTask(String ccid) {
        GetBookmarksTask task = new GetBookmarksTask().setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static LendBookTask createLendBookTask() {
        LendBookTask task = new LendBookTask();
        applyModifier(task);
        return task;
    }

    public static IsMarlinBookTask createIsMarlinBookTask() {
        IsMarlinBookTask task = new IsMarlinBookTask();
        applyModifier(task);
        return task;
    }

    /**
     * Takes a file path instead of a ccid, so it works on a file on disk.
     */
    public static IsMarlinBookTask createIsMarlinBookTask(String filePath) {
        IsMarlinBookTask task = new IsMarlinBookTask();
        task.setFilePath(filePath);
        applyModifier(task);
        return task;
    }

    /**
     * Both the book's ccid and the borrower id are set before the hook runs.
     */
    public static LendBookTask createLendBookTask(String ccid, String borrowerid) {
        LendBookTask task = new LendBookTask()
                .setCcid(ccid)
                .setBorrowerId(borrowerid);
        applyModifier(task);
        return task;
    }

    public static GiftBookTask createGiftBookTask() {
        GiftBookTask task = new GiftBookTask();
        applyModifier(task);
        return task;
    }

    /**
     * The receiver id is stored through setRecieverId, spelled as the task defines it.
     */
    public static GiftBookTask createGiftBookTask(String ccid, String receiverId) {
        GiftBookTask task = new GiftBookTask()
                .setCcid(ccid)
                .setRecieverId(receiverId);
        applyModifier(task);
        return task;
    }

    public static ReturnBookTask createReturnBookTask() {
        ReturnBookTask task = new ReturnBookTask();
        applyModifier(task);
        return task;
    }

    public static ReturnBookTask createReturnBookTask(String ccid) {
        ReturnBookTask task = new ReturnBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static GetbackBookTask createGetbackBookTask() {
        GetbackBookTask task = new GetbackBookTask();
        applyModifier(task);
        return task;
    }

    public static GetbackBookTask createGetbackBookTask(String ccid) {
        GetbackBookTask task = new GetbackBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static SellBookTask createSellBookTask() {
        SellBookTask task = new SellBookTask();
        applyModifier(task);
        return task;
    }

    public static SellBookTask createSellBookTask(String ccid) {
        SellBookTask task = new SellBookTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    /**
     * The factory name says CancelSellingBook, but it returns a CancelSellingTask.
     */
    public static CancelSellingTask createCancelSellingBookTask() {
        CancelSellingTask task = new CancelSellingTask();
        applyModifier(task);
        return task;
    }

    public static CancelSellingTask createCancelSellingBookTask(String ccid) {
        CancelSellingTask task = new CancelSellingTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static GetSettingsTask createGetSettingsTask() {
        GetSettingsTask task = new GetSettingsTask();
        applyModifier(task);
        return task;
    }

    /**
     * The store id goes through the constructor, and there is no zero-argument variant, so a store
     * id is always given at creation.
     */
    public static GetStoresTask createGetStoresTask(String storeId) {
        GetStoresTask task = new GetStoresTask(storeId);
        applyModifier(task);
        return task;
    }

    public static GetLinkTokenTask createGetLinkTokenTask() {
        GetLinkTokenTask task = new GetLinkTokenTask();
        applyModifier(task);
        return task;
    }

    public static LinkAccountsTask createLinkAccountsTask() {
        LinkAccountsTask task = new LinkAccountsTask();
        applyModifier(task);
        return task;
    }

    public static LinkAccountsTask createLinkAccountsTask(String linkToken) {
        LinkAccountsTask task = new LinkAccountsTask()
                .setLinkToken(linkToken);
        applyModifier(task);
        return task;
    }

    public static UnlinkAccountTask createUnlinkAccountTask() {
        UnlinkAccountTask task = new UnlinkAccountTask();
        applyModifier(task);
        return task;
    }

    public static GetContentDetailTask createGetContentDetailTask() {
        GetContentDetailTask task = new GetContentDetailTask();
        applyModifier(task);
        return task;
    }

    public static GetContentDetailTask createGetContentDetailTask(String ccid) {
        GetContentDetailTask task = new GetContentDetailTask()
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static CreateGroupTask createCreateGroupTask() {
        CreateGroupTask task = new CreateGroupTask();
        applyModifier(task);
        return task;
    }

    public static CreateGroupTask createCreateGroupTask(String groupName) {
        CreateGroupTask task = new CreateGroupTask()
                .setGroupName(groupName);
        applyModifier(task);
        return task;
    }

    public static DeleteGroupTask createDeleteGroupTask() {
        DeleteGroupTask task = new DeleteGroupTask();
        applyModifier(task);
        return task;
    }

    public static DeleteGroupTask createDeleteGroupTask(int groupId) {
        DeleteGroupTask task = new DeleteGroupTask()
                .setGroupId(groupId);
        applyModifier(task);
        return task;
    }

    public static RenameGroupTask createRenameGroupTask() {
        RenameGroupTask task = new RenameGroupTask();
        applyModifier(task);
        return task;
    }

    /**
     * Needs both the id of the group to rename and its new name; the zero-argument variant leaves
     * both for the caller to set.
     */
    public static RenameGroupTask createRenameGroupTask(int groupId, String groupName) {
        RenameGroupTask task = new RenameGroupTask()
                .setGroupId(groupId)
                .setGroupName(groupName);
        applyModifier(task);
        return task;
    }

    public static GetGroupsTask createGetGroupsTask() {
        GetGroupsTask task = new GetGroupsTask();
        applyModifier(task);
        return task;
    }

    /**
     * The group id is stored through setGroupsId, and the GroupStatus is set alongside it on the
     * same task.
     */
    public static GetGroupsTask createGetGroupsTask(int groupId, GroupStatus groupStatus) {
        GetGroupsTask task = new GetGroupsTask()
                .setGroupsId(groupId)
                .setGroupStatus(groupStatus);
        applyModifier(task);
        return task;
    }

    public static AddGroupUserTask createAddGroupUserTask() {
        AddGroupUserTask task = new AddGroupUserTask();
        applyModifier(task);
        return task;
    }

    /**
     * The list of user ids goes through addUserIds, in the same way as createRemoveGroupUserTask.
     */
    public static AddGroupUserTask createAddGroupUserTask(int groupId, List<String> userIds) {
        AddGroupUserTask task = new AddGroupUserTask()
                .setGroupId(groupId)
                .addUserIds(userIds);
        applyModifier(task);
        return task;
    }

    public static RemoveGroupUserTask createRemoveGroupUserTask() {
        RemoveGroupUserTask task = new RemoveGroupUserTask();
        applyModifier(task);
        return task;
    }

    public static RemoveGroupUserTask createRemoveGroupUserTask(int groupId, List<String> userIds) {
        RemoveGroupUserTask task = new RemoveGroupUserTask()
                .setGroupId(groupId)
                .addUserIds(userIds);
        applyModifier(task);
        return task;
    }

    public static AddGroupBookTask createAddGroupBookTask() {
        AddGroupBookTask task = new AddGroupBookTask();
        applyModifier(task);
        return task;
    }

    public static AddGroupBookTask createAddGroupBookTask(int groupId, String ccid) {
        AddGroupBookTask task = new AddGroupBookTask()
                .setGroupId(groupId)
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static RemoveGroupBookTask createRemoveGroupBookTask() {
        RemoveGroupBookTask task = new RemoveGroupBookTask();
        applyModifier(task);
        return task;
    }

    public static RemoveGroupBookTask createRemoveGroupBookTask(int groupId, String ccid) {
        RemoveGroupBookTask task = new RemoveGroupBookTask()
                .setGroupId(groupId)
                .setCcid(ccid);
        applyModifier(task);
        return task;
    }

    public static GetActiveProfileTask createGetActiveProfileTask() {
        GetActiveProfileTask task = new GetActiveProfileTask();
        applyModifier(task);
        return task;
    }

    public static GetProfilesTask createGetProfilesTask() {
        GetProfilesTask task = new GetProfilesTask();
        applyModifier(task);
        return task;
    }

    public static SwitchProfileTask createSwitchProfileTask(String profileName) {
        SwitchProfileTask task = new SwitchProfileTask()
                .setProfileName(profileName);
        applyModifier(task);
        return task;
    }

    /**
     * Profile name, account name and pin go straight to the constructor; the four-argument
     * overload also passes a UrmsConfig.
     */
    public static CreateProfileTask createCreateProfileTask(String profileName, String accountName, String pin) {
        CreateProfileTask task = new CreateProfileTask(profileName, accountName, pin);
        applyModifier(task);
        return task;
    }

    public static CreateProfileTask createCreateProfileTask(String profileName, String accountName, String pin, UrmsConfig config) {
        CreateProfileTask task = new CreateProfileTask(profileName, accountName, pin, config);
        applyModifier(task);
        return task;
    }

    /**
     * @deprecated please refer {@link com.seldero.urms.android.Urms#initialize(Context, int)}.
     */
    @Deprecated
    public static UrmsError initialize(Context context, String platformId, String appKey, int environment, String proxy, String gatewayUrl, int platformVer) throws IllegalArgumentException {
    	// Every argument except context and environment is ignored; environment is passed on as
    	// the mode.
    	return initialize(context, environment);
    }

    /**
     * @deprecated please refer {@link com.seldero.urms.android.Urms#initialize(Context, int)}.
     */
    @Deprecated
    public static UrmsError initialize(Context context, String platformId, int environment, String proxy, String gatewayUrl, int platformVer) throws IllegalArgumentException {
    	// Same as the overload above: only context and environment reach initialize(Context, int).
    	return initialize(context, environment);
    }

    /**
     *  Initialize URMS.
     *
     * @param context Current context.
     * @param mode Config mode.
     *
     * @return {@link UrmsError} return success if {@code UrmsError.isError() != true}
     *
     * @see UrmsConfig
     */
    public static UrmsError initialize(Context context, int mode) throws IllegalArgumentException {
        // A null context is rejected before any static state changes.
        if (context == null)
            throw new IllegalArgumentException();

        // Both executors are replaced even if native initialization later fails; only the
        // initialized flag depends on the native result.
        defaultExecutor = new SerialTaskExecutor();
        backgroundExecutor = new SerialTaskExecutor();

        // getFilesDir is the app-private directory, and the same absolute path is used for
        // homePath and for the native core.
        String path = context.getFilesDir().getAbsolutePath();
        homePath = new File(path);

        // The native result is returned unchanged, so a failure here leaves initialized at its
        // previous value and the caller sees the native error.
        UrmsError error = nativeInitialize(path, mode, context);
        if (!error.isError()) {
            initialized = true;
        }
        return error;
    }

    private static native UrmsError nativeInitialize(String homePath, int mode, Context context);

    public static UrmsError shutdown() {
        // The flag is cleared before the native call, so new execute calls are refused even if
        // nativeShutdown returns an error. The executors are not cleared, so tasks already queued
        // stay in them.
        initialized = false;
        return nativeShutdown();
    }
    private static native UrmsError nativeShutdown();

    public static UrmsError reset() {
        // Same order as shutdown: the flag drops first, then the native reset runs and its result
        // is returned as is.
        initialized = false;
        return nativeReset();
    }
    private static native UrmsError nativeReset();
}
