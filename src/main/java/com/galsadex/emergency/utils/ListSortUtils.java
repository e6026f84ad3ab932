/*
 * Sorts doctors by the upper-cased spelling of their names from CharacterParser.getSelling and
 * writes each doctor's index letter through setHomeChar. The returned list is a new copy, but the
 * DoctorInfo objects in it are the caller's own and are changed.
 */
package com.galsadex.emergency.utils;

import com.galsadex.emergency.bean.DoctorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生列表按姓名拼音排序, 并给每位医生设置索引字母(A-Z, 其余为"#")。
 */
public class ListSortUtils {

    public static List<DoctorInfo> sortList(List<DoctorInfo> list) {
        CharacterParser parser = CharacterParser.getInstance();
        // The map is keyed by identity, so each object keeps its own spelling even when equals
        // treats two doctors as the same.
        final Map<DoctorInfo, String> spells = new IdentityHashMap<DoctorInfo, String>();
        List<DoctorInfo> sorted = new ArrayList<DoctorInfo>(list);
        for (DoctorInfo doctor : sorted) {
            String spell = parser.getSelling(doctor.getDoctorname()).toUpperCase();
            String first = spell.length() > 0 ? spell.substring(0, 1) : "";
            // A spelling that is empty, or that starts with anything other than A-Z (a digit, for
            // example), gets "#".
            doctor.setHomeChar(first.matches("[A-Z]") ? first : "#");
            spells.put(doctor, spell);
        }
        // 同一字母内按完整拼音排序, "#" 排在最后
        Collections.sort(sorted, new Comparator<DoctorInfo>() {
            @Override
            public int compare(DoctorInfo o1, DoctorInfo o2) {
                boolean s1 = "#".equals(o1.getHomeChar()), s2 = "#".equals(o2.getHomeChar());
                if (s1 != s2) {
                    return s1 ? 1 : -1;
                }
                return spells.get(o1).compareTo(spells.get(o2));
            }
        });
        return sorted;
    }
}
