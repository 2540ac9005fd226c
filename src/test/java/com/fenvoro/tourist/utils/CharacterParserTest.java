/*
 * Checks that CharacterParser spells Chinese characters as lower-case pinyin and passes other
 * characters through, and that PinyinComparator orders visitors by that spelling.
 */
package com.fenvoro.tourist.utils;

import com.fenvoro.tourist.entity.VisitorEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CharacterParserTest {

    @Test
    public void spellsChineseNamesAndKeepsOtherCharacters() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lvxiaoming", parser.getSelling("吕小明"));
        // In mixed input, the Chinese part is spelled ("李四" gives "lisi") and "a1-b" follows it
        // unchanged.
        assertEquals("lisia1-b", parser.getSelling("李四a1-b"));
        assertEquals("", parser.getSelling(""));
    }

    @Test
    public void spelledNamesSortAlphabeticallyWithHashLast() {
        List<VisitorEntity> visitors = new ArrayList<>();
        for (String name : new String[]{"王五", "#", "张三", "李四", "@"}) {
            VisitorEntity visitor = new VisitorEntity(name, "");
            visitor.setAourTsn(CharacterParser.getInstance().getSelling(name));
            visitors.add(visitor);
        }
        Collections.sort(visitors, new PinyinComparator());
        List<String> names = new ArrayList<>();
        for (VisitorEntity visitor : visitors) {
            names.add(visitor.getName());
        }
        // The spellings li, wang and zhang sort alphabetically, and the test expects "@" before
        // them and "#" after them.
        assertEquals("[@, 李四, 王五, 张三, #]", names.toString());
    }
}
