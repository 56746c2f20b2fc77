/*
 * Packs a JPEG photo and a depth map into one file and takes such files apart again. mergeImages
 * writes the compressed bitmap, a two-byte tag, the encrypted depth length, an MD5 of the plain
 * depth, the AES-encrypted depth, its width and height and an eight-byte signature, then stamps
 * the EXIF UserComment. splitImage checks the EXIF tag and signature, walks these fields back from
 * the end, decrypts and verifies the digest. loadImage tries splitImage first and otherwise
 * decodes a plain JPEG plus a separate raw depth file of two bytes a sample, rotating the depth
 * for portrait photos. Results stay in instance fields for the getters, while depth dimensions,
 * origin sizes and compression rate are static and so shared by every instance.
 */
package com.htc.lib1.duallens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each load, split or merge overwrites the instance buffers, so the getters reflect only the most
 * recent call.
 */
class ImageMergeSplitUtils {

    /**
     * A merged file's EXIF UserComment must equal this; a file with no UserComment at all still
     * passes both checks.
     */
    private final static String MACRO_EXIF_TAG = "hTC_3D";
    /**
     * Written right after the JPEG's closing FF D9 marker; splitImage accepts only an end marker
     * followed by these two bytes.
     */
    private final static byte[] MACRO_IMAGE_TAG = new byte[]{0x10, 0x00};
    /**
     * Last eight bytes of every merged file; compared whole, never parsed.
     */
    private final static byte[] MACRO_SIGNATURE = new byte[]{104, 116, 99, 0, 116, 119, 116, 112};
    private final static String USER_COMMENT = "UserComment";
    /**
     * Sample counts: a raw depth file of twice m480P bytes is read as 856 by 480, and twice m720P
     * as 1280 by 720.
     */
    private final static int m480P = 410880;
    private final static int m720P = 921600;
    /**
     * Static, like the depth sizes and compression rate below: a value set by any instance is what
     * every other instance reads until it is set again.
     */
    private static int mOriginDepthWidth = 1280;
    private static int mOriginDepthHeight = 720;
    /**
     * In a merged file these are the stored dimensions; after a raw load they are the origin size,
     * swapped for portrait.
     */
    private static int mDepthWidth = 320;
    private static int mDepthHeight = 180;
    /**
     * Multiplied by 180 and truncated this gives 320, so mergeImages expects a 320 by 180 or 180
     * by 320 depth.
     */
    private static float mDepthAspect = 1.7777778f;
    private static int mJPGCompressRate = 95;
    /**
     * JPEG end-of-image marker searched for by splitImage.
     */
    private final static Byte[] JPEG_FEND = new Byte[] {
            (byte)0xFF, (byte)0xD9
    };

    /**
     * mByteBuffAll holds a whole merged file during splitImage and mByteBuffImg its JPEG prefix;
     * both are dropped before splitImage returns success. mMD5 is the digest of the plain depth.
     */
    private byte[] mByteBuffAll, mByteBuffImg, mByteBuffDep, mMD5;
    private Bitmap mBmp;
    private ExifInterface mExif;
    private boolean mIsPortrait = false;
    private boolean mIsMacroImage = false;
    /**
     * When set, splitImage copies and decodes no JPEG, so getImageBitmap keeps whatever bitmap it
     * held before.
     */
    private boolean mDepthOnly = false;

    /**
     * Outcome of the public loaders; mergeImages also returns NULL_PATH for a null bitmap or
     * depth.
     */
    public enum ErrorMessage {
       NO_ERROR,
       NULL_PATH,
       INVALID_PATH,
       INVALID_EXIF,
       EXIF_IOEXECEPTION,
       INVALID_SIGNATURE,
       JPG_ERROR,
       INVALID_CHECKSUM,
       ENCRYPT_ERROR,
       DECRYPT_ERROR,
       MD5_ERROR,
       DATAOUTPUT_ERROR,
       READFILE_ERROR
    };

    public ImageMergeSplitUtils() {
    }

    /**
     * Loads a merged file, or a plain JPEG whose depth sits beside it with .jpg replaced by
     * _dm1.raw.
     */
    public ErrorMessage importImage(String filePath) {
        Log.d(Log.TAG, "MIMS importImage() +");
        return loadImage(filePath, null, 0, 0);
    }

    /**
     * Any failure of splitImage, even a bad checksum, falls back to treating filePath as a plain
     * JPEG with a separate raw depth, which the two size arguments describe when depthPath is
     * given.
     */
    public ErrorMessage loadImage(String filePath, String depthPath, int originDepthWidth, int originDepthHeight) {
        Log.d(Log.TAG, "MIMS importImage() +");
        File file;

        if (filePath == null) {
            return ErrorMessage.NULL_PATH;
        } else if (ErrorMessage.NO_ERROR == splitImage(filePath, null)) {
            mIsMacroImage = true;
            // Depth only decodes no bitmap: the depth map has the image's orientation
            if (mDepthOnly ? mDepthHeight > mDepthWidth : mBmp.getHeight() > mBmp.getWidth()) {
                mIsPortrait = true;
            } else {
                mIsPortrait = false;
            }
        } else {
            mIsMacroImage = false;
            mBmp = BitmapFactory.decodeFile(filePath);
            if (mBmp == null) {
                Log.e(Log.TAG, "MIMS loadImage() filePath is invalid.");
                return ErrorMessage.INVALID_PATH;
            }

            if (depthPath == null) {
                // replace acts on every occurrence of .jpg in the path; a file that does not exist
                // has length 0 and fails in readFile, giving READFILE_ERROR.
                file = new File(filePath.replace(".jpg", "_dm1.raw"));
                mByteBuffDep = new byte[(int)file.length()];
                if (ErrorMessage.NO_ERROR != readFile(filePath.replace(".jpg", "_dm1.raw"), mByteBuffDep)) {
                    Log.e(Log.TAG, "MIMS loadImage() readFile error.");
                    return ErrorMessage.READFILE_ERROR;
                }

                // Depth samples are 2 bytes each
                if (file.length() == m480P * 2) {
                    mOriginDepthWidth = 856;
                    mOriginDepthHeight = 480;
                } else if (file.length() == m720P * 2) {
                    mOriginDepthWidth = 1280;
                    mOriginDepthHeight = 720;
                }
            } else {
                // readFully fails on a shorter file, giving READFILE_ERROR; a longer file is read
                // only up to this size.
                mByteBuffDep = new byte[originDepthWidth*originDepthHeight*2];
                if (ErrorMessage.NO_ERROR != readFile(depthPath, mByteBuffDep)) {
                    Log.e(Log.TAG, "MIMS loadImage() readFile error.");
                    return ErrorMessage.READFILE_ERROR;
                }

                mOriginDepthWidth = originDepthWidth;
                mOriginDepthHeight = originDepthHeight;
            }

            // Guards rotateBuff, which reads width*height*2 bytes; the long cast keeps the product
            // from overflowing int.
            if (mOriginDepthWidth < 0 || mOriginDepthHeight < 0
                    || mByteBuffDep.length < (long)mOriginDepthWidth * mOriginDepthHeight * 2) {
                Log.e(Log.TAG, "MIMS loadImage() depth size error.");
                return ErrorMessage.READFILE_ERROR;
            }

            // Portrait photos get the depth turned a quarter turn clockwise to line up with the
            // bitmap, and the dimensions swap: 1280 by 720 becomes 720 wide and 1280 high.
            if (mBmp.getHeight() > mBmp.getWidth()) {
                mByteBuffDep = rotateBuff(mByteBuffDep, mOriginDepthWidth, mOriginDepthHeight);
                mDepthWidth = mOriginDepthHeight;
                mDepthHeight = mOriginDepthWidth;
                mIsPortrait = true;
            } else {
                mDepthWidth = mOriginDepthWidth;
                mDepthHeight = mOriginDepthHeight;
                mIsPortrait = false;
            }
        }

        Log.d(Log.TAG, "MIMS importImage() -");
        return ErrorMessage.NO_ERROR;
    }

    /**
     * A lighter test than splitImage: only the EXIF comment and the trailing signature are
     * checked, and eight bytes suffice where splitImage needs sixteen.
     */
    public static boolean is3DMacroImage(String filePath) {
        Log.d(Log.TAG, "MIMS is3DMacroImage() +");

        if(filePath == null){
            Log.e(Log.TAG, "MIMS splitImage() filePath is null.");
            return false;
        }

        /* Check exif */
        try{
            ExifInterface exif = new ExifInterface(filePath);
            String str = exif.getAttribute(USER_COMMENT);
            if(str != null && str.compareTo(MACRO_EXIF_TAG) != 0){
                Log.e(Log.TAG, "MIMS is3DMacroImage() Invalid EXIF.");
                return false;
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS is3DMacroImage() EXIF IOException.");
            return false;
        }

        File file = new File(filePath);
        // The whole file is read into memory just to take its last eight bytes.
        byte[] buff = new byte[(int)file.length()];
        readFile(filePath, buff);

        if(buff.length < 8){
            Log.e(Log.TAG, "MIMS is3DMacroImage() Invalid signature.");
            return false;
        }

        /* Check signature */
        byte[] signatureTag = new byte[8];
        System.arraycopy(buff, buff.length - 8, signatureTag, 0, 8);
        if(!Arrays.equals(signatureTag, MACRO_SIGNATURE)){
            Log.e(Log.TAG, "MIMS is3DMacroImage() Invalid signature.");
            return false;
        }

        Log.d(Log.TAG, "MIMS is3DMacroImage() -");
        return true;
    }

    /**
     * Parses a merged file from the end backwards, following the layout mergeImages writes. On
     * success the depth is in mByteBuffDep, the dimensions in the static fields and, unless
     * depth-only, the JPEG in mBmp; a non-null storePath names a directory that receives the raw
     * depth and the JPEG.
     */
    public ErrorMessage splitImage(String filePath, String storePath) {
        Log.d(Log.TAG, "MIMS splitImage() +");
        byte imageTag[] = new byte[2];
        byte imageMD5[] = new byte[16];

        if(filePath == null){
            Log.e(Log.TAG, "MIMS splitImage() filePath is null.");
            return ErrorMessage.NULL_PATH;
        }

        /* Check exif */
        try{
            mExif = new ExifInterface(filePath);
            String str = mExif.getAttribute(USER_COMMENT);
            // Only a different UserComment rejects the file; a missing one passes.
            if(str != null && str.compareTo(MACRO_EXIF_TAG) != 0){
                Log.e(Log.TAG, "MIMS splitImage() Invalid EXIF.");
                return ErrorMessage.INVALID_EXIF;
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS splitImage() EXIF IOException.");
            return ErrorMessage.EXIF_IOEXECEPTION;
        }

        File file = new File(filePath);
        mByteBuffAll = new byte[(int)file.length()];
        readFile(filePath, mByteBuffAll);

        // Sixteen bytes covers the width, height and signature read below.
        if(mByteBuffAll.length < 16){
            Log.e(Log.TAG, "MIMS splitImage() Invalid signature.");
            mByteBuffAll = null;
            return ErrorMessage.INVALID_SIGNATURE;
        }

        /* Check signature */
        byte[] signatureTag = new byte[8];
        System.arraycopy(mByteBuffAll, mByteBuffAll.length - 8, signatureTag, 0, 8);
        if(!Arrays.equals(signatureTag, MACRO_SIGNATURE)){
            Log.e(Log.TAG, "MIMS splitImage() Invalid signature.");
            mByteBuffAll = null;
            return ErrorMessage.INVALID_SIGNATURE;
        }

        /* Get depth size (big-endian ints before the signature) */
        mDepthWidth = mDepthHeight = 0;
        // i counts from the least significant byte: width is the four bytes ending 13 from the
        // end, height the four ending 9 from the end, matching writeInt of width then height
        // before the signature.
        for(int i = 0; i < 4; i++){
            mDepthWidth |= (mByteBuffAll[mByteBuffAll.length - 13 - i] & 0xff) << (8 * i);
            mDepthHeight |= (mByteBuffAll[mByteBuffAll.length - 9 - i] & 0xff) << (8 * i);
        }
        // Expected plain depth length at one byte a sample, e.g. 320 x 180 = 57600.
        int depthSize = mDepthWidth * mDepthHeight;

        /* Locate image tag */
        int imageEndPos = -1;
        // Scanning from the end makes the last FF D9 followed by the image tag win; an FF D9
        // followed by other bytes is logged and passed over, and pos + 2 < length ensures both tag
        // bytes exist.
        for(int pos = (int)file.length()-1; pos >= 1; pos--){
            if(pos + 2 < mByteBuffAll.length
                    && mByteBuffAll[pos - 1] == JPEG_FEND[0] && mByteBuffAll[pos] == JPEG_FEND[1]){
                imageTag[0] = mByteBuffAll[pos + 1];
                imageTag[1] = mByteBuffAll[pos + 2];
                if(imageTag[0] == MACRO_IMAGE_TAG[0] && imageTag[1] == MACRO_IMAGE_TAG[1]){
                    imageEndPos = pos;
                    break;
                }
                else{
                    Log.d(Log.TAG, "MIMS splitImage() Invalid tag.");
                }
            }
            else if(pos == 1){
                Log.e(Log.TAG, "MIMS splitImage() Loading JPG error.");
                mByteBuffAll = null;
                return ErrorMessage.JPG_ERROR;
            }
        }

        // Tag, length and MD5 end at imageEndPos + 20, so those bytes must exist.
        if(imageEndPos < 0 || imageEndPos > mByteBuffAll.length - 21){
            Log.e(Log.TAG, "MIMS splitImage() Loading JPG error.");
            mByteBuffAll = null;
            return ErrorMessage.JPG_ERROR;
        }

        /* Compose image data */
        if (!mDepthOnly) {
            // Keeps bytes through the D9 itself, giving a complete JPEG.
            mByteBuffImg = new byte[imageEndPos + 1];
            System.arraycopy(mByteBuffAll, 0, mByteBuffImg, 0, imageEndPos + 1);
        }

        /* Check and fetch depth MD5 checksum */
        int depthMD5Pos = imageEndPos + 5; // Skip image tag (2 bytes) and depth length (2 bytes) after image
        int depthPos = imageEndPos + 21; // Skip image tag, depth length and MD5 (16 bytes) after image
        // Read as unsigned 16 bits, which restores lengths above 32767 that mergeImages wrote
        // through a short cast, such as 57616.
        int depthOrgSize = ((mByteBuffAll[imageEndPos + 3] & 0xff) << 8)
                         | (mByteBuffAll[imageEndPos + 4] & 0xff);
        boolean isEncrypted = false;
        int depthSizeAfterDecrypt = -1;

        //depthOrgSize == depthSize means the depth is stored unencrypted
        if (depthOrgSize != depthSize) {
            // Encrypted depth is stored 16 bytes longer than the plain size: 57600 plain gives
            // 57616.
            if (depthOrgSize == (depthSize + 16)) {
                isEncrypted = true;
                depthSizeAfterDecrypt = (depthSize + 16);
            } else {
                // Any other length is taken as plain depth of that length, with dimensions forced
                // to 320 by 180 whatever the trailer said.
                mDepthWidth = 320;
                mDepthHeight = 180;
                depthSizeAfterDecrypt = depthOrgSize;
            }
        }

        if (depthSizeAfterDecrypt == -1) {
            depthSizeAfterDecrypt = depthSize;
        }

        // Keeps the copy below inside the file buffer.
        if (depthSizeAfterDecrypt < 0 || depthSizeAfterDecrypt > mByteBuffAll.length - depthPos) {
            Log.e(Log.TAG, "MIMS splitImage() Loading JPG error.");
            mByteBuffAll = null;
            mByteBuffImg = null;
            return ErrorMessage.JPG_ERROR;
        }

        System.arraycopy(mByteBuffAll, depthMD5Pos, imageMD5, 0, 16);
        mByteBuffDep = new byte[depthSizeAfterDecrypt];
        System.arraycopy(mByteBuffAll, depthPos, mByteBuffDep, 0, depthSizeAfterDecrypt);

        if (isEncrypted) {

            try {
                // 32-byte key from the stored digest d, each byte paired with its mirror: d[0],
                // d[15], d[1], d[14] and so on to d[15], d[0]. mergeImages builds the same key
                // from the digest of the plain depth.
                byte[] key = new byte[32];

                for (int i = 0; i < imageMD5.length; i++) {
                    key[i * 2] = imageMD5[i];
                    key[i * 2 + 1] = imageMD5[imageMD5.length - i - 1];
                }

                mByteBuffDep = doDecrypt(mByteBuffDep, key);
                if (mByteBuffDep == null) {
                    Log.e(Log.TAG, "MIMS splitImage() decrypt depth error.");
                    return ErrorMessage.DECRYPT_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(Log.TAG, "MIMS splitImage() decrypt depth error.");
                return ErrorMessage.DECRYPT_ERROR;
            }
        }

        //get new MD5 from decrypted depth to make sure the decrypted depth is correct.
        mMD5 = new byte[16];
        // The digest of the plain depth must match the stored one; for encrypted data this also
        // confirms the key and decryption.
        mMD5 = convertDepthToMD5(mByteBuffDep);
        if (mMD5 == null) {
            Log.e(Log.TAG, "MIMS mergeImages() convertDepthToMD5 error");
            return ErrorMessage.MD5_ERROR;
        }

        if(!Arrays.equals(imageMD5, mMD5)){
            Log.e(Log.TAG, "MIMS splitImage() Invalid depth checksum.");
            mByteBuffAll = null;
            mByteBuffImg = null;
            mByteBuffDep = null;
            return ErrorMessage.INVALID_CHECKSUM;
        }

        /* Save depth and image */
        if (storePath != null) {
            // Each name takes its own currentTimeMillis, so the .raw and .jpg may carry different
            // numbers; write errors are only printed.
            saveByteBuffer(mByteBuffDep, storePath + "/Matrix_" + System.currentTimeMillis() + ".raw");

            if (!mDepthOnly) {
                saveByteBuffer(mByteBuffImg, storePath + "/Matrix_" + System.currentTimeMillis() + ".jpg");
            }
        }

        if (!mDepthOnly) {
            // Decoded only after the checksum passes.
            mBmp = BitmapFactory.decodeByteArray(mByteBuffImg, 0, mByteBuffImg.length);
        }
        // Large buffers released; only the depth and bitmap stay for the getters.
        mByteBuffAll = null;
        mByteBuffImg = null;

        Log.d(Log.TAG, "MIMS splitImage() -");
        return ErrorMessage.NO_ERROR;
    }

    /**
     * Decodes the bitmap file and reads the whole depth file; it returns nothing, so failures of
     * the main mergeImages show only in the log.
     */
    public void mergeImages(String bitmapPath, String depthPath, String storePath) {
        mBmp = BitmapFactory.decodeFile(bitmapPath);

        File file = new File(depthPath);
        mByteBuffDep = new byte[(int)file.length()];
        readFile(depthPath, mByteBuffDep);

        mergeImages(mBmp, mByteBuffDep, storePath);
    }

    /**
     * Writes a merged file to storePath. The bitmap and depth are kept in the instance fields, and
     * mByteBuffDep is replaced by its encrypted form, which getDepthByteBuffer then returns.
     */
    public ErrorMessage mergeImages(Bitmap bitmap, byte[] byteBufferDep, String storePath)  {
        Log.d(Log.TAG, "MIMS mergeImages() +");

        if (bitmap == null) {
            Log.e(Log.TAG, "MIMS mergeImages() input Bitmap is null");
            return ErrorMessage.NULL_PATH;
        }

        if (byteBufferDep == null) {
            Log.e(Log.TAG, "MIMS mergeImages() input depth is null");
            return ErrorMessage.NULL_PATH;
        }

        mBmp = bitmap;
        mByteBuffDep = byteBufferDep;

        // Depth orientation follows the bitmap: portrait gives 180 wide by 320 high, landscape 320
        // by 180.
        if (mBmp.getHeight() > mBmp.getWidth()) {
            mDepthWidth = 180;
            mDepthHeight = (int)(mDepthAspect * 180);
        } else {
            mDepthWidth = (int)(mDepthAspect * 180);
            mDepthHeight = 180;
        }

        // The file describes the depth by these dimensions, one byte a sample, and its encrypted
        // length by two bytes: a depth of any other size could not be split back
        if (mByteBuffDep.length != mDepthWidth * mDepthHeight) {
            Log.e(Log.TAG, "MIMS mergeImages() depth size error.");
            return ErrorMessage.DATAOUTPUT_ERROR;
        }

        mMD5 = new byte[16];
        mMD5 = convertDepthToMD5(mByteBuffDep);
        if (mMD5 == null) {
            Log.e(Log.TAG, "MIMS mergeImages() convertDepthToMD5 error");
            return ErrorMessage.MD5_ERROR;
        }

        try {
            byte[] key = new byte[32];

            for (int i = 0; i < mMD5.length; i++) {
                key[i * 2] = mMD5[i];
                key[i * 2 + 1] = mMD5[mMD5.length - i - 1];
            }

            // The key comes from the MD5 of the plain depth, so splitImage can rebuild it from the
            // stored digest before decrypting.
            mByteBuffDep = doEncrypt(mByteBuffDep, key);
            if (mByteBuffDep == null) {
                Log.e(Log.TAG, "MIMS mergeImages() encrypt depth error.");
                return ErrorMessage.ENCRYPT_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS mergeImages() encrypt depth error.");
            return ErrorMessage.ENCRYPT_ERROR;
        }

        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(storePath));
            // The JPEG ends with FF D9, which splitImage uses to find where the image stops.
            mBmp.compress(Bitmap.CompressFormat.JPEG, mJPGCompressRate, dos);

            Log.d(Log.TAG, "MIMS mergeImages() MACRO_IMAGE_TAG" + MACRO_IMAGE_TAG);
            dos.write(MACRO_IMAGE_TAG);

            Log.d(Log.TAG, "MIMS mergeImages() Depth length:" + mByteBuffDep.length);
            // Only the low 16 bits are kept; splitImage reads them unsigned and treats the depth
            // as encrypted only when this equals the plain size plus 16.
            dos.writeShort((short)mByteBuffDep.length);

            Log.d(Log.TAG, "MIMS mergeImages() Depth MD5:" + new String(mMD5));
            dos.write(mMD5);
            dos.write(mByteBuffDep);

            // Big-endian, the order splitImage reads them back from the end.
            dos.writeInt(mDepthWidth);
            dos.writeInt(mDepthHeight);

            dos.write(MACRO_SIGNATURE);
            dos.flush();
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS mergeImages() data output error.");
            return ErrorMessage.DATAOUTPUT_ERROR;
        }

        /* Tag exif */
        try {
            // Tags the finished file after the stream is closed.
            mExif = new ExifInterface(storePath);
            mExif.setAttribute(USER_COMMENT, MACRO_EXIF_TAG);
            mExif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS splitImage() Invalid EXIF.");
            return ErrorMessage.EXIF_IOEXECEPTION;
        }

        Log.d(Log.TAG, "MIMS mergeImages() -");

        return ErrorMessage.NO_ERROR;
    }

    /**
     * Depth dimensions, flags and mMD5 are kept.
     */
    public void releaseBuffer () {
        Log.d(Log.TAG, "MIMS releaseBuffer()");
        /* Release buffers */
        mByteBuffAll = null;
        mByteBuffImg = null;
        mByteBuffDep = null;
        mBmp = null;
    }

    /**
     * readFully fills the whole buffer, so a file shorter than buff fails and a longer one is read
     * only in part; a zero-length buff succeeds for any existing file.
     */
    private static ErrorMessage readFile(String filePath, byte[] buff) {
        Log.d(Log.TAG, "MIMS readFile() filePath: " + filePath);
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
            dis.readFully(buff);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS readFile() FileNotFoundException");
            return ErrorMessage.READFILE_ERROR;
        }  catch (IOException e) {
            e.printStackTrace();
            Log.e(Log.TAG, "MIMS readFile() IOException");
            return ErrorMessage.READFILE_ERROR;
        }
        return ErrorMessage.NO_ERROR;
    }

    /**
     * Returns null for null input or when no MD5 provider exists.
     */
    private byte[] convertDepthToMD5(byte[] buffIn) {

        Log.d(Log.TAG, "MIMS convertDepthToMD5() +");
        if (buffIn == null) {
            Log.e (Log.TAG, "MIMS convertDepthToMD5() buffIn is null");
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffIn, 0, buffIn.length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Log.d(Log.TAG, "MIMS convertDepthToMD5() -");
        return null;
    }

    private void saveByteBuffer(byte[] buffIn, String storePath) {
        try {
            FileOutputStream fos = new FileOutputStream(storePath);
            fos.write(buffIn);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates a width by height grid of 2-byte samples a quarter turn clockwise into height by
     * width: source row h, column w goes to row w, column height-1-h. E.g. width 3, height 2: the
     * sample at (0,0) lands at index 1, top-right of the 2-wide result.
     */
    private byte[] rotateBuff(byte[] buff, int width, int height) {
        int index = 0;
        int iPos = 0;
        byte[] newByteBuff = new byte[buff.length];

        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                iPos = w*height + (height-h-1);
                newByteBuff[iPos*2] = buff[index];
                newByteBuff[iPos*2+1] = buff[index+1];
                index += 2;
            }
        }

        return newByteBuff;
    }

    /**
     * Uses the provider's default AES transformation, as doEncrypt does; both sides must agree on
     * it.
     */
    private byte[] doDecrypt(byte[] data, byte[] customKey) throws Exception {

        if (data == null) {
            Log.e(Log.TAG, "doDecrypt error: data == null.");
            return null;
        }

        if (customKey == null) {
            Log.e(Log.TAG, "doDecrypt error: customKey == null.");
            return null;
        }

        SecretKeySpec secretKey = new SecretKeySpec(customKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    private byte[] doEncrypt(byte[] data, byte[] customKey) throws Exception {

        if (data == null) {
            Log.e(Log.TAG, "doEncrypt error: data == null.");
            return null;
        }

        if (customKey == null) {
            Log.e(Log.TAG, "doEncrypt error: customKey == null.");
            return null;
        }

        SecretKeySpec secretKey = new SecretKeySpec(customKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public byte[] getDepthByteBuffer () {
        return mByteBuffDep;
    }

    public Bitmap getImageBitmap () {
        return mBmp;
    }

    public int getDepthWidth () {
        return mDepthWidth;
    }

    public int getDepthHeight () {
        return mDepthHeight;
    }

    public boolean isMacroImage () {
        return mIsMacroImage;
    }

    public boolean isPortrait () {
        return mIsPortrait;
    }

    /**
     * Quality passed to Bitmap.compress, 0 to 100; static, so it applies to every instance.
     */
    public void setJPGCompressRate(int rate) {
        mJPGCompressRate = rate;
    }

    /**
     * Set before splitImage or loadImage to skip copying and decoding the JPEG.
     */
    public void setDepthOnly(boolean depthOnly) {
        mDepthOnly = depthOnly;
    }
}
