/*
 * A file-picker view that stacks a clickable breadcrumb line, a divider strip and a list of the
 * current folder's entries, starting at the parent folder of the external storage directory. The
 * constructor reads XML attributes into fields, builds the three child views from them, then loads
 * the root listing. The list adapter and the item-click listener share one FilePathInfo, which
 * expandFolder updates in place before notifying the adapter. The spans list mirrors, in order,
 * the breadcrumb links in the summary text, so navigation always updates both together. Picked
 * files and a step back from the root go out through FileExHandler.
 */
package com.ralvalor.view.fileex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvalor.bean.fileex.FileInfo;
import com.ralvalor.bean.fileex.FilePathInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器
 */
public class FileExplorerView extends RelativeLayout {

    /**
     * LOG的tag
     */
    private final String TAG = "FileExplorerView";

    /**
     * 摘要的view的id
     */
    private final int SUMMARYVIEW_ID = 1;

    /**
     * 摘要的view
     */
    private TextView summaryView = null;

    /**
     * 文件列表view的id
     */
    private final int LIST_ID = 2;

    /**
     * 文件列表view
     */
    private ListView list = null;

    /**
     * 装饰的view的id
     */
    private final int VIEW_ID = 3;

    /**
     * 摘要的链接spanNoLine
     */
    private List<ClickableSpanNoLine> spans = null;

    /**
     * 摘要的点击回调
     */
    private OnSpanClickCallBack spanClick = null;

    /**
     * 回调接口
     */
    private FileExHandler handler = null;

    /**
     * 当前浏览的文件夹地址
     */
    private FilePathInfo fpi = null;

    /**
     * 文件列表的适配器
     */
    private FileExplorerAdapter exAdapter;

    /**
     * sd卡路径
     */
    private String SDCARD_PATH;

    /**
     * 导航名称路径
     */
    private String STORAGE_PATH;

    /**
      * 摘要自动颜色
      */
     private final int SUMMARY_AUTO_COLOR = 0xff000000;

    /**
     * Null means no text colour came from XML, so initView leaves the TextView's default colour.
     */
    private ColorStateList summaryColor = null;

    /**
     * While this equals SUMMARY_AUTO_COLOR, addSummarySpan adds no ForegroundColorSpan, so an
     * explicit opaque black can't be told apart from the automatic value.
     */
    private int summaryLinkColor = SUMMARY_AUTO_COLOR;

    /**
     * Passed to setHighlightColor, which colours a link's background while it is pressed.
     */
    private int summaryLinkBgColor = SUMMARY_AUTO_COLOR;

    /**
     * initView applies this as pixels, matching getDimension's pixel result; setSummarySize goes
     * through setTextSize(float), which TextView reads as sp.
     */
    private float summarySize = 15;

    private String summaryContent = "";

    private Drawable summaryBackground = null;

    private Drawable listBackground = null;

    /**
     * The three codes below are the integer values read from the summaryVisibility attribute; GONE
     * is shown by giving the summary zero height.
     */
    private final int VIEW_VISIBLE = 0;

    private final int VIEW_GONE = 1;

    private final int VIEW_INVISIBLE = 2;

    private int summaryVis = VIEW_VISIBLE;

    private Drawable listDividerDrawable = null;

    private Drawable divider = null;

    private int listDividerHeight = -1;

    /**
     * Used as the divider strip's layout height in pixels.
     */
    private int dividerHeight = 0;
    
    private Drawable listSelector = null;

    public Drawable getListSelector() {
		return listSelector;
	}

	/**
	 * Like every setter here that touches a child view, this works because the constructor has
	 * already built the views.
	 */
	public void setListSelector(Drawable listSelector) {
		this.listSelector = listSelector;
		list.setSelector(this.listSelector);
	}

	public ColorStateList getSummaryColor() {
        return summaryColor;
    }

    public void setSummaryColor(ColorStateList summaryColor) {
        this.summaryColor = summaryColor;
        summaryView.setTextColor(this.summaryColor);
    }

    public int getSummaryLinkColor() {
        return summaryLinkColor;
    }

    /**
     * Only spans added after this call get the new colour; links already in the summary keep
     * theirs.
     */
    public void setSummaryLinkColor(int summaryLinkColor) {
        this.summaryLinkColor = summaryLinkColor;
    }

    public int getSummaryLinkBgColor() {
        return summaryLinkBgColor;
    }

    public void setSummaryLinkBgColor(int summaryLinkBgColor) {
        this.summaryLinkBgColor = summaryLinkBgColor;
        summaryView.setHighlightColor(summaryLinkBgColor);
    }

    public float getSummarySize() {
        return summarySize;
    }

    public void setSummarySize(float summarySize) {
        this.summarySize = summarySize;
        summaryView.setTextSize(this.summarySize);
    }

    public String getSummaryContent() {
        return summaryContent;
    }

    /**
     * setText replaces the whole summary text, so breadcrumb links already shown are replaced too.
     */
    public void setSummaryContent(String summaryContent) {
        this.summaryContent = summaryContent;
        summaryView.setText(summaryContent);
    }

    public Drawable getSummaryBackground() {
        return summaryBackground;
    }

    public void setSummaryBackground(Drawable summaryBackground) {
        this.summaryBackground = summaryBackground;
        summaryView.setBackgroundDrawable(summaryBackground);
    }

    public Drawable getListBackground() {
        return listBackground;
    }

    public void setListBackground(Drawable listBackground) {
        this.listBackground = listBackground;
        list.setBackgroundDrawable(listBackground);
    }

    public int getSummaryVis() {
        return summaryVis;
    }

    /**
     * Codes other than the three known ones are stored but change nothing on screen.
     */
    public void setSummaryVis(int summaryVis) {
        this.summaryVis = summaryVis;
        if (summaryVis == VIEW_GONE) {
            // setHeight pins both minimum and maximum height to 0, which is why the restore below
            // must reset both.
            summaryView.setHeight(0);
        } else if (summaryVis == VIEW_INVISIBLE) {
            summaryView.setVisibility(INVISIBLE);
        } else if (summaryVis == VIEW_VISIBLE) {
            summaryView.setVisibility(VISIBLE);
        }
        // Out of GONE, the zero height (set here or by initView) gives way to the text's again.
        if (summaryVis == VIEW_VISIBLE || summaryVis == VIEW_INVISIBLE) {
            summaryView.setMinHeight(0);
            summaryView.setMaxHeight(Integer.MAX_VALUE);
            summaryView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
    }

    public Drawable getListDividerDrawable() {
        return listDividerDrawable;
    }

    public void setListDividerDrawable(Drawable listDividerDrawable) {
        this.listDividerDrawable = listDividerDrawable;
        list.setDivider(this.listDividerDrawable);
    }

    public Drawable getDivider() {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
        dividerView.setBackgroundDrawable(this.divider);
    }

    public int getListDividerHeight() {
        return listDividerHeight;
    }

    public void setListDividerHeight(int listDividerHeight) {
        this.listDividerHeight = listDividerHeight;
        list.setDividerHeight(this.listDividerHeight);
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        dividerView.setHeight(this.dividerHeight);
    }

    /**
     * 装饰view
     */
    private TextView dividerView;

    public FileExplorerView(Context context) {
        this(context, null);
    }

    public FileExplorerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getAttrValue must run first because initView reads the fields it fills, and initData needs
     * the list and summary views initView creates.
     */
    public FileExplorerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        getAttrValue(attrs);
        
        initView();

        initData();
    }

    /**
     * May be left null; both callbacks are checked before use.
     */
    public void setCallBackHandler(FileExHandler handler) {
        this.handler = handler;
    }

    /**
     * 在摘要后添加一个span（依次追加到现有span后）
     * @param span
     */
    public void addSummarySpan(ClickableSpanNoLine span) {
        // Empty link text is skipped so no zero-length link is added.
        if (TextUtils.isEmpty(span.getLinkText())) {
            return;
        }
        String text = span.getLinkText(); 
        SpannableStringBuilder ssb = new SpannableStringBuilder(span.getLinkText());
        int start = 0;
        int end = text.length();
        // The span covers the whole piece, e.g. "/Music" spans 0 to 6, before append shifts it to
        // the end of the current summary.
        ssb.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (summaryLinkColor != SUMMARY_AUTO_COLOR && span.getLinkTextColor() == ClickableSpanNoLine.LINK_AUTO_COLOR) {
            ssb.setSpan(new ForegroundColorSpan(summaryLinkColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        summaryView.append(ssb);
        // Without LinkMovementMethod, taps on the summary would not reach the ClickableSpan.
        summaryView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 在摘要区域添加一数组span
     * @param spans
     */
    public void addSummarySpan(ClickableSpanNoLine[] spans) {
    }

    /**
     * 将摘要中最后的count个span删除
     * @param count 待删除的span个数
     */
    public void removeSummarySpan(int count) {
        // Zero does nothing here; a negative count also removes nothing, as the loop condition
        // fails on its first check.
        if (count == 0) {
            return;
        }
        CharSequence content = summaryView.getText();
        if (TextUtils.isEmpty(content)) {
            return;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // The spans are read back from the displayed text, not from the spans list, so any
            // link already in the text counts.
            ClickableSpanNoLine[] cs = builder.getSpans(0, builder.length(), ClickableSpanNoLine.class);
            // Asking for more spans than exist removes none rather than some.
            if (cs.length == 0 || cs.length < count) {
                return;
            }
            // Walks back from the last span while i is among the last count, e.g. 3 spans and
            // count 2 handles i = 2 and i = 1; deleting from the end keeps earlier spans' offsets
            // valid.
            for (int i = cs.length - 1; i + count >= cs.length; i--) {
                int start = builder.getSpanStart(cs[i]);
                int end = builder.getSpanEnd(cs[i]);
                builder.removeSpan(cs[i]);
                // Deleting the range removes the link text as well as the span, and the view is
                // given the shortened text after each deletion.
                summaryView.setText(builder.delete(start, end));
            }
        }
    }

    /**
     * 返回上级目录
     */
    public void goBack2Parent() {
        String currentPath = fpi.getPath();
        if (TextUtils.isEmpty(currentPath)) {
            Log.i(TAG, "获取当前路径出错");
            return;
        }
        // At the root there is no folder to go up to, so the handler is told instead.
        if (currentPath.equals(STORAGE_PATH)) {
            if (handler != null) {
                handler.back2TopCallBack();
            }
            return;
        }
        File currentFile = new File(currentPath);

        if (currentFile == null || !currentFile.exists()) {
            Log.i(TAG, "获取当前文件出错");
            return;
        }

        String parentPath = currentFile.getParent();
        // The new listing gets a go-back entry unless the parent is the root, e.g. from /x/a/b the
        // parent /x/a gets one when the root is /x.
        expandFolder(parentPath, TYPE_EXPAND_BACK, !parentPath.equals(STORAGE_PATH));
    }

    /**
     * 获取XML中的属性值
     */
	private void getAttrValue(AttributeSet attrs) {
		// Without attrs, as from the one-argument constructor, the field initialisers stay in
		// force.
		if (attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.ralvalor.view.R.styleable.FileEx);
            try{
                summaryColor = typedArray.getColorStateList(com.ralvalor.view.R.styleable.FileEx_summaryTextColor);
                summaryLinkColor = typedArray.getColor(com.ralvalor.view.R.styleable.FileEx_summaryLinkColor, SUMMARY_AUTO_COLOR);
                summaryLinkBgColor = typedArray.getColor(com.ralvalor.view.R.styleable.FileEx_summaryLinkBackgroudColor, SUMMARY_AUTO_COLOR);
                summaryContent = typedArray.getString(com.ralvalor.view.R.styleable.FileEx_summaryText);
                summarySize = typedArray.getDimension(com.ralvalor.view.R.styleable.FileEx_summaryTextSize, 10);
                listDividerDrawable = typedArray.getDrawable(com.ralvalor.view.R.styleable.FileEx_listDivider);
                listDividerHeight = typedArray.getDimensionPixelSize(com.ralvalor.view.R.styleable.FileEx_listDividerHeight, 0);
                divider = typedArray.getDrawable(com.ralvalor.view.R.styleable.FileEx_viewDivider);
                dividerHeight = typedArray.getDimensionPixelSize(com.ralvalor.view.R.styleable.FileEx_dividerHeight, 0);
                summaryBackground = typedArray.getDrawable(com.ralvalor.view.R.styleable.FileEx_summaryBackground);
                listBackground = typedArray.getDrawable(com.ralvalor.view.R.styleable.FileEx_listBackground);
                summaryVis = typedArray.getInteger(com.ralvalor.view.R.styleable.FileEx_summaryVisibility, VIEW_VISIBLE);
                listSelector = typedArray.getDrawable(com.ralvalor.view.R.styleable.FileEx_listSelector);
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                // recycle runs in finally so the TypedArray is released even when a read fails.
                typedArray.recycle();
            }
        }
	}

    /**
     * 初始化view
     */
    private void initView() {

        summaryView = new TextView(getContext());
        // The fixed ids 1, 3 and 2 let the BELOW rules stack summary, divider strip and list in
        // that order.
        summaryView.setId(SUMMARYVIEW_ID);
        if (summaryContent != null) {
            summaryView.setText(summaryContent);
        }
        if (summaryColor != null) {
            summaryView.setTextColor(summaryColor);
        }
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
        summaryView.setHighlightColor(summaryLinkBgColor);
        if (summaryBackground != null) {
            summaryView.setBackgroundDrawable(summaryBackground);
        }
        int sumHeight = LayoutParams.WRAP_CONTENT;
        if (summaryVis == VIEW_VISIBLE) {
            summaryView.setVisibility(VISIBLE);
        } else if (summaryVis == VIEW_GONE) {
            // Zero layout height takes the summary out of the layout while keeping it as the
            // divider's anchor.
            sumHeight = 0;
        } else if (summaryVis == VIEW_INVISIBLE) {
            summaryView.setVisibility(INVISIBLE);
        }
        LayoutParams txtLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, sumHeight);
        txtLayoutParams.addRule(ALIGN_PARENT_TOP);
        addView(summaryView, txtLayoutParams);

        dividerView = new TextView(getContext());
        dividerView.setId(VIEW_ID);
        LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        viewLayoutParams.addRule(BELOW, summaryView.getId());
        if (divider != null) {
            dividerView.setBackgroundDrawable(divider);
        }
        addView(dividerView, viewLayoutParams);

        list = new ListView(getContext());
        list.setId(LIST_ID);
        if (listSelector != null) {
            list.setSelector(listSelector);
        }
        // A zero cache colour hint is transparent, so the list background shows through while
        // scrolling.
        list.setCacheColorHint(0);
        if (listDividerDrawable != null) {
            list.setDivider(listDividerDrawable);
        }
        list.setDividerHeight(listDividerHeight);
        list.setDuplicateParentStateEnabled(true);
        list.setVerticalScrollBarEnabled(false);
        if (listBackground != null) {
            list.setBackgroundDrawable(listBackground);
        }
        // Filling the parent while placed below the divider gives the list all remaining height.
        LayoutParams listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listLayoutParams.addRule(BELOW, dividerView.getId());
        addView(list, listLayoutParams);

    }
    
    /**
     * 初始化文件列表的数据
     */
    private void initData() {
        // The root is the parent of the external storage directory, e.g. /x when that directory is
        // /x/sd.
        SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        File sdCardFile = new File(SDCARD_PATH);
        if (sdCardFile == null || !sdCardFile.exists()) {
            Log.i(TAG, "SD卡路径不存在");
            // Each early return leaves spans, fpi and the adapter null.
            return;
        }
        File storageFile = sdCardFile.getParentFile();
        if (storageFile == null || !storageFile.exists()) {
            Log.i(TAG, "存储路径不存在");
            return;
        }
        STORAGE_PATH = storageFile.getAbsolutePath();

        spans = new ArrayList<ClickableSpanNoLine>();
        spanClick = new OnSpanClickCallBack();
        // The first breadcrumb names the root and is tagged with its path, which
        // OnSpanClickCallBack later uses as the target folder.
        ClickableSpanNoLine span = new ClickableSpanNoLine("/" + storageFile.getName());
        span.setTag(STORAGE_PATH);
        span.setClickCallBack(spanClick);
        spans.add(span);
        addSummarySpan(span); 
        
        fpi = new FilePathInfo();
        fpi.setPath(STORAGE_PATH);

        List<FileInfo> storageFiles = FileInfo.getFileList(STORAGE_PATH);
        // The root listing gets no go-back entry.
        fpi.setFiles(getValidFiles(storageFiles));

        exAdapter = new FileExplorerAdapter(getContext(), fpi);
        list.setAdapter(exAdapter);
        // The listener holds the same FilePathInfo as the adapter, so the in-place updates in
        // expandFolder reach both.
        list.setOnItemClickListener( new SubFileClickCallBack(fpi));
    }

    /**
     * 获取可见的文件
     * @param storageFiles
     * @return 返回可读和可写的文件
     */
    private List<FileInfo> getValidFiles(List<FileInfo> storageFiles) {
        // A null listing stays null rather than becoming empty.
        if (storageFiles == null) {
            return null;
        }
        List<FileInfo> validFiles = new ArrayList<FileInfo>();
        for (FileInfo sf : storageFiles) {
            // Entries that are not both readable and writable are dropped; order is kept.
            if (sf.getFile().canWrite() && sf.getFile().canRead()) {
                validFiles.add(sf);
            }
        }
        return validFiles;
    }

    /**
     * 展开子路径文件夹
     * @param path 文件夹路径
     */
    private void expandFolder(String path, int expandType, boolean isGoBack) {
        // An empty or missing path returns before any breadcrumb or listing change.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File forwardFile = new File(path);
        if (forwardFile == null || !forwardFile.exists()) {
            return; 
        }        

        // FORWARD appends a breadcrumb for the new folder, BACK pops the last one from both text
        // and list, and STEP changes neither because its caller has already trimmed them.
        if (expandType == TYPE_EXPAND_FORWARD) {
            ClickableSpanNoLine csn = new ClickableSpanNoLine("/" + forwardFile.getName());
            csn.setTag(forwardFile.getAbsolutePath());
            csn.setClickCallBack(spanClick);
            spans.add(csn);
            addSummarySpan(csn);
        } else if (expandType == TYPE_EXPAND_BACK) {
            removeSummarySpan(1);
            spans.remove(spans.size() - 1);
        }
        if (fpi == null) {
            fpi = new FilePathInfo();
        }
        fpi.setPath(path);
        List<FileInfo> files = FileInfo.getFileList(path);
        files = getValidFiles(files);
        if (isGoBack) {
            FileInfo goBackFolder = new FileInfo("");
            goBackFolder.setDir(true);
            // The synthetic entry's file is a child of the shown folder's parent, so its
            // getParent() gives that parent, e.g. showing /x/a/b makes /x/a/... and going back
            // opens /x/a.
            File goBackFile = new File(forwardFile.getParent() + "/...");
            goBackFolder.setFile(goBackFile);
            goBackFolder.setType(FileInfo.TYPE_GOBACK);
            if (files == null) {
                return;
            }
            // Index 0 keeps the go-back entry at the top of the list.
            files.add(0, goBackFolder);
        }

        fpi.setFiles(files);
        // The adapter holds this same FilePathInfo, so notifying it is enough to redraw.
        exAdapter.notifyDataSetChanged();
    }

    /**
     * 清空适配器的缓存
     */
    public void clearCache() {
        exAdapter.clearCache();
    }

    /**
     * 摘要span的点击回调
     */
    class OnSpanClickCallBack implements ClickableSpanNoLine.IClickSpanHandler {

        @Override
        public void clickCallBack(ClickableSpanNoLine span) {
            // Clicking the last breadcrumb, the folder already shown, changes nothing.
            if (spans.contains(span)) {
                int index = spans.indexOf(span);
                if (index < 0 || index == spans.size() - 1) {
                    return;
                }
                // 删除从点击的span后的所有的span
                int deleteCount = 0;
                // Pops every entry after the clicked one, e.g. clicking index 0 of [/x, /a, /b]
                // removes 2, and the same count is then taken out of the summary text.
                while (index != spans.size() - 1) {
                    spans.remove(spans.size() - 1);
                    deleteCount++;
                }
                removeSummarySpan(deleteCount);
                String parentPath = (String) span.getTag();
                // The clicked span's tag is the folder path stored when it was created.
                expandFolder(parentPath, TYPE_EXPAND_STEP, !parentPath.equals(STORAGE_PATH));
            } else {
                Log.i(TAG, "点击无效，查找节点出错");
            }
            
        }
        
    }

    /**
     * 文件列表的点击回调
     */
    class SubFileClickCallBack implements AdapterView.OnItemClickListener {

        private FilePathInfo fpi;

        public SubFileClickCallBack(FilePathInfo fpi) {
            this.fpi = fpi;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (fpi == null || fpi.getFiles() == null || fpi.getFiles().isEmpty()) {
                return;
            }
          // Guards against a click position past the end of the current listing.
          if (position >= fpi.getFiles().size()) {
              return;
          }
          FileInfo f = fpi.getFiles().get(position);
          if (f == null) {
              return;
          }

          if (f.isDir()) {
              if (f.getType() == FileInfo.TYPE_GOBACK) {
                  // The go-back entry's parent is the folder to return to; the new listing gets
                  // its own go-back entry unless that folder is the root.
                  expandFolder(f.getFile().getParent(), TYPE_EXPAND_BACK,
                        !f.getFile().getParent().equals(STORAGE_PATH));
              } else{
                  // A folder opened from a listing is below the root, so it always gets a go-back
                  // entry.
                  expandFolder(f.getFile().getAbsolutePath(), TYPE_EXPAND_FORWARD, true);
              }
          } else {
              // Plain files end navigation and are only reported to the handler, if one is set.
              if (handler != null) {
                  handler.getFileCallBack(f);
              }
          }
        }
    }

    private final int TYPE_EXPAND_FORWARD = 1;

    private final int TYPE_EXPAND_BACK = 2;

    private final int TYPE_EXPAND_STEP = 3;

    /**
     * 文件选择器的事件处理接口
     */
    public interface FileExHandler {

        /**
         * 点击文件的事件回调
         * @param fi 当前被点击的文件
         */
        public void getFileCallBack(FileInfo fi);

        /**
         * 返回最顶层的目录的事件回调
         */
        public void back2TopCallBack();
    }
}
