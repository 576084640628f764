/*
 * Loads the tag list from the tag.plist asset. It parses the file with PListXMLParser, expects the
 * root to be an array of plist string elements, and refills the shared static tags list with each
 * value trimmed. tagElements keeps the raw elements from the last parse.
 */
package com.selvolin.cijian.live.login.control;

import android.content.res.AssetManager;

import com.selvolin.cijian.live.utils.plist.PListXMLHandler;
import com.selvolin.cijian.live.utils.plist.PListXMLParser;
import com.selvolin.cijian.live.utils.plist.domain.Array;
import com.selvolin.cijian.live.utils.plist.domain.PList;

import java.io.IOException;
import java.util.ArrayList;

public class TagControl {
    public static Object[] tagElements;
	public static ArrayList<String> tags = new ArrayList<String>();

    public static ArrayList<String> parserPlist(AssetManager assetManager) {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {
            // Parse errors are only printed; execution goes on and reads whatever plist the
            // handler holds.
            parser.parse(assetManager.open("tag.plist"));
        }  catch ( IllegalStateException e) {
            e.printStackTrace();  // 打印错误信息
        } catch (IOException e) {
            e.printStackTrace();
        }

        PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist(); // 获取PList对象

        // The root must be an Array and each element a plist String; any other type throws
        // ClassCastException.
        Array rootArray  = (Array) actualPList.getRootElement(); // 获取数组
        tagElements =rootArray.toArray(); // 将数组转成Object[]

        // Cleared so that repeated calls do not append duplicates; the same list object is
        // returned each time, so earlier callers see the new contents.
        if (tags != null) { tags.clear(); }

        for (int i = 0; i < rootArray.size(); i ++) {

            com.selvolin.cijian.live.utils.plist.domain.String tagElement = (com.selvolin.cijian.live.utils.plist.domain.String) tagElements[i];

            String tag = tagElement.getValue();

            // Surrounding whitespace is dropped, so " music " becomes "music".
            tag = tag.trim();

            tags.add(tag); // 截取标签字符串

        }
        return tags;
    }

}
