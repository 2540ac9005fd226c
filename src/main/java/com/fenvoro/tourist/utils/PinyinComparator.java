/*
 * Orders VisitorEntity objects by their getAourTsn string, putting "@" before and "#" after the
 * other values and comparing all the rest with String.compareTo.
 */
package com.fenvoro.tourist.utils;

import com.fenvoro.tourist.entity.VisitorEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<VisitorEntity> {

    @Override
    public int compare(VisitorEntity o1, VisitorEntity o2) {
        if (o1.getAourTsn().equals("@")
                || o2.getAourTsn().equals("#")){
            return -1;
        } else if (o1.getAourTsn().equals("#")
                || o2.getAourTsn().equals("@")) {
            return 1;
        } else {
            return o1.getAourTsn().compareTo(o2.getAourTsn());
        }
    }
}
