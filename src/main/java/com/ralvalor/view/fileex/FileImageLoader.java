package com.ralvalor.view.fileex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FileImageLoader {
    /**
     * One shared instance. It keeps the Context of the first caller of getInstance.
     */
    public static FileImageLoader imageLoader; // 或者单例,或者每次都new 一个.

    private FileMemoryCache memoryCache = new FileMemoryCache();
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private static final int PHO_DIP = 45;
    private static int phSize = 1;

    private Context context;

    public FileImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized FileImageLoader getInstance(Context context) {
        if (imageLoader == null) {
            imageLoader = new FileImageLoader(context);
        }
        // The thumbnail bound is recomputed on every getInstance call from the current density,
        // rounded to a whole number and multiplied by 45. A density of 1.5 gives 2 × 45 = 90px,
        // and 0.75 gives 45px.
        float density = context.getResources().getDisplayMetrics().density;
        phSize = ((int) (0.5f + density)) * PHO_DIP;
        return imageLoader;
    }

    /**
     * 加载图片(文件路径)
     *
     * @param path
     *            文件路径
     * @param imageView
     */
    public void DisplayImage(int defaultImageResId, String path, ImageView imageView) {
        // On a miss, the placeholder is shown (not cached, so every miss starts a decode). The
        // view remembers its latest path, so a decode finishing late for another path leaves it.
        imageViews.put(imageView, path);
        Bitmap image = memoryCache.get(path);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            if (defaultImageResId > 0) {
                image = BitmapFactory.decodeResource(context.getResources(), defaultImageResId);
            }
            if (image != null) {
                imageView.setImageBitmap(image);
            }
            // 开始线程加载文件生成pic图片
            new Thread(new PhotosLoader(path, imageView)).start();
        }

    }

    private Bitmap getGalancePic(String path) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // The first pass reads only the dimensions. The second pass decodes at a reduced size.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        opt.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true

        // The sample size is the longer side divided by the bound. A 4000x3000 image with a 90px
        // bound gives 44. Images smaller than the bound give 0, which decodes at full size.
        if (opt.outWidth > opt.outHeight) {
            opt.inSampleSize = opt.outWidth / phSize;
        } else {
            opt.inSampleSize = opt.outHeight / phSize;
        }
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * 加载图片(以字节码为数据源)
     *
     * @param imagekey
     *            图片缓存key
     * @param imgByte
     *            数据字节码
     * @param imageView
     */
    public void DisplayImage(String imagekey, int defaultImageResId, byte[] imgByte, ImageView imageView) {

        // Unlike the path variant, this decodes on the calling thread. A decoded result is cached
        // under imagekey; a placeholder is shown but not cached.
        Bitmap image = memoryCache.get(imagekey);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            if (imgByte != null) {
                image = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            } else if (defaultImageResId > 0) {
                image = BitmapFactory.decodeResource(context.getResources(), defaultImageResId);
            }
        }

        if (image != null) {
            if (imgByte != null) {
                memoryCache.put(imagekey, image);
            }
            imageView.setImageBitmap(image);
        }

    }

    private class PhotosLoader implements Runnable {
        private String path;
        private ImageView imageView;
        private Bitmap bitmap;

        PhotosLoader(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            bitmap = getGalancePic(path);

            // 此处有可能为null
            if (bitmap != null) {
                memoryCache.put(path, bitmap);
            }

            // The ImageView must belong to an Activity for this cast. A failed decode sets a null
            // bitmap, which clears the image, unless the view has since been given another path.
            Activity a = (Activity) imageView.getContext();
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (path.equals(imageViews.get(imageView)))
                        imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    // clear the image view map
    public void clearImageViews() {
        if (imageViews != null) {
            imageViews.clear();
        }
    }

    public void clearCache() {
        memoryCache.clear();
    }

}
