package com.galtenor.kxqp.model;

import java.util.List;

/**
 * The server's hints shown to a new user before an app is added: {"data":{"hints":[{"pkg","content"}]}}.
 */
public class NewUserHintBean {
    public Data data;

    public static class Data {
        public List<Hint> hints;

        public static class Hint {
            public String pkg;
            public String content;
        }
    }
}
