/*
 * Fills a ListView with the entries of one folder, taken from a FilePathInfo. The list is read
 * from FilePathInfo when the adapter is built and read again each time notifyDataSetChanged is
 * called. getView recycles rows by view type, using a ViewHolder subclass stored as the row's tag.
 * File rows show the name, an icon, the modified time and the size; folder rows show only the
 * name. Photo icons are handed to the shared FileImageLoader, which clearCache empties.
 */
package com.ralvalor.view.fileex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.bean.fileex.FileInfo;
import com.ralvalor.bean.fileex.FilePathInfo;
import com.ralvalor.view.R;

import java.util.Date;
import java.util.List;

public class FileExplorerAdapter extends BaseAdapter {
    // 普通文件
    public static final int VIEW_FILE = 1;
    // 文件夹
    public static final int VIEW_DIRECTORY = 2;
    // 错误
    public static final int VIEW_ERROR = -1;
    // 当前可支持的View类型
    private final int VIEW_COUNT = 3;
    /**
     * The data source. files and cPath are copied from it in the constructor, and files is read
     * from it again in notifyDataSetChanged.
     */
    private FilePathInfo fpi = null;
    private List<FileInfo> files = null;
    // 当前操作的路径
    private String cPath = "";
    /**
     * Scratch field shared by getView and getItemViewType; both overwrite it with the item at the
     * position being handled.
     */
    private FileInfo fi = null;
    private Context mContext;
    private LayoutInflater inflater;
    private Resources res;
    private final static int PHO_DIP = 45;
    private final int phSize;
    /**
     * Holds the last holder used by getView; each row's own holder lives in its view tag.
     */
    private ViewHolder holder;
    private FileImageLoader fileImageLoader;

    public List<FileInfo> getFiles() {
        return files;
    }

    public String getcPath() {
        return cPath;
    }

    /**
     * @param context
     * @param fpi     Fragment 数据实体
     */
    public FileExplorerAdapter(Context context, FilePathInfo fpi) {
        // Both arguments are required, because the list, the path, the inflater, the resources and
        // the image loader all come from them.
        if (context == null || fpi == null)
            throw new IllegalArgumentException(
                    "FileExplorerAdapter Construact Argument Is Null");

        this.fpi = fpi;
        this.files = fpi.getFiles();
        this.cPath = fpi.getPath();

        mContext = context;
        inflater = LayoutInflater.from(mContext);
        res = mContext.getResources();
        fileImageLoader = FileImageLoader.getInstance(context);
        float density = res.getDisplayMetrics().density;
        phSize = (int) (0.5f + density) * PHO_DIP;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return files != null ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The types 1 (file) and 2 (folder) must stay below getViewTypeCount, which is 3, for ListView
     * recycling to work.
     */
    @Override
    public int getItemViewType(int position) {
        if (files != null) {
            fi = files.get(position);
            if (fi != null)
                return fi.isDir() ? VIEW_DIRECTORY : VIEW_FILE;
        }

        return VIEW_ERROR;
    }

    @Override
    public int getViewTypeCount() {

        return VIEW_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        fi = files.get(position);
        if (fi == null)
            return null;

        // Decides both which layout to inflate and which holder subclass wraps it.
        int type = getItemViewType(position);

        // A new row gets a layout and holder matching its type. A recycled row already carries a
        // holder of the right kind, because ListView only offers a convertView of the same view
        // type.
        if (convertView == null) {
            convertView = getItemView(type);

            if (type == VIEW_DIRECTORY) {
                holder = new FolderViewHolder(convertView);
            } else {
                holder = new FileViewHolder(convertView);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row, new or recycled, is refilled from the current item, so no stale text remains
        // when the name is valid.
        holder.initView(fi);
        return convertView;

    }

    private Drawable getGalancePic(FileInfo fInfo) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inJustDecodeBounds = true;

        Bitmap galanceBitmap = BitmapFactory.decodeFile(fInfo.getFile().getPath(), opt);

        opt.inJustDecodeBounds = false;

        if (opt.outWidth > opt.outHeight) {
            opt.inSampleSize = opt.outWidth / phSize;
        } else {
            opt.inSampleSize = opt.outHeight / phSize;
        }

        galanceBitmap = BitmapFactory.decodeFile(
                fInfo.getFile().getPath(), opt);

        return new BitmapDrawable(res, galanceBitmap);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reads the list from FilePathInfo again before redrawing, so changes made to
        // FilePathInfo's list become visible.
        files = fpi.getFiles();
        super.notifyDataSetChanged();

    }

    private View getItemView(int viewType) {
        View v = null;
        switch (viewType) {
            case VIEW_FILE:
                // Inflated with a null parent, so the row is not attached to any ViewGroup here.
                v = inflater.inflate(R.layout.fileitem_file, null);
                break;
            case VIEW_DIRECTORY:
                v = inflater.inflate(R.layout.fileitem_dir, null);
                break;
            default:
                break;
        }
        return v;
    }

    /**
     * Clears the loader's cache and its ImageView records together.
     */
    public void clearCache() {
        fileImageLoader.clearCache();
        fileImageLoader.clearImageViews();
    }

    /**
     * Holds the logo and name views shared by both row kinds; each subclass fills them in
     * initView.
     */
    abstract class ViewHolder {
        private ImageView logo;
        private TextView fileName;

        /**
         * The two layouts use different view ids, so isFolder chooses which pair to look up.
         */
        public ViewHolder(View v, boolean isFolder) {
            if (isFolder) {
                logo = (ImageView) v.findViewById(R.id.directory_logo);
                fileName = (TextView) v.findViewById(R.id.directory_name);
            } else {
                logo = (ImageView) v.findViewById(R.id.file_logo);
                fileName = (TextView) v.findViewById(R.id.file_name);
            }
        }

        public ImageView getLogo() {
            return logo;
        }

        public TextView getFileName() {
            return fileName;
        }

        public abstract void initView(FileInfo fi);
    }

    class FileViewHolder extends ViewHolder {
        private TextView fileInfo;

        public FileViewHolder(View v) {
            super(v, false);
            fileInfo = (TextView) v.findViewById(R.id.file_info);
        }

        public TextView getFileInfo() {
            return fileInfo;
        }

        @Override
        public void initView(FileInfo fi) {
            // Rows without a file or name are left as they are.
            if (getFileName() == null || fi.getFile() == null
                    || TextUtils.isEmpty(fi.getFile().getName())) {
                return;
            }
            getFileName().setText(fi.getFile().getName());

            // Photos get their image through FileImageLoader from the file path, with ic_photo
            // passed along; every other type gets a fixed icon from getLogoRes.
            if (fi.getType() == FileInfo.PHOTO) {
                fileImageLoader.DisplayImage(R.drawable.ic_photo, fi.getFile().getPath(), getLogo());
            } else
                getLogo().setImageResource(
                        FileInfo.getLogoRes(fi.getType()));

            // Shows the last-modified time in the device locale, two spaces, then the size text
            // from formatFromSize, such as "1.50 KB".
            getFileInfo().setText(
                    new Date(fi.getFile().lastModified()).toLocaleString() + "  "
                            + FileInfo.formatFromSize(fi.getFile().length()));
        }
    }

    class FolderViewHolder extends ViewHolder {
        private ImageView arrow;

        public FolderViewHolder(View v) {
            super(v, true);
            arrow = (ImageView) v.findViewById(R.id.directory_arrow);
        }

        public ImageView getArrow() {
            return arrow;
        }


        @Override
        public void initView(FileInfo fi) {
            // Folder rows only set the name; the logo and arrow keep whatever the layout defines.
            if (getFileName() == null || fi.getFile() == null
                    || TextUtils.isEmpty(fi.getFile().getName())) {
                return;
            }
            getFileName().setText(fi.getFile().getName());
            return;
        }
    }
}
