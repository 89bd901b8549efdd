/*
 * Bridges the DRM reader engine to Android for page images, storage locations and persistent key
 * material. To render a page, the engine asks createImageBuffer for a ShortBuffer view over one
 * reusable direct buffer, fills it, and passes it to createImageFromBuffer. That method copies the
 * pixels into a pooled bitmap and, for 8-bit alpha pages with a page layout, draws them over the
 * page background; the resulting image hands its bitmap back to the pool on dispose. Because every
 * view shares that one buffer, each page should become an image before the next buffer is
 * requested. getSalt and getDeviceKey create random values on first use and persist them through
 * SecureFileStore; the device key is stored encrypted under a key derived from the device id and a
 * salt file.
 */
package com.ixrovel.android.library.services.readerengines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hw.cookie.ebookreader.engine.adobe.AdobeReader;
import com.hw.cookie.ebookreader.engine.adobe.AdobeReaderFacade;
import com.hw.cookie.ebookreader.model.ResourceManager;
import com.hw.jpaper.platform.drawing.PImage;
import com.ixrovel.android.graphics.bitmap.BitmapImage;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.reader.model.BitmapPool;
import com.ixrovel.android.utils.SecureFileStore;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.ByteUtils;

import org.apache.commons.lang.ArrayUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AAdobeReaderFacade extends AdobeReaderFacade {
    private static final String TAG = "AAdobeReaderFacade";
    public static final int DEFAULT_PIXEL_STRIDE_32BPP = 4;
    /**
     * Lower bound on the pixel buffer size, two bytes per screen pixel, so a full-screen 16-bit
     * page always fits.
     */
    private final int minBufferBytes;
    /**
     * One direct buffer reused by every createImageBuffer call; it is replaced only when a request
     * exceeds its capacity, and views handed out earlier then still point at the old storage.
     */
    private ByteBuffer pixelBuffer;
    /**
     * Holds both raw and composed bitmaps; bitmaps leave through obtain and return through recycle
     * or PooledBitmapImage.dispose.
     */
    private final BitmapPool bitmapPool;
    private final Paint multiplyPaint;
    private final Context appContext;
    private final ResourceManager resourceManager;
    private final Book2 book;
    private final Bitmap pageSeparator;

    public AAdobeReaderFacade(Context context, ResourceManager resourceManager, Book2 book) {
        super(book);
        this.book = book;
        appContext = context.getApplicationContext();
        this.resourceManager = resourceManager;
        this.bitmapPool = new BitmapPool();
        this.multiplyPaint = new Paint();

        this.multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen: 2,073,600 pixels shifted left once gives 4,147,200 bytes.
        minBufferBytes = (metrics.widthPixels * metrics.heightPixels) << 1;
        pageSeparator = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_pages_separator);
    }

    @Override
    public int getDpi() {
        // Density is read through the book's context rather than appContext.
        return book.context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return le nom du systeme DRM Adobe
     */
    @Override
    public String getDrmSystemName() {
        return "ADOBE";
    }

    /**
     * @param width  : la largeur desiree de l'image
     * @param height : la hauteur desiree de l'image
     * @return un object contenant une donnee brute : ShortBuffer ici ; Android
     */
    @Override
    public Object createImageBuffer(int width, int height) {
        return createImageBuffer(width, height, DEFAULT_PIXEL_STRIDE_32BPP);
    }

    @Override
    public Object createImageBuffer(int width, int height, int pixelStride) {
        // A 100x100 page at stride 4 needs 40,000 bytes, so on the 1080x1920 screen above the
        // 4,147,200-byte floor wins.
        int neededBufferBytes = Math.max(width * height * pixelStride, minBufferBytes);

        if (pixelBuffer == null || pixelBuffer.capacity() < neededBufferBytes) {
            // Growth adds 10% headroom so slightly larger pages don't force another native
            // allocation; 4,147,200 bytes becomes about 4,561,920.
            pixelBuffer = AdobeReader.nativeNewDirectByteBuffer((int) (neededBufferBytes * 1.1f));
        }
        pixelBuffer.position(0); // TODO necessary ?
        // Taken at position 0, so the view's capacity counts shorts, half the byte capacity.
        return pixelBuffer.asShortBuffer();
    }

    @Override
    public BitmapImage createImageFromBuffer(Object data, int width, int height) {
        return createImageFromBuffer(data, width, height, DEFAULT_PIXEL_STRIDE_32BPP);
    }

    /**
     * Cree une image a partir de la donnee brute & de l'image metadata
     *
     * @param o      : the image raw data
     * @param width  l de l'image
     * @param height h de l'image
     */
    @Override
    public BitmapImage createImageFromBuffer(Object o, int width, int height, int pixelStride) {
        // TODO find why width may be < than 0.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }

        // The data must be the ShortBuffer from createImageBuffer, otherwise the cast fails;
        // rewinding makes the copy start at the first pixel even if the engine moved the position.
        ShortBuffer buffer = (ShortBuffer) o;
        buffer.position(0);

        // debug
        if (width * height > buffer.capacity()) {
            Log.w(TAG, "createImageFromBuffer WARNING: image has size " + width + "x" + height + ", buffer has size " + buffer.capacity());
        }

        Config rawBitmapConfig = Config.ARGB_8888;
        // Stride is bytes per pixel: 1 gives an 8-bit alpha mask, 2 gives 16-bit RGB, and any
        // other value is treated as 32-bit ARGB.
        switch (pixelStride) {
            case 1:
                rawBitmapConfig = Config.ALPHA_8;
                // TODO pre multiply
                break;
            case 2:
                rawBitmapConfig = Config.RGB_565;
                break;
            default:
                rawBitmapConfig = Config.ARGB_8888;
                break;
        }

        // use temp raw bitmap & skip postprocessing if no work is needed
        Bitmap rawBitmap = bitmapPool.obtain(width, height, rawBitmapConfig);
        // The pool can yield null, and then no image is made and the caller gets null.
        if (rawBitmap == null) {
            return null;
        }
        // pageLayout is inherited; with no layout the raw pixels are returned as they are.
        if (pageLayout == null) {
            fillBitmap(rawBitmap, buffer);
            return new PooledBitmapImage(rawBitmap, bitmapPool);
        }

        fillBitmap(rawBitmap, buffer);

        Bitmap bitmap = rawBitmap;
        // Only the alpha-mask format is composed; for strides 2 and 4 the raw bitmap is returned
        // even when a layout exists.
        if (pixelStride == 1) {
            // create final output bitmap
            Config destBitmapConfig = (pixelStride < 4) ? Config.RGB_565
                    : (pixelStride < 8) ? Config.ARGB_8888
                    : Config.ARGB_8888;
            bitmap = bitmapPool.obtain(width, height, destBitmapConfig);
            if (bitmap == null) {
                return null;
            }

            // first "multiply" raw bitmap with background colors
            Canvas canvas = new Canvas(bitmap);
            // OR-ing 0xff000000 forces full alpha, so a layout colour of 0x00F4ECD8 is painted as
            // opaque 0xFFF4ECD8.
            canvas.drawColor(pageLayout.backgroundColor | 0xff000000);
            Paint paint = null;
            // rawBitmapConfig is ALPHA_8 whenever pixelStride is 1, so this shader paint is always
            // built on this path.
            if (rawBitmapConfig == Config.ALPHA_8) {
                BitmapShader shader = new BitmapShader(rawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawBitmap(rawBitmap, 0, 0, paint);
            // Once drawn, the raw mask goes straight back to the pool and only the composed bitmap
            // is wrapped.
            bitmapPool.recycle(rawBitmap);
        }

        return new PooledBitmapImage(bitmap, bitmapPool);
    }

    private static void fillBitmap(Bitmap bitmap, ShortBuffer buffer) {
        try {
            // TODO: populate entire buffer instead of calling
            // 'eraseColor(0xFFFFFF)' ?
            // (may be faster too?)
            bitmap.eraseColor(Color.WHITE);
            // copyPixelsFromBuffer reads from the buffer's current position and throws if too few
            // pixels remain; the catch logs that and leaves the bitmap white.
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public String getDeviceRootPath() {
        return StorageUtils.getRootPath();
    }

    @Override
    public String getApplicationFolder() {
        return appContext.getApplicationInfo().dataDir;
    }

    @Override
    public byte[] getDeviceKey() {
        // Returns a 16-byte key that stays the same across calls as long as the stored ciphertext,
        // the salt file and the device id are unchanged.
        SecretKey encryptionKey = null;
        Cipher c = null;
        try {
            // The salt file gets random bytes on first use and is reused afterwards, so the
            // wrapping key stays stable for this install and device id.
            byte[] deviceSalt = loadSalt(".mno002", 16);

            String rawEncryptionKey = getDeviceId() + "frzaofheraph";
            int iterationMax = 1024;

            SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            // The password is the device id followed by a fixed suffix, stretched with 1024
            // iterations.
            KeySpec ks = new PBEKeySpec(rawEncryptionKey.toCharArray(), deviceSalt, iterationMax, 256);
            encryptionKey = kf.generateSecret(ks);
            c = Cipher.getInstance("PBEWithMD5AndDES");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // If key setup failed, a fresh random key is returned and nothing is stored, so each such
        // call yields a different key.
        if (encryptionKey == null || c == null) {
            return ByteUtils.randomBytes(16);
        }

        byte[] encryptedKey = SecureFileStore.read(appContext, ".mno001");
        // First run: no ciphertext exists yet, so a new key is generated, wrapped and saved.
        if (encryptedKey == null) {
            // then generate a random salt : it will be used in all encryption
            // from now
            return storeEncryptedKey(c, encryptionKey);
        } else {
            try {
                c.init(Cipher.DECRYPT_MODE, encryptionKey);
                // decrypt the key
                byte[] key = c.doFinal(encryptedKey);
                return key;
            } catch (Exception ex) {
                // When decryption fails, for example after the device id or salt file changed, the
                // stored ciphertext is overwritten with a new key and the old one is not
                // recovered.
                Log.i(TAG, ex.getMessage() + "");

                // then generate a random salt : it will be used in all
                // encryption from now
                return storeEncryptedKey(c, encryptionKey);
            }
        }
    }

    /**
     * Creates the random 16-byte device key, encrypts it with the derived key and writes the
     * ciphertext to the same file getDeviceKey reads.
     */
    private byte[] storeEncryptedKey(Cipher c, SecretKey encryptionKey) {
        // the device key is generated here
        byte[] key = ByteUtils.randomBytes(16);
        try {
            c.init(Cipher.ENCRYPT_MODE, encryptionKey);
            byte[] ciphertext = c.doFinal(key);

            // store the result
            SecureFileStore.write(appContext, ".mno001", ciphertext);
        } catch (Exception ex) {
            // The key is returned even if encrypting or writing failed; it is then not saved, and
            // the next getDeviceKey call produces a different one.
            Log.e(TAG, ex.getMessage() + "", ex);
        }
        return key;
    }

    @Override
    public PImage createNativeImage(int width, int height, int pixelStride) {
        // Images are made only through the buffer path (createImageBuffer and
        // createImageFromBuffer); this native-image hook and the next one throw when called.
        throw new UnsupportedOperationException("Does not implement this method");
    }

    @Override
    public int getNativeImage(PImage iImage) {
        throw new UnsupportedOperationException("Does not implement this method");
    }

    @Override
    public void notifyMissingResource(String path) {
        Log.i("AAdobeReaderFacade", "*** ANDROID - Missing Resource " + path);
        // Besides logging, the path is handed to the resource manager.
        resourceManager.addMissingResource(path);
    }

    @Override
    public byte[] getSalt() {
        // Uses a different file from the device-key salt, so the two values are independent.
        return loadSalt(".salt", 16);
    }

    private byte[] loadSalt(String fileName, int size) {
        byte[] salt = null;
        try {
            // Read errors are swallowed and treated like a missing file.
            salt = SecureFileStore.read(appContext, fileName);
        } catch (Exception e) {
        }

        // Null and zero-length content both count as absent; a new random salt of the requested
        // size is written and returned, so later calls read the same bytes back.
        if (ArrayUtils.isEmpty(salt)) {
            salt = ByteUtils.randomBytes(size);
            SecureFileStore.write(appContext, fileName, salt);
        }
        return salt;
    }

    @Override
    public File getApplicationPrivateStorage() {
        return appContext.getFilesDir();
    }

    /**
     * Bitmap image whose disposal hands its bitmap back to a pool for reuse.
     */
    private static final class PooledBitmapImage extends BitmapImage {
        private final BitmapPool pool;

        public PooledBitmapImage(Bitmap bitmap, BitmapPool pool) {
            super(bitmap);
            this.pool = pool;
        }

        /**
         * Release bitmap resources.
         */
        @Override
        public final void dispose() {
            // Both places in this class that build it pass the facade's pool, so they take the
            // recycle branch; a null pool falls back to normal disposal.
            if (pool == null) {
                super.dispose();
            } else {
                pool.recycle(bitmap);
            }
        }
    }
}
