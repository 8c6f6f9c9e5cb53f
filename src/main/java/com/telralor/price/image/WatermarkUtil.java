/*
 * Stamps a photo with an icon and text, saves it, appends an encrypted trailer to the saved file
 * and asks the media scanner to index it. addWatermark decodes the source, passes it through
 * BitmapUtils.scaleToMaxSize with 2000 and draws on it with drawWatermark. It then saves the
 * result and calls appendEncryptedRecord with the watermark text. The caller's GrowableBuffer is
 * reused across calls, so its file-sized array is only reallocated when a larger one is needed.
 */
package com.telralor.price.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;

import com.telralor.price.GameApp;
import com.telralor.price.chongnengbase.CipherUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WatermarkUtil {
    public static final int REQUEST_CODE_CAPTURE = 546;

    /**
     * 拍照
     */
    public static Intent createImageCaptureIntent(Context context, String filePath) {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(filePath)));
        return imageCaptureIntent;
    }

    /**
     * 添加水印
     *
     * @param srcImgPath      原图片路径
     * @param tagImgPath      目标文件路径
     * @param iconResId       水印图片资源id
     * @param watermarkString 水印文字
     */
    public static void addWatermarkFromResource(Context context, String srcImgPath, String tagImgPath,
                                                int iconResId, String watermarkString, GrowableBuffer buffer) {
        // The watermark is applied only when the resource decodes. This method recycles the icon
        // it loaded, while addWatermark leaves its watermarkBitmap to the caller.
        Bitmap bmp = BitmapUtils.loadResourceBitmap(context, iconResId);
        if (bmp != null) {
            addWatermark(context, srcImgPath, tagImgPath, bmp, watermarkString, buffer);
            bmp.recycle();
        }
    }

    /**
     * 添加水印
     *
     * @param srcImgPath      原图片路径
     * @param tagImgPath      目标文件路径
     * @param watermarkBitmap 水印图片资源
     * @param watermarkString 水印文字
     * @return 添加成功返回true, 反之false
     */
    public static boolean addWatermark(Context context, String srcImgPath, String tagImgPath,
                                       Bitmap watermarkBitmap, String watermarkString, GrowableBuffer buffer) {

        boolean result = false;

        try {
            // decodeFile returns null for a missing or undecodable file, and result then stays
            // false.
            Bitmap src = BitmapFactory.decodeFile(srcImgPath);
            if (src != null) {
                Bitmap srcResize = BitmapUtils.scaleToMaxSize(src, 2000);
                // scaleToMaxSize may return the same bitmap, and recycling it then would destroy
                // the image about to be drawn, hence the identity check.
                if (srcResize != src) {
                    src.recycle();
                }
                if (srcResize != null) {
                    Bitmap dstBmp = drawWatermark(srcResize, watermarkBitmap, watermarkString);
                    if (dstBmp != null) {
                        // The trailer is appended only after the bitmap is on disk, because
                        // appendEncryptedRecord reads the saved file's bytes.
                        BitmapUtils.saveBitmap(dstBmp, tagImgPath);
                        String str = String.format("%s", watermarkString);
                        appendEncryptedRecord(tagImgPath, str, buffer);
                        dstBmp.recycle();
                    }
                    srcResize.recycle();

                    scanMediaFile(context, tagImgPath);
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 图片上画图片
     */
    private static Bitmap drawWatermark(Bitmap srcBmp, Bitmap watermarkBitmap,
                                        String watermarkStr) {
        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        int ww = watermarkBitmap.getWidth();
        int wh = watermarkBitmap.getHeight();

        // Icons larger than 120 px on either side are passed through scaleToMaxSize with 120. The
        // icon is then drawn so its bottom-right corner sits 20 px in from the image's corner.
        if (ww > 120 || wh > 120) {
            watermarkBitmap = BitmapUtils.scaleToMaxSize(watermarkBitmap, 120);
        }

        // 以原图的宽高新建一个bitmap(result)
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 用新建的bitmap创建一个画布canvas
        Canvas canvas = new Canvas(result);

        // 首先将原图画到画布canvas上
        canvas.drawBitmap(srcBmp, 0, 0, null);
        // 把水印图画到画布canvas上
        canvas.drawBitmap(watermarkBitmap, w - watermarkBitmap.getWidth() - 20,
                h - watermarkBitmap.getHeight() - 20, null);

        // 设置paint的基本属性
        Paint paint = new Paint();
        // If no font family of this name exists, Typeface.create falls back to the default family
        // with bold style.
        paint.setTypeface(Typeface.create("黑体", Typeface.BOLD));
        paint.setColor(Color.RED);
        paint.setTextSize(50);
        // Text before the first newline is drawn at 50 px on baseline y=80, and the rest at 40 px
        // on y=140, both at x=30. For "Shop\n2 items" that puts "Shop" at (30,80) and "2 items" at
        // (30,140). Any later newlines all stay in the second string.
        int r = watermarkStr.indexOf('\n');
        if (r != -1) {
            canvas.drawText(watermarkStr.substring(0, r), 30, 80, paint);
            paint.setTextSize(40);
            canvas.drawText(watermarkStr.substring(r + 1), 30, 140, paint);
        } else {
            canvas.drawText(watermarkStr, 30, 80, paint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return result;
    }

    /**
     * Returns 0 when available() throws, so an I/O error looks the same as an empty stream.
     */
    private static int availableBytes(FileInputStream in) {
        int len = 0;
        try {
            len = in.available();
        } catch (IOException e) {
        }
        return len;
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, for example {0x0A, 0xFF} gives "0a
     * ff ".
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (byte b : data) {
            // Masking stops negative bytes from sign-extending, which would otherwise turn 0xFF
            // into "ffffffff".
            int v = b & 0xFF;
            if (v < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(v))
                    .append(" ");
        }

        return builder.toString();
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}. The trailer stores the version length in this
     * form.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[0] = (byte) ((value >> 24) & 0xFF);
        return src;
    }

    /**
     * length is the size last requested, which can be smaller than the array when a larger
     * existing array is reused. Callers must therefore use the requested size, not data.length.
     */
    public static class GrowableBuffer {
        private byte[] data;
        private int capacity;
        private int length;

        /**
         * Drops the array but keeps capacity and length. The next ensureCapacity sees null and
         * allocates a fresh array.
         */
        public void clear() {
            data = null;

        }

        private void allocate(int capacity) {
            data = new byte[capacity];
            this.capacity = capacity;
            this.length = capacity;
        }

        /**
         * After ensureCapacity(100), a request for 60 returns the same 100-byte array with length
         * 60, and a request for 150 replaces it. A reused array keeps old bytes beyond what the
         * caller overwrites.
         */
        public byte[] ensureCapacity(int capacity) {
            if (data == null) {
                allocate(capacity);
            } else if (this.capacity >= capacity) {
                this.length = capacity;
            } else {
                this.clear();
                allocate(capacity);
            }

            return data;
        }

        public int getLength() {
            return length;
        }
    }

    public static void appendEncryptedRecord(String filePath, String rec, GrowableBuffer buffer) {
        File f = new File(filePath);

        RandomAccessFile raf = null;
        try {
            // Mode "rw" creates a missing file with length 0, which the size check below then
            // skips.
            raf = new RandomAccessFile(filePath, "rw");

            long len = raf.length();
            // 文件为空或过大（已经不是图片）时，不追加信息
            if (len != 0 && len <= 1024 * 1024 * 16) {
                byte[] recBytes = rec.getBytes("UTF-8");
                // Image bytes plus record bytes: a 500000-byte file and a 12-byte record need
                // 500012. The 16 MiB cap keeps this int sum in range.
                int capacity = recBytes.length + (int) len;
                byte[] ssbuf = buffer.ensureCapacity(capacity);

                // The file pointer starts at 0, so the read fills the front of the buffer with the
                // file's current bytes.
                raf.read(ssbuf);
                for (int i = 0; i < recBytes.length; ++i) {
                    ssbuf[i + (int) len] = recBytes[i];
                }

                // The whole 0..capacity range goes to CipherUtil.encrypt, image bytes and record
                // together, not the record alone.
                byte[] encryptBytes = CipherUtil.encrypt(ssbuf, 0, capacity);
                // Seeks back to the old end, so the encrypted block follows the unchanged image
                // bytes.
                raf.seek(len);
                raf.write(encryptBytes, 0, encryptBytes.length);

                // The file ends as image, encrypted block, version name with each byte XORed with
                // 0x12, and that name's byte count in four big-endian bytes. Without a version
                // name, only the encrypted block is appended.
                String version = GameApp.getVersionName(null);
                if (version != null && version.length() > 0) {
                    byte[] verData = version.getBytes();
                    for (int i = 0; i < verData.length; ++i) {
                        verData[i] ^= (byte) 0x12;
                    }
                    raf.write(verData, 0, verData.length);

                    byte[] verDataLen = intToBytes(verData.length);
                    raf.write(verDataLen, 0, verDataLen.length);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The close sits outside the try, so it still runs after an IOException during the append.
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 扫描刚去生成的文件，显示在系统相册中
    public static void scanMediaFile(Context context, String path) {
        File file = new File(path);
        Uri data = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }
}
