/*
 * Maps SOS type codes to labels: 0 awaiting diagnosis, 1 chest pain, 2 stroke. Unlike the gender
 * mapping, other codes and null strings give an empty label instead of unknown.
 */
package com.galsadex.emergency.bean.typeconverter;

//sos类型
public class SosTypeConverter {
    public String convert(String type) {
        return "0".equals(type) ? "待诊断" : "1".equals(type) ? "胸痛" : "2".equals(type) ? "卒中" : "";
    }
    public String convert(int type) {
        switch (type){
            case 0:
                return "待诊断";
            case 1:
                return "胸痛";
            case 2:
                return "卒中";
        }
        return "";
    }

}
