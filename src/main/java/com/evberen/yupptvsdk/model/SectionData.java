package com.evberen.yupptvsdk.model;

import java.util.ArrayList;
import java.util.List;

public class SectionData {
    private String code;
    private List<Object> data;
    private String dataType;
    private int lastIndex;
    private String name;
    private int count;
    private String lang;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
