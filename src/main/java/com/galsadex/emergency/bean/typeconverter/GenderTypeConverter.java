/*
 * Maps gender codes to Chinese labels: 1 gives male, 2 gives female, and any other code, including
 * a null string, gives unknown.
 */
package com.galsadex.emergency.bean.typeconverter;

//性别
public class GenderTypeConverter {
    public String convert(String type) {
        return "1".equals(type) ? "男" : "2".equals(type) ? "女" : "未知";
    }
    public String convert(int type) {
        switch (type){
            case 1:
                return "男";
            case 2:
                return "女";
        }
        return "未知";
    }
}
