/*
 * Decodes, downsamples, rotates and re-encodes Android bitmaps. scaleBitmap and parseBitmap use
 * the same two-pass decode. First a bounds-only pass reads the source size, and
 * getResizedDimension fits a target box that keeps the aspect ratio. Then findBestSampleSize picks
 * a power-of-two subsample, and a final createScaledBitmap trims any remaining excess; parseBitmap
 * also applies the EXIF rotation from needRotate. The bitmap2Bytes and bitmap2InputStream
 * overloads compress a bitmap into memory and recycle it, so a caller must not use a bitmap after
 * passing it to any of them or to scaleBitmap.
 */
package eldania.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class ImageUtils {


    /**
     * 按新的宽高缩放图片
     */
    public static Bitmap scaleBitmap(final Bitmap bm, final int newWidth,
            final int newHeight) {
        if (bm == null) {
            return null;
        }
        Bitmap newBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode below only fills outWidth and outHeight and
        // returns no pixels, so measuring the source costs no bitmap memory.
        options.inJustDecodeBounds = true;
        // 将BitMap转成byte
        final byte[] bytes = bitmap2Bytes(bm);
        // The bytes are a quality-100 JPEG of bm, and bitmap2Bytes recycles bm while producing
        // them, so from here on only the byte array holds the image.
        if (bytes == null) {
            return null;
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        final int outwidth = options.outWidth;
        final int outheight = options.outHeight;

        // Each dimension is fitted with the roles swapped. For a 4000x3000 source and an 800x800
        // box, the width call returns 800 (800 x 0.75 = 600 fits). The height call returns 600
        // (800 x 1.33 exceeds 800, so 800 / 1.33), giving 800x600.
        int scaledWidth = getResizedDimension(newWidth, newHeight, outwidth,
                outheight);
        final int scaledHeight = getResizedDimension(newHeight, newWidth,
                outheight, outwidth);

        // 赋于可以下载的属性
        options.inJustDecodeBounds = false;

        // 这个isn't的解释 就是赋予一个合适的inSampleSize 让原图尺寸与目标尺寸更加接进
        // 最后再进行微调
        options.inSampleSize = findBestSampleSize(outwidth, outheight,
                scaledWidth, scaledHeight);

        // Decoding with inSampleSize shrinks each side by that factor: for 4000x3000 into 800x600
        // the sample size is 4, so this yields about 1000x750.
        final Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                bytes.length, options);

        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap != null
                && (tempBitmap.getWidth() > scaledWidth || tempBitmap
                .getHeight() > scaledHeight)) {
            // The subsampled image is still larger than the box, so it is resized to the exact
            // fitted size and the intermediate bitmap is freed; when it already fits, or decoding
            // returned null, it is returned as is.
            newBitmap = Bitmap.createScaledBitmap(tempBitmap, scaledWidth,
                    scaledHeight, true);
            if (tempBitmap.isRecycled() == false) {
                tempBitmap.recycle();
            }
        } else {
            newBitmap = tempBitmap;
        }
        // bm was recycled inside bitmap2Bytes, so by now this check finds it recycled.
        if (bm.isRecycled() == false) {
            bm.recycle();
        }
        System.gc();
        return newBitmap;

    }


    /**
     * 通过图片地址获取图片
     */
    public static Bitmap parseBitmap(final String uri, final int newWidth,
            final int newHeight) {

        // Same pipeline as scaleBitmap, but it reads the file path uri twice, once for bounds and
        // once for pixels, and then turns the result upright.
        Bitmap newBitmap = null;
        Bitmap oldBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 读取BitMap边界不用赋予内存的
        options.inJustDecodeBounds = true;

        // 下载一次 弄出原图和最接近我们希望的width和heught
        BitmapFactory.decodeFile(uri, options);
        final int outwidth = options.outWidth;
        final int outheight = options.outHeight;

        int scaledWidth = getResizedDimension(newWidth, newHeight, outwidth,
                outheight);
        final int scaledHeight = getResizedDimension(newHeight, newWidth,
                outheight, outwidth);

        // 赋于可以下载的属性
        options.inJustDecodeBounds = false;

        // 这个isn't的解释 就是赋予一个合适的inSampleSize 让原图尺寸与目标尺寸更加接进
        // 最后再进行微调
        options.inSampleSize = findBestSampleSize(outwidth, outheight,
                scaledWidth, scaledHeight);

        // 第二次下载拿到我们真正想要的图片 但此时的图片并没有达到我们想要的点
        // 最后微调下
        final Bitmap tempBitmap = BitmapFactory.decodeFile(uri, options);

        // If necessary, scale down to the maximal acceptable size.
        if (tempBitmap != null
                && (tempBitmap.getWidth() > scaledWidth || tempBitmap
                .getHeight() > scaledHeight)) {
            newBitmap = Bitmap.createScaledBitmap(tempBitmap, scaledWidth,
                    scaledHeight, true);
            if (tempBitmap.isRecycled() == false) {
                tempBitmap.recycle();
            }
        } else {
            newBitmap = tempBitmap;
        }
        // needRotate gives -1 when no rotation applies; otherwise the fitted bitmap is copied
        // through a rotation matrix and the unrotated one is recycled. A 90 or 270 degree turn
        // swaps width and height, so an 800x600 result becomes 600x800.
        final int rotate = needRotate(uri);
        if (rotate != -1) {
            final Matrix m = new Matrix();
            m.postRotate(rotate);
            oldBitmap = newBitmap;
            if (newBitmap != null) {
                newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
                        oldBitmap.getWidth(), oldBitmap.getHeight(), m, false);
                if (oldBitmap.isRecycled() == false) {
                    oldBitmap.recycle();
                }
            }
        }
        System.gc();
        return newBitmap;
    }

    @TargetApi(5)
    private static int needRotate(final String uri) {
        // -1 means leave as is. Only the EXIF orientation values 6, 8 and 3 map to 90, 270 and 180
        // degrees, and any other value keeps -1. Any exception, including a missing tag that
        // leaves str null or an unreadable file, is swallowed and also keeps -1.
        int rotate = -1;
        try {
            final ExifInterface exifInterface = new ExifInterface(uri);
            final String str = exifInterface
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            if (str.equals("6")) {
                rotate = 90;
            } else if (str.equals("8")) {
                rotate = 270;
            } else if (str.equals("3")) {
                rotate = 180;
            }
        } catch (final Exception e) {
        }
        return rotate;
    }

    /**
     * 在没有实际宽高的前提，将bitmap转为二进制流时,是没有办法保证图一定小的
     */
    public static byte[] bitmap2Bytes(final Bitmap bm) {
        return bitmap2Bytes(bm, 100);
    }


    public static byte[] bitmap2Bytes(final Bitmap bm, final int quality) {
        return bitmap2Bytes(bm, null, quality);
    }


    public static byte[] bitmap2Bytes(final Bitmap bm,
            final Bitmap.CompressFormat format, final int quality) {
        // Compresses into an in-memory buffer, with a null format meaning JPEG, then recycles bm,
        // so the returned bytes are the only copy left; a null bitmap returns null without any
        // work.
        byte[] result = null;
        if (bm == null) {
            return result;
        } else {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(format == null ? Bitmap.CompressFormat.JPEG : format,
                    quality, baos);
            result = baos.toByteArray();
            if (bm.isRecycled() == false) {
                bm.recycle();
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            System.gc();
            return result;
        }
    }


    /**
     * Defaults to quality 100 JPEG via the overloads below.
     */
    public static InputStream bitmap2InputStream(final Bitmap bitmap) {
        return bitmap2InputStream(bitmap, 100);
    }


    public static InputStream bitmap2InputStream(final Bitmap bitmap,
            final int quality) {
        return bitmap2InputStream(bitmap, Bitmap.CompressFormat.JPEG, quality);
    }


    public static InputStream bitmap2InputStream(final Bitmap bitmap,
            final Bitmap.CompressFormat format, final int quality) {
        InputStream is = null;
        if (bitmap == null) {
            return is;
        } else {
            // The stream wraps a copy of the compressed bytes and the source bitmap is recycled
            // afterwards, so the stream stays readable while the bitmap does not.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            is = new ByteArrayInputStream(baos.toByteArray());

            if (bitmap.isRecycled() == false) {
                bitmap.recycle();
            }

            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            System.gc();
            return is;
        }
    }


    public static InputStream bitmap2InputStream(Bitmap bitmap,
            final Bitmap.CompressFormat format, final int newWidth,
            final int newHeight, final int quality) {
        InputStream is = null;
        if (bitmap == null) {
            return is;
        } else {
            // The bitmap is shrunk with scaleBitmap only when either side exceeds the box;
            // scaleBitmap keeps the aspect ratio and recycles the original. A bitmap already
            // within the box is compressed at its own size.
            if (bitmap.getWidth() > newWidth || bitmap.getHeight() > newHeight) {
                final Bitmap scaled = scaleBitmap(bitmap, newWidth, newHeight);
                bitmap.recycle();
                bitmap = scaled;
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            is = new ByteArrayInputStream(baos.toByteArray());

            if (bitmap.isRecycled() == false) {
                bitmap.recycle();
            }

            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            System.gc();
            return is;
        }
    }

    public static InputStream bitmap2InputStream(Bitmap bitmap,
            final Bitmap.CompressFormat format, final int newWidth,
            final int newHeight) {
        InputStream is = null;
        if (bitmap == null) {
            return is;
        } else {
            // Same as the five-argument overload but with quality fixed at 75.
            int quality = 75;
            if (bitmap.getWidth() > newWidth || bitmap.getHeight() > newHeight) {
                final Bitmap scaled = scaleBitmap(bitmap, newWidth, newHeight);
                bitmap.recycle();
                bitmap = scaled;
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            is = new ByteArrayInputStream(baos.toByteArray());

            if (bitmap.isRecycled() == false) {
                bitmap.recycle();
            }

            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            System.gc();
            return is;
        }
    }


    /**
     * Returns the largest power of two not above the smaller of the two size ratios, so
     * subsampling never shrinks either side below the desired size. Example: actual 4000x3000 and
     * desired 800x500 give ratios 5 and 6, min 5, and n goes 1, 2, 4, stopping before 8, so 4.
     */
    static int findBestSampleSize(final int actualWidth,
            final int actualHeight, final int desiredWidth,
            final int desiredHeight) {
        final double wr = (double) actualWidth / desiredWidth;
        final double hr = (double) actualHeight / desiredHeight;
        final double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while (n * 2 <= ratio) {
            n *= 2;
        }
        return (int) n;
    }


    /**
     * Fits one side (primary) of the source into a box, keeping the aspect ratio. If both limits
     * are 0, the actual size is kept. A primary limit of 0 scales primary by the secondary limit's
     * ratio: limits 0 and 600 for 4000x3000 give 4000 x 0.2 = 800. A secondary limit of 0 returns
     * the primary limit. Otherwise the primary limit is lowered when the matching secondary would
     * exceed its limit.
     */
    private static int getResizedDimension(final int maxPrimary,
            final int maxSecondary, final int actualPrimary,
            final int actualSecondary) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        } else if (maxPrimary == 0) {
            final double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        } else if (maxSecondary == 0) {
            return maxPrimary;
        } else {
            final double ratio = (double) actualSecondary / (double) actualPrimary;
            int resized = maxPrimary;
            if (resized * ratio > maxSecondary) {
                resized = (int) (maxSecondary / ratio);
            }
            return resized;
        }
    }
}
