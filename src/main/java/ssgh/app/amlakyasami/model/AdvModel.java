/*
 * Gson fills these classes from the server's answer by field name, so each field of Adv must keep
 * the spelling of its JSON key.
 */
package ssgh.app.amlakyasami.model;

import java.util.List;

/**
 * The server's JSON answer, as Gson reads it: {result, AllCount, adv: [...]}.
 */
public class AdvModel {

    public String result;
    /**
     * Counts every matching ad on the server, so it can exceed adv.size(), as with 6 against a
     * page of 4.
     */
    public int AllCount;
    public List<Adv> adv;

    public static class Adv {
        private String id;
        private String title;
        private String link;
        private String content;
        private String status;
        private String type;
        private String imageurl;
        private String date;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getLink() { return link; }
        public String getContent() { return content; }
        public String getStatus() { return status; }
        public String getType() { return type; }
        public String getImageurl() { return imageurl; }
        public String getDate() { return date; }
    }
}
