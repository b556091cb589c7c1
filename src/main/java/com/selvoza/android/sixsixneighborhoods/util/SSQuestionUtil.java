/*
 * Keeps one shared instance that holds the question category tabs, a map from category to display
 * name, and a parent community list. setCategoryTabs replaces the tabs and the map in memory, then
 * writes the tabs to a private file. When the tab list is empty, getTabs calls loadCacheTabs,
 * which reads that file or builds two default tabs from string resources. getNameByCategory,
 * isQuestion and getTypeByCategory all pass the category through dealCategory first, which maps
 * "lostAndFound" to question and "advertisement" to share.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetParentCommList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestionTab;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class SSQuestionUtil {

    public static final String  TAG                   = SSQuestionUtil.class.getSimpleName();
    private static SSQuestionUtil INSTANCE;

    /**
     * Parallel arrays read by the same index in loadCacheTabs, so they must keep the same length
     * and order.
     */
    private static final int[] CONTENT_NAME_DEFAULT = {R.string.tab_own, R.string.community_around};
    private static final String[] CONTENT_STR_DEFAULT = {"own", "around"};
    public static final String QUESTION_TABS_FILE_NAME = "question_tabs.cache";

    private ArrayList<NetQuestionTab> mCategoryTabs = new ArrayList<>();
    /**
     * Category string to display name; setCategoryTabs fills it, and loadCacheTabs fills it only
     * when it builds the defaults.
     */
    private HashMap<String, String> mCategoryMap = new HashMap<>();
    private NetParentCommList mCommList = null;

    /* 属于所有人 */
    public final static String CATEGORY_ALL      = "all";

    /* 问题 */
    public final static String CATEGORY_QUESTION = "question";

    /* 分享 */
    public final static String CATEGORY_SHARE    = "share";

    /* 属于本人自己 */
    public final static String CATEGORY_OWN      = "own";

    /* 属于同楼幢的人 */
    public final static String CATEGORY_PARENT   = "parent";

    /* 属于本小区的人 */
    public final static String CATEGORY_AROUND   = "around";

    /* Banner */
    public final static String CATEGORY_BANNER   = "banner";

    /**
     * Created lazily on first call with no locking; every caller then shares the same tabs, map
     * and community list.
     */
    public static SSQuestionUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSQuestionUtil();
        }
        return INSTANCE;
    }

    public void setParentComm(NetParentCommList entry) {
        mCommList = entry;
    }

    public NetParentCommList getParentComm() {
        return mCommList;
    }

    public String getPubSetCategory() {
        return CATEGORY_OWN;
    }

    public boolean isTabsEmpty() {
        return mCategoryTabs.isEmpty();
    }
    /**
     * 设置分类
     */
    public void setCategoryTabs(ArrayList<NetQuestionTab> categories) {
        // A null or empty list leaves the current tabs, map and cache file untouched.
        if (!ExIs.getInstance().isEmpty(categories)) {
            mCategoryTabs.clear();
            mCategoryTabs.addAll(categories);
            mCategoryMap.clear();
            for (int i = 0; i < categories.size(); i++) {
                NetQuestionTab tab = categories.get(i);
                // If two tabs share a category, the map keeps the name of the later one, while the
                // list keeps both entries.
                mCategoryMap.put(tab.category, tab.name);
            }
            saveTabs(categories);
        }
    }
    /**
     * 将问题分类保存再缓存区,供后用
     */
    private void saveTabs(ArrayList<NetQuestionTab> categories) {
        // This is the same path that openFileOutput writes to under the app's files directory, so
        // any earlier cache is deleted before the new one is written.
        File file = new File(SSApplication.getContext().getFilesDir() + File.separator + QUESTION_TABS_FILE_NAME);
        if (file.exists())
            FileUtils.delete(file);

        FileOutputStream fos;
        // Failures are printed and swallowed, so the in-memory tabs stay updated even when the
        // file is not written.
        try {
            fos = SSApplication.getContext().openFileOutput(QUESTION_TABS_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(ExConvert.getInstance().getCls2String(categories).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取cache数据
     */
    public void loadCacheTabs() {
        // Runs only when the list is empty, so tabs already set by setCategoryTabs are never
        // overwritten from the file.
        if (isTabsEmpty()) {
            List<NetQuestionTab> categories = null;
            try {
                InputStream is = SSApplication.getContext().openFileInput(QUESTION_TABS_FILE_NAME);
                // The buffer is sized from available() and filled by one read call.
                int lenght = is.available();
                byte[] buffer = new byte[lenght];
                is.read(buffer);
                String res = EncodingUtils.getString(buffer, "UTF-8");
                is.close();
                // If the file is missing or the text fails to parse, categories stays null and the
                // defaults below are used.
                categories = ExConvert.getInstance().getString2List(res, NetQuestionTab.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tabs restored from the cache fill only the list; the map is left as it was.
            if (!ExIs.getInstance().isEmpty(categories)) {
                mCategoryTabs.clear();
                mCategoryTabs.addAll(categories);
            } else {
                mCategoryTabs.clear();
                // Index 0 pairs "own" with the tab_own text and index 1 pairs "around" with the
                // community_around text, giving two tabs.
                for (int i = 0; i < CONTENT_NAME_DEFAULT.length; i++) {
                    String name = SSApplication.getContext().getString(CONTENT_NAME_DEFAULT[i]);
                    mCategoryMap.put(CONTENT_STR_DEFAULT[i], name);
                    NetQuestionTab tab = new NetQuestionTab();
                    tab.name = name;
                    tab.category = CONTENT_STR_DEFAULT[i];
                    mCategoryTabs.add(tab);
                }
            }
        }
    }


    /**
     * 处理lostAndFound,将该类型归为question类型,代表它们都意为问题<br/>
     * 处理advertisement,将该类型归为share类型,代表它们都意为分享
     */
    public String dealCategory(String category) {
        // Comparing from the literal side means a null category is returned as null instead of
        // throwing.
        if ("lostAndFound".equals(category)) {
            return SSQuestionUtil.CATEGORY_QUESTION;
        } else if ("advertisement".equals(category)) {
            return SSQuestionUtil.CATEGORY_SHARE;
        }
        return category;
    }

    public String getNameByCategory(String category) {
        String name = "";
        if (ExIs.getInstance().isEmpty(category))
            return name;

        // Only the question and share groups get a name: "advertisement" becomes share and returns
        // the tab_share text, while "own" returns "".
        switch (dealCategory(category)) {
            case CATEGORY_QUESTION:
                name = SSApplication.getContext().getResources().getString(R.string.tab_question);
                break;
            case CATEGORY_SHARE:
                name = SSApplication.getContext().getResources().getString(R.string.tab_share);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the shared tabs.
     */
    public ArrayList<NetQuestionTab> getTabs() {
        if (isTabsEmpty()) {
            loadCacheTabs();
        }
        return mCategoryTabs;
    }

    public boolean isQuestion(String category) {
        // A null category passes through dealCategory as null, and equals then returns false.
        return CATEGORY_QUESTION.equals(dealCategory(category));
    }

    /**
     * 分类对应的类型: 1 问题(含寻物), 2 分享(含广告), 3 二手/集市, 4 送免费, 5 邻里活动, 其它 0
     */
    public int getTypeByCategory(String category) {
        if (ExIs.getInstance().isEmpty(category))
            return 0;

        // The empty check above keeps null away from this string switch. For example,
        // "lostAndFound" becomes question and gives 1, "goods" gives 3, and "own" gives 0.
        switch (dealCategory(category)) {
            case CATEGORY_QUESTION:
                return 1;
            case CATEGORY_SHARE:
                return 2;
            case "secondhand":
            case "goods":
            case "discount":
                return 3;
            case "free":
                return 4;
            case "neighbourActivity":
                return 5;
            default:
                return 0;
        }
    }
}
