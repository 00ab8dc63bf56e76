package com.evberen.yupptvsdk.model.payment;

import java.util.List;

public class CardFieldsResponse {
    private List<Field> fields;

    public List<Field> getFields() {
        return fields;
    }

    public static class Field {
        private String code;
        private FieldTypeInfo fieldTypeInfo;

        public String getCode() {
            return code;
        }

        public FieldTypeInfo getFieldTypeInfo() {
            return fieldTypeInfo;
        }
    }

    public static class FieldTypeInfo {
        private int maxLength;
        private String regex;

        public int getMaxLength() {
            return maxLength;
        }

        public String getRegex() {
            return regex;
        }
    }
}
