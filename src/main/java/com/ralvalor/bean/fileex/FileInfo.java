/*
 * Describes a file or folder for a file browser: what kind of file it is, which icon to show for
 * it, how to print its size, and how entries sort. Each FileInfo wraps a File and works out its
 * type and directory flag once, when it is built. getFileType(File) returns DIRECTORY for folders.
 * For other files, switchFileType takes the extension and looks it up in a lazily built table that
 * maps suffixes to type codes. getFileList lists a path's children as FileInfo objects sorted by
 * compareTo, with folders first and then by name. getLogoRes and formatFromSize turn a type code
 * and a byte count into display values.
 */
package com.ralvalor.bean.fileex;

import android.text.TextUtils;

import com.ralvalor.view.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Comparable so that Collections.sort in getFileList can order entries with folders
 * first.
 */
public class FileInfo implements Comparable<FileInfo> {
    // .doc文件标志
    public static final int DOC = 10;
    // .xls文件标志
    public static final int XLS = 11;
    // .ppt文件标志
    public static final int PPT = 12;
    // 视频文件文件标志
    public static final int MOVIE = 4;
    // 照片文件标志
    public static final int PHOTO = 6;
    // 音乐文件
    public static final int MUSIC = 5;
    // 文档类文件
    public static final int TXT = 2;
    // 安卓安装包
    public static final int APK = 7;
    // 网页
    public static final int HTM = 3;
    // zip压缩文件
    public static final int ZIP = 8;
    // 未知文件
    public static final int UNKNOW = 9;

    // 转到上一文件夹的类型
    public static final int TYPE_GOBACK = -1;
    // 文件夹
    public static final int DIRECTORY = 1;
    // 文件固有类型
    private int type;
    /**
     * Cached from file.isDirectory() in the constructors; compareTo reads this cached flag for
     * this entry but asks the disk again for the other entry.
     */
    private boolean isDir = false;
    private File file;

    /**
     * The type is computed first; a null file gives UNKNOW through getFileType and leaves isDir
     * false.
     */
    public FileInfo(File file) {
        this.file = file;
        this.type = getFileType(file);
        if (file != null)
            isDir = this.file.isDirectory();
    }

    /**
     * Same as the File constructor, but new File(path) is never null, so the isDir check always
     * runs.
     */
    public FileInfo(String path) {
        this.file = new File(path);
        this.type = getFileType(file);
        if (file != null)
            isDir = file.isDirectory();
    }

    /**
     * 获取文件类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * The setters are independent: changing type, isDir or file does not recompute the other two
     * fields.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public File getFile() {
        return file;
    }

    /**
     * Replaces only the File; type and isDir keep the values computed for the earlier file.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * 获取指定路径下的所以子文件夹子文件列表
     *
     * @param path
     * @return
     */
    public static List<FileInfo> getFileList(String path) {
        // Returns null when the path does not exist. A plain file gives a one-element list of
        // itself. A directory gives its existing children, or an empty list when listFiles yields
        // nothing.
        File p = new File(path);
        if (p != null && p.exists()) {
            List<FileInfo> fList = new ArrayList<FileInfo>();
            if (p.isDirectory()) {// 目录文件可以获取下一级文件
                File[] files = p.listFiles();
                // 无读取权限时 listFiles 返回 null
                if (files != null)
                    for (File file : files)
                        if (file != null && file.exists())
                            fList.add(new FileInfo(file));
            } else {// 普通文件就还是当前文件
                fList.add(new FileInfo(path));
            }

            // Sorting uses compareTo, so directories come before files and each group is ordered
            // by name.
            Collections.sort(fList);
            return fList;
        } else
            return null;
    }

    @Override
    public int compareTo(FileInfo another) {
        // Folders sort before files, and two entries of the same kind compare by String.compareTo
        // on their names, which is case-sensitive; for example, folder "b" precedes file "a.txt",
        // and file "B.txt" precedes "a.txt" because uppercase letters have lower code points.
        if (another.file.isDirectory()) {
            if (this.isDir)
                return file.getName().compareTo(another.file.getName());
            else
                return 1;
        } else {// 文件按文件名正序排列
            if (this.isDir)
                return -1;
            else
                return file.getName().compareTo(another.file.getName());
        }
    }

    /**
     * 获取文件固有类型
     *
     * @param f 文件对象
     * @return
     */
    public static int getFileType(File f) {
        // A null File maps to UNKNOW rather than throwing.
        if (f == null)
            return UNKNOW;

        if (f.isDirectory())
            return DIRECTORY;

        // File.getName() gives the last path segment, so only the final extension is examined.
        return switchFileType(f.getName());
    }

    /**
     * 通过文件名称获取文件固有类型
     *
     * @param fileName 文件名
     * @return
     */
    public static int switchFileType(String fileName) {
        // Takes the text after the last dot, lowercased: "Photo.JPG" gives "jpg", which maps to
        // PHOTO, and "a.tar.gz" gives "gz", which maps to ZIP. "README" has no dot, so the suffix
        // is null.
        int dot = fileName.lastIndexOf(".");
        String suffix = dot < 0 ? null : fileName.substring(dot + 1)
                .toLowerCase();
        // TextUtils.isEmpty covers both a null suffix (no dot) and an empty one (name ending in
        // "."), and both give UNKNOW.
        return TextUtils.isEmpty(suffix) ? UNKNOW : getFileType(suffix);
    }

    /**
     * Suffix-to-type table, filled on the first call to getFileType(String) and reused after that;
     * keys are lowercase.
     */
    public static Map<String, Integer> FILE_TYPE_DIRECTORY;

    // 文件后缀类型
    private static final String SUFFIX_TXT = "txt";
    private static final String SUFFIX_PDF = "pdf";
    private static final String SUFFIX_HTML = "html";
    private static final String SUFFIX_HTM = "htm";
    private static final String SUFFIX_CHM = "chm";
    private static final String SUFFIX_XML = "xml";
    private static final String SUFFIX_JPEG = "jpeg";
    private static final String SUFFIX_JPG = "jpg";
    private static final String SUFFIX_BMP = "bmp";
    private static final String SUFFIX_GIF = "gif";
    private static final String SUFFIX_PNG = "png";
    private static final String SUFFIX_MP4 = "mp4";
    private static final String SUFFIX_AVI = "avi";
    private static final String SUFFIX_RMVB = "rmvb";
    private static final String SUFFIX_RMB = "rmb";
    private static final String SUFFIX_WMV = "wmv";
    private static final String SUFFIX_3GP = "3gp";
    private static final String SUFFIX_FLV = "flv";
    private static final String SUFFIX_MP3 = "mp3";
    private static final String SUFFIX_WAV = "wav";
    private static final String SUFFIX_WMA = "wma";
    private static final String SUFFIX_APK = "apk";
    private static final String SUFFIX_ZIP = "zip";
    private static final String SUFFIX_TAR = "tar";
    private static final String SUFFIX_BAR = "bar";
    private static final String SUFFIX_BZ2 = "bz2";
    private static final String SUFFIX_BZ = "bz";
    private static final String SUFFIX_GZ = "gz";
    private static final String SUFFIX_RAR = "rar";
    private static final String SUFFIX_XLS = "xls";
    private static final String SUFFIX_XLSX = "xlsx";
    private static final String SUFFIX_ET = "et";// WPS 表格
    private static final String SUFFIX_DOC = "doc";
    private static final String SUFFIX_DOCX = "docx";
    // WPS 文档
    private static final String SUFFIX_WPS = "wps";
    // 微软早期PPT文件
    private static final String SUFFIX_PPT = "ppt";
    private static final String SUFFIX_PPTX = "pptx";
    // WPS 演示
    private static final String SUFFIX_DPS = "dps";

    /**
     * 获取文件固有类型 暂时定义 10 种文件类型
     *
     * @param suffix 文件后缀
     * @return
     */
    public static int getFileType(String suffix) {
        // Built once on demand; later calls skip straight to the lookup.
        if (FILE_TYPE_DIRECTORY == null) {
            FILE_TYPE_DIRECTORY = new HashMap<String, Integer>();

            // txt文件类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_TXT, TXT);
            // pdf is grouped with plain text under TXT, so it gets the same document icon in
            // getLogoRes.
            FILE_TYPE_DIRECTORY.put(SUFFIX_PDF, TXT);

            // 网页类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_HTML, HTM);
            FILE_TYPE_DIRECTORY.put(SUFFIX_HTM, HTM);
            FILE_TYPE_DIRECTORY.put(SUFFIX_CHM, HTM);
            FILE_TYPE_DIRECTORY.put(SUFFIX_XML, HTM);

            // 图片类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_JPEG, PHOTO);
            FILE_TYPE_DIRECTORY.put(SUFFIX_JPG, PHOTO);
            FILE_TYPE_DIRECTORY.put(SUFFIX_BMP, PHOTO);
            FILE_TYPE_DIRECTORY.put(SUFFIX_GIF, PHOTO);
            FILE_TYPE_DIRECTORY.put(SUFFIX_PNG, PHOTO);

            // 视频文件类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_RMVB, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_RMB, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_AVI, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_WMV, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_MP4, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_3GP, MOVIE);
            FILE_TYPE_DIRECTORY.put(SUFFIX_FLV, MOVIE);

            // 音乐文件类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_MP3, MUSIC);
            FILE_TYPE_DIRECTORY.put(SUFFIX_WAV, MUSIC);
            FILE_TYPE_DIRECTORY.put(SUFFIX_WMA, MUSIC);

            // APK文件
            FILE_TYPE_DIRECTORY.put(SUFFIX_APK, APK);

            // 压缩文件类型
            FILE_TYPE_DIRECTORY.put(SUFFIX_ZIP, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_TAR, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_BAR, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_BZ2, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_BZ, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_GZ, ZIP);
            FILE_TYPE_DIRECTORY.put(SUFFIX_RAR, ZIP);

            // 表格文件增加
            FILE_TYPE_DIRECTORY.put(SUFFIX_XLS, XLS);
            FILE_TYPE_DIRECTORY.put(SUFFIX_XLSX, XLS);
            FILE_TYPE_DIRECTORY.put(SUFFIX_ET, XLS);

            // Word文档增加
            FILE_TYPE_DIRECTORY.put(SUFFIX_DOC, DOC);
            FILE_TYPE_DIRECTORY.put(SUFFIX_DOCX, DOC);
            FILE_TYPE_DIRECTORY.put(SUFFIX_WPS, DOC);

            // PPT文件
            FILE_TYPE_DIRECTORY.put(SUFFIX_PPT, PPT);
            FILE_TYPE_DIRECTORY.put(SUFFIX_PPTX, PPT);
            FILE_TYPE_DIRECTORY.put(SUFFIX_DPS, PPT);
        }

        // The containsKey check is needed because get would return null for an unknown suffix, and
        // unboxing that null into the int return value would throw; the lookup is case-sensitive,
        // so callers must pass lowercase.
        if (FILE_TYPE_DIRECTORY.containsKey(suffix)) {
            return FILE_TYPE_DIRECTORY.get(suffix);
        } else {
            return UNKNOW;
        }
    }

    /**
     * 获取文件类型对应的图标资源
     *
     * @param fileType
     * @return
     */
    public static int getLogoRes(int fileType) {
        int res;

        // TXT and DOC share ic_doc. Types with no case here fall to ic_other: HTM, XLS, PPT,
        // UNKNOW and TYPE_GOBACK.
        switch (fileType) {
            case PHOTO:
                res = R.drawable.ic_photo;
                break;
            case MOVIE:
                res = R.drawable.ic_movie;
                break;
            case TXT:
                res = R.drawable.ic_doc;
                break;
            case APK:
                res = R.drawable.ic_apk;
                break;
            case ZIP:
                res = R.drawable.ic_zip;
                break;
            case DOC:
                res = R.drawable.ic_doc;
                break;
            case MUSIC:
                res = R.drawable.ic_music;
                break;
            case DIRECTORY:
                res = R.drawable.ic_folder;
                break;
            default:
                res = R.drawable.ic_other;
                break;
        }

        return res;
    }

    /**
     * 标准文件字节大小转化
     *
     * @param size 文件字节大小
     * @return 文件字节大小：带文件大小计量单位
     */
    public static String formatFromSize(long size) {
        // Zero needs its own case because the "#.00" pattern has an optional integer digit and
        // would print 0 as ".00".
        if (size == 0) {
            return "0 B";
        }

        // Always prints two decimals: 512 bytes gives "512.00 B".
        DecimalFormat df = new DecimalFormat("#.00");

        // B
        if (size < 1024) {
            return df.format((double) size) + " B";
        } else if (size < 1024 * 1024) {// KB
            // For example, 1536 / 1024 = 1.5, which prints as "1.50 KB".
            return df.format((double) size / 1024) + " KB";
        } else if (size < 1024 * 1024 * 1024) {// MB
            return df.format((double) size / (1024 * 1024)) + " MB";
        } else {// GB
            // The divisor 1024*1024*1024 = 1073741824 still fits in an int; 5368709120 bytes gives
            // "5.00 GB".
            return df.format((double) size / (1024 * 1024 * 1024)) + " GB";
        }

    }
}
