/*
 * Maps SOS way codes from strings only: 1 call for help, 2 transfer, 3 self-arrival, 4 in-hospital
 * onset; 0, other codes and null give unknown.
 */
package com.galsadex.emergency.bean.typeconverter;

public class SosWayTypeConverter {
    public String converter(String type) {
        return "0".equals(type) ? "未知" : "1".equals(type) ? "呼救" : "2".equals(type) ? "转院" : "3".equals(type) ? "自行来院" : "4".equals(type) ? "院内发病" : "未知";
    }
}
