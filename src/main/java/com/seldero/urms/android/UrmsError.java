/*
 * Holds one error as three ints: an error type, a packed urmsError word and an internal code. The
 * packed word puts an API id in its top byte, a cause in bits 16 to 23 (0x09 for errors made here,
 * through CauseWrapperAndroid) and a detail value in its low 16 bits. isError looks only at the
 * error type, and getErrorCode renders all three ints in hex.
 */
package com.seldero.urms.android;

public class UrmsError {
	/**
	 * Error type values, read back through getErrorType; Success (0) is the only one isError
	 * treats as no error.
	 */
	public final static int Success = 0;
	public final static int OutdatedVersion = 0x0001;
	public final static int UrmsNotInitialized = 0x0002;
	public final static int ExpiredSdk = 0x0008;
	public final static int Cancelled = 0x0009;
	public final static int GeneralError = 0x0011;
	public final static int InvalidParameter = 0x0012;
	public final static int NetworkError = 0x0019;
	public final static int NetworkTimeout = 0x001a;
	public final static int ServerDown = 0x001b;
	public final static int ServerMaintenance = 0x001c;
	public final static int SystemError = 0x0021;
	public final static int OutOfMemory = 0x0029;
	public final static int NotReadable= 0x0031;
	public final static int InvalidLicense= 0x0032;
	public final static int RegisterDeviceFailed = 0x0039;
	public final static int RegisterUserFailed = 0x003a;
	public final static int RegisterUserDeviceCapacityReached= 0x003b;
	public final static int AlreadyOwn= 0x006a;
	public final static int AlreadyExist= 0x006b;
	public final static int NoBook= 0x0061;
	public final static int NoUser = 0x0062;
	public final static int NoGroup = 0x0063;
	public final static int NoBookmark = 0x0064;

	public final static int NotRegistered = 0x0072;
	public final static int NotAuthorized = 0x0073;
	public final static int LoseTime = 0x0074;
	public final static int NotPermitted = 0x0075;

	public final static int BkslfInvalidToken = 0x0078;
	public final static int BkslfAlreadyConnected = 0x0079;
	public final static int BkslfTooManyAccounts = 0x007a;
	public final static int BkslfNotConnected = 0x007b;
	public final static int BkslfCannotConnectedToSelf = 0x007c;
	public final static int InvalidVersion = 0x0071;

	/**
	 * API ids fill the top byte, so each is a multiple of 0x01000000 and ApiMask equals ~0xffffff.
	 */
	public final static int ApiMask = 0xff000000;
	public final static int ApiNone = 0x00000000;
	public final static int ApiInitialize = 0x01000000;
	public final static int ApiCheckSignature = 0x07000000;
	public final static int ApiRegisterUser = 0x02000000;
	public final static int ApiDeregisterUser = 0x03000000;
	public final static int ApiGetOnlineBooks = 0x10000000;
	public final static int ApiDownloadedBook = 0x14000000;
	public final static int ApiGetDownloadedBooks = 0x11000000;
	public final static int ApiEvaluateLicense = 0x1a000000;
	public final static int ApiRegisterBook = 0x18000000;
	public final static int ApiExecuteRegisterBook = 0x1c000000;
	public final static int ApiPrepareRegisterBook = 0x1b000000;
	public final static int ApiInvalidateBook = 0x1d000000;
	public final static int ApiSynchronizeBookshelf = 0x12000000;
	public final static int ApiDeregisterBook = 0x19000000;
	public final static int ApiGetContentDetail = 0x13000000;
	public final static int ApiCreateBookmark = 0x21000000;
	public final static int ApiDeleteBookmark = 0x22000000;
	public final static int ApiGetBookmarks = 0x20000000;
	public final static int ApiUpdateBookmark = 0x23000000;
	public final static int ApiGetLinkToken = 0x38000000;
	public final static int ApiLinkAccounts = 0x39000000;
	public final static int ApiUnlinkAccount = 0x3a000000;
	public final static int ApiIsMarlinBook = 0x40000000;
	public final static int ApiLendBook = 0x28000000;
	public final static int ApiGiftBook = 0x2b000000;
	public final static int ApiGetbackBook = 0x2a000000;
	public final static int ApiReturnBook = 0x29000000;
	public final static int ApiSellBook = 0x2c000000;
	public final static int ApiCancelSelling = 0x2d000000;
	public final static int ApiGetStores = 0x06000000;
	public final static int ApiGetSettings = 0x05000000;
	public final static int ApiLendExpiry = 0x15000000;
	public final static int ApiCreateGroup = 0x32000000;
	public final static int ApiDeleteGroup = 0x33000000;
	public final static int ApiRenameGroup = 0x31000000;
	public final static int ApiGetGroup = 0x30000000;
	public final static int ApiAddGroupUser = 0x34000000;
	public final static int ApiRemoveGroupUser = 0x35000000;
	public final static int ApiAddGroupBook = 0x36000000;
	public final static int ApiRemoveGroupBook = 0x37000000;
	public final static int ApiGetActiveProfile = 0x3c000000;
	public final static int ApiGetProfiles = 0x3d000000;
	public final static int ApiSwitchProfile = 0x3e000000;
	public final static int ApiCreateProfile = 0x3b000000;

	/**
	 * 0x9 << 16 is 0x00090000, placing the cause in bits 16 to 23 of urmsError.
	 */
	public final static int CauseWrapperAndroid = 0x9 << 16;
	/**
	 * Detail values such as DetailHttpStatus (1) are passed as the detailMask argument and kept in
	 * the low 16 bits.
	 */
	public final static int DetailMask  = 0xffff;
	public final static int DetailHttpStatus = 1;
	public final static int DetailInvalidUrl = 2;
	public final static int DetailIO = 3;
	public final static int ErrMask = 0x7fff;

	private int errorType;
	private int urmsError;
	private int internalError;

	/**
	 * Example: api ApiLendBook (0x28000000), errorType NetworkError (0x19), detail DetailIO (3)
	 * and internal 5 give urmsError 0x28090003 and the code "E0019-28090003-00000005".
	 */
	public static UrmsError createWithError(int api, int errorType, int detailMask, int internalError) {
		UrmsError error = new UrmsError();
		error.errorType = errorType;
		// Bits of api below the top byte are dropped, and detail is cut to 16 bits, so 0x12345 is
		// stored as 0x2345.
		error.urmsError = (api & ~0xffffff) | CauseWrapperAndroid | (detailMask & DetailMask);
		error.internalError = internalError;
		return error;
	}

	/**
	 * Carries the api id and the cause, with detail 0, internal 0 and type Success, so isError
	 * returns false.
	 */
	public static UrmsError createWithoutError(int api) {
		UrmsError error = new UrmsError();
		error.errorType = Success;
		error.urmsError = (api & ~0xffffff) | CauseWrapperAndroid;
		error.internalError = 0;
		return error;
	}

	public boolean isError() {
		return errorType != Success;
	}

	public int getErrorType() {
		return errorType;
	}

	/**
	 * Returns the top byte in place, not shifted down, so it compares directly with the Api
	 * constants: 0x28090003 gives 0x28000000.
	 */
	public int getApi() {
		return urmsError & ~0xffffff;
	}

	public String getErrorCode() {
		// %x prints a negative int as its two's-complement hex, so an internalError of -1 shows as
		// ffffffff.
		return String.format("E%04x-%08x-%08x", errorType, urmsError, internalError);
	}

	/**
	 * Stores urmsError as given, without masking or adding the cause bits, so the caller must pass
	 * an already packed word.
	 */
	public void setError(int errorType, int urmsError, int internalError) {
		this.errorType = errorType;
		this.urmsError = urmsError;
		this.internalError = internalError;
	}

	public void setApi(int api) {
		// Replaces only the top byte and keeps the cause and detail bits: 0x28090003 with
		// ApiReturnBook (0x29000000) becomes 0x29090003.
		this.urmsError = (api & ~0xffffff) | (urmsError & 0xffffff);
	}
}
