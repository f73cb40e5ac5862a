package com.mitator.signstandardsdk.base.http.retrofit;

/**
 * A signing server answer: code 0 is success, msg says why not; data holds one bean (B) or a list
 * of items (L).
 */
public class HttpResult<B, L> {
    private int code;
    private String msg;
    private Data<B, L> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data<B, L> getData() {
        return data;
    }

    public void setData(Data<B, L> data) {
        this.data = data;
    }

    public static class Data<B, L> {
        private B bean;
        private java.util.List<L> list;

        public B getBean() {
            return bean;
        }

        public void setBean(B bean) {
            this.bean = bean;
        }

        public java.util.List<L> getList() {
            return list;
        }

        public void setList(java.util.List<L> list) {
            this.list = list;
        }
    }
}
